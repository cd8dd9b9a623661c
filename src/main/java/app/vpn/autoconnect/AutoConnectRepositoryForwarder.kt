/*
 * Adapts an AutoConnectStore to the AutoConnectGateway interface by passing every flow getter and
 * suspend setter straight through, with no caching or changes to the values.
 */
package app.vpn.autoconnect

import app.autoconnect.AutoConnectGateway
import app.location2.CategoryTab
import app.location2.Location2
import kotlinx.coroutines.flow.Flow

internal class AutoConnectRepositoryForwarder(private val repositoryStore: AutoConnectStore) : AutoConnectGateway {

	/**
	 * Flow is covariant, so the store's Flow<Boolean> can be returned as Flow<Boolean?>; because
	 * the source element type is non-null, no nulls come from it.
	 */
	override fun enabledFlow(): Flow<Boolean?> = repositoryStore.enabledFlow()
	override suspend fun setEnabled(enabled: Boolean) = repositoryStore.setEnabled(enabled)

	override fun modeFlow(): Flow<Boolean?> = repositoryStore.modeFlow()
	override suspend fun setMode(mode: Boolean) = repositoryStore.setMode(mode)

	override fun locationTabFlow(): Flow<CategoryTab?> = repositoryStore.locationTabFlow()
	override suspend fun setLocationTab(value: CategoryTab?) = repositoryStore.setLocationTab(value)

	override fun locationFlow(): Flow<Location2?> = repositoryStore.locationFlow()
	/**
	 * Any handling of the location, such as flagging or clearing, is left to the injected store.
	 */
	override suspend fun setLocation(value: Location2?) = repositoryStore.setLocation(value)

	override fun hasStartedFlow(): Flow<Boolean?> = repositoryStore.hasStartedFlow()
	override suspend fun setHasStarted(hasStarted: Boolean) = repositoryStore.setHasStarted(hasStarted)

	override fun afterRebootFlow(): Flow<Boolean?> = repositoryStore.afterRebootFlow()
	override suspend fun setAfterReboot(afterReboot: Boolean) = repositoryStore.setAfterReboot(afterReboot)
}
