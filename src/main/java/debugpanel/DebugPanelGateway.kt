package debugpanel

import app.debug.config.DevApi
import kotlinx.coroutines.flow.Flow

/**
 * The debug panel's stored settings, as the app reads them: the API and auth host overrides
 * and whether the panel is on (app.storage2.ForwardingRepository keeps them in the repository
 * store).
 */
interface DebugPanelGateway {
    val devApi: Flow<DevApi?>
    val isDebugPanelEnabled: Flow<Boolean?>
}
