/*
 * Outcomes of the licence check that the thank-you screen observes.
 */
package antivirus.thankyou

sealed class ThankYouState {
  object Idle : ThankYouState()
  object Continue : ThankYouState()
  data class Failure(val message: String) : ThankYouState()
}
