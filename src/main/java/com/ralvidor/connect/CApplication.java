/*
 * Application subclass that, on creation, starts the monitoring agent and then initializes the
 * client SDK in mode 2; it also picks a service id by build type.
 */
package com.ralvidor.connect;

import com.newrelic.agent.android.NewRelic;

import unnamed.BaseApplication;
import unnamed.ClientSdk;

public class CApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        NewRelic.withApplicationToken("YOUR_NEWRELIC_APP_TOKEN").start(this.getApplicationContext());

        ClientSdk.init(new ClientSdk.Builder(this.getApplicationContext()).withKey("YOUR_APP_KEY").withMode(2));
    }

    public String getServiceId(){

        String serviceId;
        // Any build type other than exactly "debug" gets the release service id.
        if (BuildConfig.BUILD_TYPE.equals("debug")){
            serviceId = "YOUR_DEBUG_SERVICE_ID";
        } else {
            serviceId = "YOUR_RELEASE_SERVICE_ID";
        }

        return serviceId ;
    }


}
