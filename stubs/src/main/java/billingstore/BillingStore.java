package billingstore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the app stores' billing services (Google Play billing and the Amazon Appstore),
 * not the real services: the app's own billing classes (billing2.BillingManager,
 * app.billing.amazon.BralaTorRepository through the com.amazon.device.iap stand-in) reach the
 * store only through this class.
 *
 * <p>It sells nothing: every purchase is answered unpaid ({@link #UNPAID}) and the store holds no
 * purchase to restore. As the one exception, a test may hand it another {@link Cashier} (written
 * among the tests) that takes the payment.
 */
public final class BillingStore {

    /** The reason that every purchase fails with. */
    public static final String UNPAID = "Payment declined";

    /** A purchase the store took payment for. */
    public static final class Purchase {
        public final String orderId;
        public final String productId;
        public final String purchaseToken;
        public final boolean autoRenewing;

        public Purchase(String orderId, String productId, String purchaseToken, boolean autoRenewing) {
            this.orderId = orderId;
            this.productId = productId;
            this.purchaseToken = purchaseToken;
            this.autoRenewing = autoRenewing;
        }
    }

    /** Takes the payment for a product; false when it is not paid. */
    public interface Cashier {
        boolean pay(String productId);
    }

    private static final Cashier UNPAID_CASHIER = productId -> false;
    private static volatile Cashier cashier = UNPAID_CASHIER;
    private static final List<Purchase> purchases = Collections.synchronizedList(new ArrayList<>());

    private BillingStore() {
    }

    /** Hands the store another cashier; null puts back the one that answers unpaid. */
    public static void setCashier(Cashier next) {
        cashier = next == null ? UNPAID_CASHIER : next;
        purchases.clear();
    }

    /** Buys a product: the purchase when paid, null when unpaid (see {@link #UNPAID}). */
    public static Purchase purchase(String productId) {
        if (!cashier.pay(productId)) return null;
        Purchase purchase = new Purchase("GPA." + UUID.randomUUID(), productId,
                UUID.randomUUID().toString(), true);
        purchases.add(purchase);
        return purchase;
    }

    /** Consumes a purchase: the store holds it no more (a purchase of the product can be made again). */
    public static void consume(String purchaseToken) {
        purchases.removeIf(purchase -> purchase.purchaseToken.equals(purchaseToken));
    }

    /** The country of the store's account: here the device's country (ISO code). */
    public static String countryCode() {
        return java.util.Locale.getDefault().getCountry();
    }

    /** The purchases the store took payment for, for restore. */
    public static List<Purchase> purchases() {
        synchronized (purchases) {
            return new ArrayList<>(purchases);
        }
    }
}
