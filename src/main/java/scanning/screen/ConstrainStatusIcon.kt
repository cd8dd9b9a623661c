package scanning.screen

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Visibility
import app.theme4.Dimens as ThemeSpacing
import app.scan.ScanState

internal class ConstrainStatusIcon(
    private val scanStatus: ScanState
) : Function1<ConstrainScope, Unit> {
    override fun invoke(p1: ConstrainScope) {
        // Visible only while the scan is not STOPPING, NOT_COMPLETED or COMPLETED; Gone removes it
        // from layout entirely.
        p1.visibility = if (scanStatus != ScanState.STOPPING && scanStatus != ScanState.NOT_COMPLETED && scanStatus != ScanState.COMPLETED) Visibility.Visible else Visibility.Gone
        p1.start.linkTo(p1.parent.start)
        p1.end.linkTo(p1.parent.end)
        p1.bottom.linkTo(p1.parent.bottom, ThemeSpacing.spacing18)
    }
}
