/*
 * Holds one configurable test entry: its title, the selected value, and its test, control and
 * extra candidate values.
 */
package app.debug.config

data class CloakingConfigs (
    val title: String,
    val selected: String,
    var testValue: String,
    val controlValue: String,
    val isChangedByDebugPanel: Boolean,
    val additionalTestValues: List<String> = emptyList()
) {

    /**
     * Order is test, control, then the extras; duplicates are kept, and testValue is read at call
     * time.
     */
    fun getAllValues(): List<String> = listOf(testValue, controlValue) + additionalTestValues

}
