/*
 * Turns IP lookup results into UI state and runs a timed intro progress bar that ends in a
 * navigation event. IP data goes from findIp.ipResult through MappedIpFlow into priceFlow via
 * stateIn with SharingStarted.Lazily, so the lookup flow is collected only once something first
 * collects priceFlow, and until then it holds an empty IpDataUI. Progress lives in _progressState
 * and is driven by one coroutine in viewModelScope. That coroutine ends by sending a screen name
 * into a rendezvous channel that the UI reads through onFinishAnimation. Construction starts the
 * animation and logs an analytics event.
 */
package app.ui.common

import androidx.lifecycle.viewModelScope
import analytics.AnalyticsProvider
import app.base.BaseViewModel
import app.geo.IpLocation
import app.ipcheck.IpChecker
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import java.util.Locale

class IpDataViewModel(
    private val findIp: IpChecker
) : BaseViewModel() {

    /**
     * All fields default to empty strings, so a missing lookup result becomes a blank value rather
     * than null.
     */
    data class IpDataUI(
        val ip: String = "",
        val city: String = "",
        val region: String = "",
        val country: String = "",
        val countryForFlag: String = "",
        val isp: String = "",
        val postalCode: String = ""
    ) {
        /**
         * countryForFlag is not checked, but it is derived from country and so is empty whenever
         * country is empty.
         */
        fun isEmpty(): Boolean = ip.isEmpty() &&
                city.isEmpty() &&
                region.isEmpty() &&
                country.isEmpty() &&
                isp.isEmpty() &&
                postalCode.isEmpty()
    }

    /**
     * Adapts the nullable lookup flow by mapping each upstream value to exactly one IpDataUI, in
     * order; a null value yields an all-empty IpDataUI.
     */
    private class MappedIpFlow(
        private val upstream: Flow<IpLocation?>
    ) : Flow<IpDataUI> {
        override suspend fun collect(collector: FlowCollector<IpDataUI>) {
            upstream.collect(object : FlowCollector<IpLocation?> {
                override suspend fun emit(value: IpLocation?) {
                    val ip          = value?.ip       ?: ""
                    val city        = value?.city     ?: ""
                    val region      = value?.region   ?: ""
                    val country     = value?.country  ?: ""
                    // Locale.ROOT keeps the result independent of the device language, e.g. "US"
                    // becomes "us".
                    val countryFlag = value?.country?.lowercase(Locale.ROOT) ?: ""
                    val isp         = value?.isp      ?: ""
                    val postal      = value?.postal   ?: ""

                    collector.emit(
                        IpDataUI(
                            ip            = ip,
                            city          = city,
                            region        = region,
                            country       = country,
                            countryForFlag= countryFlag,
                            isp           = isp,
                            postalCode    = postal
                        )
                    )
                }
            })
        }
    }

    /** Поток данных текущего IP-адреса в виде IpDataUI. */
    private val ipFlow: Flow<IpDataUI>
        get() = MappedIpFlow(findIp.ipResult)

    /** StateFlow IpDataUI, доступный из Compose через collectAsState(); создаётся один раз */
    val priceFlow: StateFlow<IpDataUI> =
        ipFlow.stateIn(
            scope = viewModelScope,
            started = SharingStarted.Lazily,
            initialValue = IpDataUI()
        )

    /** Внутренний MutableStateFlow, хранящий текущее значение прогресса 0f..1f */
    private val _progressState: MutableStateFlow<Float> = MutableStateFlow(0f)
    /** Поток прогресса, за которым следит Compose (например, через collectAsState) */
    val progressValue: MutableStateFlow<Float> = _progressState

    /**
     * Канал для события завершения анимации.
     * Событие содержит имя следующего экрана.
     */
    private val _onFinishAnimation = Channel<String>()

    /**
     * Компоновку достаточно подписать на этот flow.
     * Он получит событие, когда анимация завершится.
     */
    val onFinishAnimation: Flow<String> = _onFinishAnimation.receiveAsFlow()

    /** Job корутины анимации */
    private var progressJob: Job? = null

    /**
     * Runs after the property initializers above it, which Kotlin executes in textual order, so
     * the state flow, channel and job field already exist when the animation starts.
     */
    init {
        startProgressAnimation()
        trackIntroShown()
    }

    private fun startProgressAnimation() {
        // Отменяем предыдущую анимацию, если есть
        progressJob?.cancel()
        // Reset before launching so a restarted animation begins from zero and not from the old
        // job's last value.
        _progressState.value = 0f

        // Takes about 12.1 s in total: 100 steps of 100 ms, then 2 s more. The final send suspends
        // until a collector takes the event, because the channel has no buffer.
        progressJob = viewModelScope.launch {
            // Анимируем за 10 секунд до 100%
            val totalSteps = 100
            val delayMillis = 10_000L / totalSteps

            for (step in 1..totalSteps) {
                // The value is set before each wait, so 0.01 appears at once. For example, step 25
                // gives 0.25 and step 100 gives 1.0.
                _progressState.value = step / totalSteps.toFloat()
                delay(delayMillis)
            }

            // После завершения — ждём ещё 2 секунды
            delay(2000)

            // Отправляем событие перехода на экран цены
            _onFinishAnimation.send("price screen")
        }
    }

    private fun trackIntroShown() {
        // Runs once per ViewModel instance because it is called only from init.
        themeRepository.tracker().track("intro 6 shown", AnalyticsProvider.AMPLITUDE)
    }

    companion object
}
