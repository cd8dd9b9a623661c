/*
 * Builds request headers on every handle call: a fixed User-Agent, plus an Accept-Language set to
 * the country code of the language gateway's first emitted value.
 */
package app.request

import app.event.handler.ResultHandler
import app.language.LanguageGateway
import kotlinx.coroutines.flow.first

class HeadersProvider(
    private val languagesGateway: LanguageGateway,
) : ResultHandler {

    override suspend fun handle(): Map<String, String> {
        return mutableMapOf<String, String>().apply {
            this["User-Agent"] = "QQ Browser"
            this["Accept-Language"] = languagesGateway.observeMapped().first().countryCode
        }
    }
}
