package app.storage;

import vpn.config.ConfigWgRequestData;

import coroutines.Continuation;

import app.serverconfig.mapper.FreemiumDeviceRequestData;
import app.serverconfig.mapper.ServerConfigRequestData;

/**
 * Every call takes a Continuation last and returns Object, either a result or a suspension marker.
 */
public interface AccountApi {
    Object signInWithToken(String token, String deviceId, Continuation continuation);

    Object saveProfile(FreemiumDeviceRequestData requestData, Continuation continuation);

    Object updateSetting(String deviceId, ServerConfigRequestData requestData, Continuation continuation);

    Object deleteAccount(String deviceId, Continuation continuation);

    Object removeItems(String deviceId, String[] ids, Continuation continuation);

    Object loadAccount(String deviceId, Continuation continuation);

    /**
     * insertRecord and updateRecord take requestData before deviceId, unlike the methods that take
     * deviceId first.
     */
    Object insertRecord(ConfigWgRequestData requestData, String deviceId, Continuation continuation);

    Object updateRecord(ConfigWgRequestData requestData, String deviceId, Continuation continuation);

    Object verifyCode(String token, String deviceId, Continuation continuation);

    Object clearSession(Continuation continuation);
}
