package model

/** The time that the 12-hour picker reports: hour, minute and the AM/PM marker, as shown. */
typealias SelectedTime = Triple<String, String, String>
