/*
 * Holds one fixed Content offer, built once at class load; the getter returns that same shared
 * instance on every call.
 */
package cancelflow;

public abstract class DefaultOffers {
    private static final LtoOfferViewModel.Content DEFAULT_OFFER = new LtoOfferViewModel.Content("com.android.veepn.annual.3", "$19.99", "$0.40", "0.", "38", "96%", "$519.48", "$");

    public static final LtoOfferViewModel.Content getDefaultOffer() {
        return DEFAULT_OFFER;
    }
}
