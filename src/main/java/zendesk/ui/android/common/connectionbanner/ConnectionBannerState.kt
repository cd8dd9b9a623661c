package zendesk.ui.android.common.connectionbanner

/**
 * Represents the current state of the [ConnectionBannerView]. This allows you to control various aspects of the view, such as the
 * connection state, label color and background color.
 *
 * @property connectionState The current connection state, which can be Connected, Disconnected, Reconnecting or Reconnected.
 * Default is Connected.
 * @property labelColor The color of the label text. Takes a color value as an integer. Default is 0.
 * @property backgroundColor The color of the background. Takes a color value as an integer. Default is 0.
 * @property successBackgroundColor The color of the background when the connection is successful. Takes a color value as an integer.
 * Default is 0.
 */
public data class ConnectionBannerState internal constructor(
    val connectionState: ConnectionState = ConnectionState.Connected,
    val labelColor: Int = 0,
    val backgroundColor: Int = 0,
    val successBackgroundColor: Int = 0
) {

    /**
     * Represents the various states a connection can be in:
     * - Connected: The connection is stable and operational.
     * - Disconnected: The connection has been lost; a label and a Retry button are shown.
     * - Reconnecting: The connection is in the process of reconnecting, label is updated and Retry button is hidden.
     * - Reconnected: The connection has been reestablished, label is updated and the view is hidden.
     */
    public sealed class ConnectionState(public val value: String) {
        /**
         * These value strings are what saved state stores, so renaming one makes banners saved
         * under the old name restore as Connected.
         */
        public object Connected : ConnectionState("Connected")
        /**
         * The only state that can make a hidden banner visible.
         */
        public object Disconnected : ConnectionState("Disconnected")
        /**
         * Hides the retry button and starts no animation.
         */
        public object Reconnecting : ConnectionState("Reconnecting")
        public object Reconnected : ConnectionState("Reconnected")
    }
}
