/*
 * Turns whatever an update step threw into a single UpdaterResult code by checking its type.
 * Anything that matches no branch, any other Error included, is reported as an internal error. The
 * object keeps no state, so it can be called from any thread.
 */
package app.update.net

import app.errors.ContentValidationException
import app.validation.ValidationException
import com.brarilia.renrero.updater.UpdaterResult
import java.io.IOException
import java.text.ParseException
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLPeerUnverifiedException
import org.xmlpull.v1.XmlPullParserException
import retrofit2.HttpException

/** Maps what an update step threw to the updater's result. */
internal object ErrorMapper {
    /**
     * Branches are tried from top to bottom. SSLPeerUnverifiedException is itself an IOException,
     * so its branch must stay above the IOException one, or pinning failures would come out as
     * download errors.
     */
    fun map(t: Throwable): UpdaterResult = when (t) {
        is ContentValidationException, is ValidationException -> UpdaterResult.ERROR_VALIDATION
        is ParseException, is XmlPullParserException -> UpdaterResult.ERROR_PARSE
        is SSLPeerUnverifiedException -> UpdaterResult.ERROR_SSL_PINNING_FAILED
        is IOException, is HttpException -> UpdaterResult.ERROR_DOWNLOAD
        is CancellationException -> UpdaterResult.ERROR_USER_ABORT
        is ExceptionInInitializerError -> UpdaterResult.ERROR_INITIALIZATION_REQUIRED
        else -> UpdaterResult.ERROR_INTERNAL
    }
}
