/*
 * Serves remote-config data and flags to callers, choosing per call between a debug panel source
 * and the regular repositories. Fetch and load go through repositoryApi, and the inherited
 * mapResponse turns their results into ApiResult values. Every set method and every Flow-returning
 * observe method forwards unchanged to repositoryStore. When
 * isProduction("productionWithDebugPanel") returns true, the config flows and callbacks are served
 * from debugPanelGateway instead, and private wrapper flows turn the panel's list into Booleans by
 * reading one named entry each. Callback reads in that branch run asynchronously on the owned
 * coroutineScope and use only the first list the panel emits.
 */
package debug.remoteconfig

import api.ApiResult
import api.response.ApiResultMapper
import app.config.isProduction
import debugpanel.DebugPanelGateway
import fields.FieldInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import remoteconfig.RemoteConfigGateway
import remoteconfig.RemoteConfigSource
import repository.RemoteConfigRepositoryApi
import repository.RemoteConfigRepositoryStore

/**
 * coroutineScope defaults to an IO scope limited to parallelism 1, so at most one launched panel
 * read runs at a time.
 */
class DebugPanelRepository(
  private val repositoryApi: RemoteConfigRepositoryApi,
  private val repositoryStore: RemoteConfigRepositoryStore,
  private val remoteConfigWrapper: RemoteConfigSource,
  private val debugPanelGateway: DebugPanelGateway,
  private val coroutineScope: CoroutineScope =
    CoroutineScope(Dispatchers.IO.limitedParallelism(1))
) : RemoteConfigGateway, ApiResultMapper() {
  /**
   * The API result goes through mapResponse from ApiResultMapper, and there is no debug-panel
   * branch here or in loadConfig.
   */
  override suspend fun fetchConfig(): ApiResult<Boolean> {
    return mapResponse(repositoryApi.fetchConfig())
  }

  override suspend fun loadConfig(): ApiResult<Unit> {
    return mapResponse(repositoryApi.loadConfig())
  }

  override suspend fun setDefaultFlag(enabled: Boolean) {
    return repositoryStore.setDefaultFlag(enabled)
  }

  override fun observeDefaults(): Flow<List<FieldInfo>> {
    return repositoryStore.observeDefaults()
  }

  override fun observeFlags(): Flow<List<FieldInfo>> {
    return repositoryStore.observeFlags()
  }

  override suspend fun saveOverride(enabled: Boolean) {
    return repositoryStore.saveOverride(enabled)
  }

  override fun observeRemoteValues(): Flow<List<FieldInfo>> {
    return repositoryStore.observeRemoteValues()
  }

  override fun observeAppConfig(): Flow<List<FieldInfo>> {
    return repositoryStore.observeAppConfig()
  }

  override fun observeOverrides(): Flow<List<FieldInfo>> {
    return repositoryStore.observeOverrides()
  }

  override suspend fun setOverride(key: String?) {
    return repositoryStore.setOverride(key)
  }

  override fun observeDebugValues(): Flow<List<FieldInfo>> {
    return repositoryStore.observeDebugValues()
  }

  override suspend fun setFlagValue(enabled: Boolean) {
    return repositoryStore.setFlagValue(enabled)
  }

  override suspend fun resetOverride(enabled: Boolean) {
    return repositoryStore.resetOverride(enabled)
  }

  override suspend fun setRemoteFlag(enabled: Boolean) {
    return repositoryStore.setRemoteFlag(enabled)
  }

  override suspend fun setDebugFlag(enabled: Boolean) {
    return repositoryStore.setDebugFlag(enabled)
  }

  override suspend fun setDebugEnabled(enabled: Boolean) {
    return repositoryStore.setDebugEnabled(enabled)
  }

  override suspend fun setRemoteEnabled(enabled: Boolean) {
    return repositoryStore.setRemoteEnabled(enabled)
  }

  override suspend fun setPanelFlag(enabled: Boolean) {
    return repositoryStore.setPanelFlag(enabled)
  }

  /**
   * Only the source of the list depends on the isProduction check; callers get the same
   * Flow<List<FieldInfo>> type either way.
   */
  override fun getConfigFlow(): Flow<List<FieldInfo>> {
    if(isProduction("productionWithDebugPanel")){
      return debugPanelGateway.observeConfigFlow()
    }

    return repositoryStore.getConfigFlow()
  }

  /**
   * In the panel branch, the Boolean comes from the show_native_rate_us entry via NativeRateFlow;
   * otherwise repositoryStore supplies it.
   */
  override fun getDebugConfigFlow(): Flow<Boolean> {
    if(isProduction("productionWithDebugPanel")){
      return NativeRateFlow(debugPanelGateway.observeDebugConfig())
    }

    return repositoryStore.getDebugConfigFlow()
  }

  /**
   * Same pattern as getDebugConfigFlow, but reading the is_disabled_button entry through
   * DisabledButtonFlow.
   */
  override fun getDebugFlowOrDefault(): Flow<Boolean> {
    if(isProduction("productionWithDebugPanel")){
      return DisabledButtonFlow(debugPanelGateway.observeDebugConfig())
    }

    return repositoryStore.getDebugFlowOrDefault()
  }

  /**
   * In the panel branch, the method returns before activatedAction runs, because the read is
   * launched on coroutineScope. The action then runs once with the first emitted list, or never if
   * the panel flow emits nothing.
   */
  override fun addActivatedAction(activatedAction: (Map<String, String>) -> Unit) {
    if(isProduction("productionWithDebugPanel")){
      coroutineScope.launch {
        val configs = debugPanelGateway.observeDebugConfig().first()
        // toMap keeps the last pair per key, so two entries titled a, with selected x then y, give
        // {a=y}.
        activatedAction(configs.map { it.title to it.selected }.toMap())
      }
      return
    }
    return remoteConfigWrapper.addActivatedAction(activatedAction)
  }

  /**
   * Unlike addActivatedAction, this always registers with remoteConfigWrapper, whatever
   * isProduction returns.
   */
  override fun setActivatedListener(activatedAction: (Map<String, String>) -> Unit) {
    return remoteConfigWrapper.addActivatedAction(activatedAction)
  }

  override fun observeField(fieldKey: String, activatedAction: (String?) -> Unit) {
    if(isProduction("productionWithDebugPanel")){
      coroutineScope.launch {
        val configs = debugPanelGateway.observeDebugConfig().first()
        // If no entry is titled fieldKey, config is null, so feature is null and activatedAction
        // is never called.
        val config = configs.firstOrNull { it.title == fieldKey }
        // Use the selected value if it is one of the allowed values, otherwise the control value
        val feature = config?.allValues?.firstOrNull { it == config.selected } ?: config?.controlValue
        // Example: with allValues [A, B], selected C and controlValue A, the callback gets A; with
        // selected B it gets B; if controlValue is also null, nothing is called.
        if(feature != null) {
          activatedAction(feature!!)
        }
      }
      return
    }

    return remoteConfigWrapper.observeField(fieldKey, activatedAction)
  }

  /**
   * Each collect re-collects the panel flow and emits one Boolean per emitted list.
   */
  private class DisabledButtonFlow(private val flow: Flow<List<FieldInfo>>) :
    Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
      flow.collect(DisabledButtonEmitter(collector))
    }
  }

  private class DisabledButtonEmitter(private val collector: FlowCollector<Boolean>) :
    FlowCollector<List<FieldInfo>> {
    override suspend fun emit(value: List<FieldInfo>) {
      // find takes the first entry with this title; a missing entry leaves data null.
      val data = value.find { feature -> feature.title == "is_disabled_button" }
      // Only a selected value exactly equal to "true" picks testValue. parseBoolean is true only
      // for a case-insensitive "true" and false for null, so a missing entry emits false. Example:
      // selected "false" with controlValue "TRUE" emits true.
      val selected = if (data?.selected == "true")
        java.lang.Boolean.parseBoolean(data?.testValue) else java.lang.Boolean.parseBoolean(
        data?.controlValue
      )
      collector.emit(selected)
    }
  }

  private class NativeRateFlow(private val flow: Flow<List<FieldInfo>>) :
    Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
      flow.collect(NativeRateEmitter(collector))
    }
  }

  private class NativeRateEmitter(private val collector: FlowCollector<Boolean>) :
    FlowCollector<List<FieldInfo>> {
    override suspend fun emit(value: List<FieldInfo>) {
      // Same rule as DisabledButtonEmitter, keyed on show_native_rate_us; a missing entry emits
      // false.
      val data = value.find { feature -> feature.title == "show_native_rate_us" }
      val selected = if (data?.selected == "true") {
        java.lang.Boolean.parseBoolean(data?.testValue)
      } else {
        java.lang.Boolean.parseBoolean(data?.controlValue)
      }
      collector.emit(selected)
    }
  }
}
