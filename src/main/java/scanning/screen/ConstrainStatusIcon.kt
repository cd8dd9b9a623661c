/*
 * Constraint block for an element whose visibility follows the scan state; it is centered
 * horizontally and held spacing18 above the parent's bottom.
 */
package scanning.screen

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Visibility
import app.theme4.Dimens as ThemeSpacing
import app.scan.ScanState

internal class ConstrainStatusIcon(
    private val scanStatus: ScanState
) : Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        // Gone for STOPPING, NOT_COMPLETED and COMPLETED, which removes it from layout; any other
        // state shows it.
        scope.visibility = if (scanStatus != ScanState.STOPPING && scanStatus != ScanState.NOT_COMPLETED && scanStatus != ScanState.COMPLETED) Visibility.Visible else Visibility.Gone
        scope.start.linkTo(scope.parent.start)
        scope.end.linkTo(scope.parent.end)
        scope.bottom.linkTo(scope.parent.bottom, ThemeSpacing.spacing18)
    }
}
