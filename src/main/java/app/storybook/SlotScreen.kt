/*
 * Shows content until the first system back press, which calls onDismiss and then hides it.
 */
package app.storybook

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
fun SlotScreenContent(
  onDismiss: () -> Unit = ::noOp,
  content: @Composable () -> Unit,
) {
  val openState = remember { mutableStateOf(true) }
  // Disabled once closed, so later back presses reach other handlers instead.
  BackHandler(
      enabled = openState.value,
      onBack = {
        onDismiss()
        openState.value = false
      },
  )
  if (openState.value) {
    content()
  }
}

private fun noOp() = Unit
