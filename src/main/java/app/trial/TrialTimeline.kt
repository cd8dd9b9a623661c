package app.trial

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import com.ralvidor.connect.R
import theme.AppTheme
import unnamed.BodyText
import unnamed.CaptionText

/** The free trial's steps: full access today, the first payment on [paymentDate]. */
@Composable
fun TrialTimeline(theme: AppTheme, paymentDate: String) {
    Column {
        BodyText(stringResource(R.string.trial_timeline_today), colorResource(theme.primaryTextColor()))
        CaptionText(stringResource(R.string.trial_timeline_payment, paymentDate), colorResource(theme.secondaryTextColor()))
    }
}

/** The trial's steps in one line, for short screens. */
@Composable
fun TrialTimelineCompact(theme: AppTheme) {
    BodyText(stringResource(R.string.trial_timeline_today), colorResource(theme.primaryTextColor()))
}
