/*
 * Each time an intent is handled, sends the stored login token, stored FCM token, MAC address and
 * organisation id to the device registration endpoint, synchronously on the IntentService worker
 * thread. Unlike MyFirebaseInstanceIDService, it reads the FCM token from the fcmToken preference
 * rather than receiving it. A msg of "success" stores the deviceRegWithServer flag.
 */
package com.lanretec.tmadmin.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.lanretec.tmadmin.utils.CheckSaveLog;
import com.lanretec.tmadmin.utils.Constants;
import com.lanretec.tmadmin.utils.MacAddress;
import com.lanretec.tmadmin.utils.ServiceCall;
import com.lanretec.tmadmin.utils.SharedPreferencesData;

import org.json.JSONObject;

/**
 * An {@link IntentService} that registers the device's FCM token with the server.
 */
public class RegisterDeviceService extends IntentService {

    public RegisterDeviceService() {
        super("MyIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String userToken = SharedPreferencesData.getSharedPrefStringValue(getApplicationContext(),"token");
        String regId = SharedPreferencesData.getSharedPrefStringValue(getApplicationContext(), "fcmToken");
        String macAddress = MacAddress.getMacAddress(getApplicationContext());
        String orgId = SharedPreferencesData.getSharedPrefStringValue(getApplicationContext(),"orgId");
        String URL = Constants.HTTP+ Constants.DOMAIN +Constants.DEVICE_REGISTRATION;
        try {
            String response = ServiceCall.initializeClient(URL, new String[]{"token", "regId", "macId", "orgId"}, new String[]{userToken,regId,macAddress,orgId});
            JSONObject jsonObject = new JSONObject(response);
            String msg = jsonObject.getString(Constants.MSG);
            if(msg.equals("success")){
                SharedPreferencesData.saveSharedPreference(getApplicationContext(), new String[]{"deviceRegWithServer"}, new String[]{"deviceRegWithServer"});
            }
        } catch (Exception e) {
            e.printStackTrace();
            String stackTrace = Log.getStackTraceString(e);
            CheckSaveLog.checkToWriteFile(getApplicationContext(), stackTrace);
        }
    }

}
