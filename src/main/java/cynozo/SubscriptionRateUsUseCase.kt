/*
 * Produces a subscription status response whose state is chosen by a rate-us debug value read once
 * from the debug panel. Value 9 resolves the real state: with no stored subscription it answers
 * OneUnit, otherwise it enqueues a status request on the state resolver, awaits it and copies a
 * successful response out through a reference box. Every other value maps straight to a fixed unit
 * type, and unmatched values fall back to OneUnit.
 */
package cynozo

import app.error.Outcome
import app.error.onSuccess
import app.subscription2.SubscriptionGateway
import app.subscription2.SubscriptionStatusUseCase
import app.subscription5.SubscriptionStateResolver
import auth2.ElevenUnits
import auth2.EightUnits
import auth2.FiveUnits
import auth2.FourUnits
import auth2.OneUnit
import auth2.SevenUnits
import auth2.SixUnits
import auth2.ThirteenUnits
import auth2.ThreeUnits
import auth2.TwelveUnits
import debugpanel.DebugPanelGateway
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.first

class SubscriptionRateUsUseCase(
    private val getSubscriptionStateInteractorImpl: SubscriptionStateResolver,
    private val subscriptionGateway: SubscriptionGateway,
    private val debugPanelGateway: DebugPanelGateway
) : SubscriptionStatusUseCase() {

    override suspend fun handle(request: SubscriptionStatusUseCase.SubscriptionStatusRequest) =
        resolveRateUsOutcome(request)

    private suspend fun resolveRateUsOutcome(
        request: SubscriptionStatusUseCase.SubscriptionStatusRequest
    ): Outcome<Exception, SubscriptionStatusUseCase.SubscriptionStatusResponse> {
        val rateUsDebugMode = debugPanelGateway.observeRateUsDebug().first()

        if (rateUsDebugMode == 9) {
            val subscription = subscriptionGateway.observeSubscription().first()
            return if (subscription == null) {
                createResult(SubscriptionStatusUseCase.SubscriptionStatusResponse(OneUnit()))
            } else {
                // The box is written only from the onSuccess callback via storeSubscriptionState,
                // so it holds a response only if the awaited outcome succeeded.
                val rateUsOutcomeBox = Ref.ObjectRef<SubscriptionStatusUseCase.SubscriptionStatusResponse?>()
                val defaultKey = getSubscriptionStateInteractorImpl.enqueue(
                    SubscriptionStatusUseCase.SubscriptionStatusRequest(subscription)
                )

                defaultKey.await().onSuccess({ subscriptionStatusResponse ->
                    storeSubscriptionState(rateUsOutcomeBox, subscriptionStatusResponse)
                    Unit
                })
                // If the outcome was not a success, the box is still null and this dereference
                // throws a NullPointerException.
                val rateUsOutcome = rateUsOutcomeBox.element!!
                createResult(rateUsOutcome) ?: createResult(SubscriptionStatusUseCase.SubscriptionStatusResponse(OneUnit()))
            }
        }

        // Value 9 never reaches this mapping because its branch above always returns.
        val subscriptionState = when (rateUsDebugMode) {
            1 -> SevenUnits()
            2 -> EightUnits()
            // Both arguments add the same offset; at a current time of 1,000,000 ms they are
            // 1,440,000 and 2,440,000.
            3 -> ThreeUnits(
                1440000L,
                System.currentTimeMillis() + 1440000L
            )
            4 -> FourUnits()
            5 -> FiveUnits()
            6 -> TwelveUnits()
            7 -> ElevenUnits()
            8 -> SixUnits()
            10 -> ThirteenUnits()
            else -> OneUnit()
        }
        return createResult(SubscriptionStatusUseCase.SubscriptionStatusResponse(subscriptionState))
    }

    private fun storeSubscriptionState(
        rateUsOutcome: Ref.ObjectRef<SubscriptionStatusUseCase.SubscriptionStatusResponse?>,
        subscriptionStatusResponse: SubscriptionStatusUseCase.SubscriptionStatusResponse
    ) {
        rateUsOutcome.element = subscriptionStatusResponse
    }
}
