/*
 * Two composable dialogs let the user pick a time of day: one with a 12-hour hour column plus an
 * AM/PM column, and one with a 24-hour hour column. Each seeds its pickers from the "hour" and
 * "minute" entries of timeMap, read through toString and toInt, and keeps the choices in
 * remembered state that the pickers update as they scroll. The choices leave the dialog only when
 * OK is tapped. Neither function hides its dialog itself, so the caller must stop composing it
 * after OK, Cancel or a dismiss request.
 */
package app.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.window.Dialog
import com.ralvidor.connect.R
import app.theme4.Dimens.contentPadding
import app.theme4.Dimens.dialogCornerRadius
import app.theme4.Dimens.pickerDialogCornerRadius
import app.theme4.Dimens.pickerLetterSpacing
import app.theme4.Dimens.pickerSpacing
import app.theme4.Dimens.pickerTextSize
import app.theme4.Dimens.separatorPadding
import app.theme4.Dimens.titleSpacing
import model.SelectedTime
import picker.ValuePicker
import locals.AppLocals
import locals.LocalAppFontFamily
import unnamed.BodySemiBoldText
import unnamed.bodyRegularText
import unnamed.captionRegularLText
import unnamed.titleSemiBoldText

/**
 * timeMap must hold "hour" as 0..11 and "minute" as 0..59, both as anything whose string form
 * parses as an Int. A missing key becomes "null" and toInt throws NumberFormatException. An hour
 * of 12 throws IndexOutOfBoundsException, because hours has only 12 entries.
 */
@Composable
fun createSelectTimeDialog(timeMap: Map<String, Any?>,
                           onDismissAction: () -> Unit,
                           onTimeSelected: ((SelectedTime) -> Unit)?,
                           onNegativeAction: () -> Unit) {
    val theme = AppLocals.current

    // Hours are unpadded and the list index equals the hour value, so hour 7 maps to "7" and
    // midnight or noon shows as "0".
    val hours = (0..11).toList().map { it.toString() }
    // Minutes are zero-padded to two digits, so 5 becomes "05" and 42 stays "42", while the index
    // still equals the minute value.
    val minutes = (0..59).toList().map { if (it < 10) "0$it" else it.toString() }
    val amPm = listOf("AM", "PM")

    // remember evaluates the lookup only on the first composition. Later changes to timeMap do not
    // move the pickers, and user picks survive recomposition.
    val selectedHour = remember { mutableStateOf(hours[timeMap["hour"].toString().toInt()]) }
    val selectedMinute = remember { mutableStateOf(minutes[timeMap["minute"].toString().toInt()]) }
    // The AM/PM value is copied as a string and not checked against the amPm list, so it only
    // lines up with a picker entry when it is exactly "AM" or "PM".
    val selectedAmPm = remember { mutableStateOf(timeMap["am_pm"].toString()) }

    // Style shared by all picker columns
    val pickerTextStyle = TextStyle(
        color = colorResource(theme.textColor),
        fontSize = pickerTextSize,
        fontWeight = FontWeight.Medium,
        fontFamily = LocalAppFontFamily.current,
        letterSpacing = pickerLetterSpacing,
        textAlign = TextAlign.Center
    )

    // Back press or a tap outside the dialog goes to onDismissAction, not to onNegativeAction.
    Dialog(onDismissRequest = onDismissAction) {
        Column(
            modifier = Modifier
                .background(colorResource(theme.dialogBackground), RoundedCornerShape(dialogCornerRadius))
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(contentPadding),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            titleSemiBoldText(stringResource(R.string.select_time_title),
                color = colorResource(theme.textColor)
            )
            Spacer(modifier = Modifier.height(titleSpacing))
            bodyRegularText(stringResource(R.string.select_time_message),
                color = colorResource(theme.textColor)
            )
            // Equal-weight spacers on both ends share the leftover width, so the picker group sits
            // centered in the dialog.
            Row(
                verticalAlignment = Alignment.CenterVertically) {

                Spacer(modifier = Modifier.weight(1f))

                // Each picker writes its choice back through onValueChange into its state holder.
                // The recomposition that follows feeds the new value back in as value.
                ValuePicker(
                    value = selectedHour.value,
                    onValueChange = {selectedHour.value = it},
                    listItems = hours,
                    toText = { it.toString()},
                    color = colorResource(theme.pickerTextColor),
                    textStyle = pickerTextStyle
                )

                // The colon is plain text between the hour and minute pickers and takes no input.
                BodySemiBoldText(":",
                    color = colorResource(theme.textColor),
                    modifier = Modifier.padding(horizontal = separatorPadding))

                ValuePicker(selectedMinute.value,
                    onValueChange = {selectedMinute.value = it},
                    listItems = minutes,
                    toText = { it.toString() },
                    color = colorResource(theme.pickerTextColor),
                    textStyle = pickerTextStyle)

                // A fixed gap separates the AM/PM column from the minutes, where hours and minutes
                // are split by the padded colon instead.
                Spacer(modifier = Modifier.width(pickerSpacing))

                ValuePicker(selectedAmPm.value,
                    onValueChange = {selectedAmPm.value = it},
                    listItems = amPm,
                    toText = { it },
                    color = colorResource(theme.pickerTextColor),
                    textStyle = pickerTextStyle)

                Spacer(modifier = Modifier.weight(1f))
            }
            Spacer(modifier = Modifier.height(contentPadding))
            // Buttons
            Row(
                modifier = Modifier.fillMaxWidth()
            ) {
                // The weighted spacer pushes Cancel and OK to the trailing edge of the full-width
                // row.
                Spacer(modifier = Modifier.weight(1f))

                // Cancel only calls onNegativeAction and passes no selection.
                captionRegularLText(stringResource(R.string.cancel),
                    color = colorResource(theme.actionTextColor),
                    modifier = Modifier
                        .padding(end = contentPadding)
                        .clickable { onNegativeAction() })

                captionRegularLText(stringResource(R.string.ok),
                    color = colorResource(theme.actionTextColor),
                    modifier = Modifier
                        .clickable {
                            // The tap reads the three state values at that moment, for example
                            // "7", "05" and "PM" give SelectedTime("7", "05", "PM"). With a null
                            // onTimeSelected the tap does nothing.
                            onTimeSelected?.invoke(
                                SelectedTime(selectedHour.value, selectedMinute.value, selectedAmPm.value)
                            )
                        }
                )
            }
        }

    }
}


/**
 * This is the 24-hour form of the dialog above, with no AM/PM column. Here "hour" must parse as
 * 0..23 and "minute" as 0..59, with the same exceptions for missing or out-of-range values. The
 * result is a Pair of two-digit strings.
 */
@Composable
fun createSelectTime24HoursDialog(timeMap: Map<String, Any?>,
                                  onDismissAction: () -> Unit,
                                  onTimeSelected: ((Pair<String, String>) -> Unit)?,
                                  onNegativeAction: () -> Unit) {
    val theme = AppLocals.current

    val hours = (0..23).toList().map { if (it < 10) "0$it" else it.toString()}
    val minutes = (0..59).toList().map { if (it < 10) "0$it" else it.toString() }

    // Both selections are remembered once from timeMap and are changed afterwards only by the
    // pickers.
    val selectedHour = remember { mutableStateOf(hours[timeMap["hour"].toString().toInt()]) }
    val selectedMinute = remember { mutableStateOf(minutes[timeMap["minute"].toString().toInt()]) }

    // Style shared by all picker columns
    val pickerTextStyle = TextStyle(
        color = colorResource(theme.textColor),
        fontSize = pickerTextSize,
        fontWeight = FontWeight.Medium,
        fontFamily = LocalAppFontFamily.current,
        letterSpacing = pickerLetterSpacing,
        textAlign = TextAlign.Center
    )

    Dialog(onDismissRequest = onDismissAction) {
        // The corner radius comes from pickerDialogCornerRadius, while the 12-hour dialog uses
        // dialogCornerRadius. The rest of the layout matches that dialog.
        Column(
            modifier = Modifier
                .background(colorResource(theme.dialogBackground), RoundedCornerShape(pickerDialogCornerRadius))
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(contentPadding),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            titleSemiBoldText(stringResource(R.string.select_time_title),
                color = colorResource(theme.textColor)
            )
            Spacer(modifier = Modifier.height(titleSpacing))
            bodyRegularText(stringResource(R.string.select_time_message),
                color = colorResource(theme.textColor)
            )
            Row(
                verticalAlignment = Alignment.CenterVertically) {

                Spacer(modifier = Modifier.weight(1f))

                // toText returns the string unchanged, since the list items are already formatted.
                ValuePicker(
                    value = selectedHour.value,
                    onValueChange = {selectedHour.value = it},
                    listItems = hours,
                    toText = { it },
                    color = colorResource(theme.pickerTextColor),
                    textStyle = pickerTextStyle
                )

                BodySemiBoldText(":",
                    color = colorResource(theme.textColor),
                    modifier = Modifier.padding(horizontal = separatorPadding))

                ValuePicker(selectedMinute.value,
                    onValueChange = {selectedMinute.value = it},
                    listItems = minutes,
                    toText = { it },
                    color = colorResource(theme.pickerTextColor),
                    textStyle = pickerTextStyle)

                Spacer(modifier = Modifier.weight(1f))
            }
            Spacer(modifier = Modifier.height(contentPadding))
            // Buttons
            Row(
                modifier = Modifier.fillMaxWidth()
            ) {
                Spacer(modifier = Modifier.weight(1f))

                // Cancel calls onNegativeAction without reporting the current picker values.
                captionRegularLText(stringResource(R.string.cancel),
                    color = colorResource(theme.actionTextColor),
                    modifier = Modifier
                        .padding(end = contentPadding)
                        .clickable { onNegativeAction() })

                captionRegularLText(stringResource(R.string.ok),
                    color = colorResource(theme.actionTextColor),
                    modifier = Modifier
                        .clickable {
                            // The Pair holds the hour first and the minute second, for example
                            // ("09", "30"). Nothing is sent when onTimeSelected is null.
                            onTimeSelected?.invoke(
                                Pair(selectedHour.value, selectedMinute.value)
                            )
                        }
                )
            }
        }

    }
}
