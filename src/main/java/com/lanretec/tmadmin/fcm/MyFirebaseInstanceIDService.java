/*
 * Reacts to a new Firebase Cloud Messaging registration token by saving it in shared preferences
 * and, when a login token is already stored, sending it to the device registration endpoint.
 * onTokenRefresh hands the token to sendRegistrationToServer, which calls registerWithServer,
 * which starts RegIdTask. The task posts the fields off the main thread. On a reply whose msg is
 * "success", it stores the deviceRegWithServer flag. State is shared only through preference keys:
 * token and orgId are read, and fcmToken, regId and deviceRegWithServer are written.
 */
package com.lanretec.tmadmin.fcm;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.lanretec.tmadmin.utils.CheckSaveLog;
import com.lanretec.tmadmin.utils.Constants;
import com.lanretec.tmadmin.utils.MacAddress;
import com.lanretec.tmadmin.utils.ServiceCall;
import com.lanretec.tmadmin.utils.SharedPreferencesData;

import java.io.IOException;

import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService{

    private static final String TAG = "MyFirebaseIIDService";
    @Override
    public void onTokenRefresh() {

        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        //Displaying token id in logcat
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        //calling the method store token and pass registration token
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Stores the new FCM token and registers it with the server when a user is logged in.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // The stored login token. When it is empty, the FCM token is still saved as fcmToken,
        // which RegisterDeviceService reads, but no server call is made here.
        String userToken = SharedPreferencesData.getSharedPrefStringValue(getApplicationContext(),"token");
        if(token != null && !token.isEmpty()) {

            SharedPreferencesData.saveSharedPreference(getApplicationContext(), new String[]{"fcmToken"}, new String[]{token});
            if (!userToken.equals("")) {
                registerWithServer(token, userToken);
            }
        }
    }

    /**
     * regId is the FCM token and token is the login token. The argument order in execute below
     * must match the indexes read in doInBackground: 0 token, 1 regId, 2 macAddress, 3 orgId.
     */
    private void registerWithServer(String regId,String token) {
        SharedPreferencesData.saveSharedPreference(getApplicationContext(), new String[]{"regId"}, new String[]{regId});

        String macAddress = MacAddress.getMacAddress(getApplicationContext());
        String orgId = SharedPreferencesData.getSharedPrefStringValue(getApplicationContext(),"orgId");

        RegIdTask regIdTask = new RegIdTask();
        regIdTask.execute(token,regId,macAddress,orgId);
    }

    /**
     * Runs the HTTP call on a background thread and handles the reply on the main thread. It
     * returns null when the call throws IOException, and onPostExecute then does nothing.
     */
    private class RegIdTask extends AsyncTask<String,Void,String>{

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            String URL = Constants.HTTP+ Constants.DOMAIN +Constants.DEVICE_REGISTRATION;
            String token = params[0];
            String regId = params[1];
            String macAddress = params[2];
            String orgId = params[3];

            try {
                result = ServiceCall.initializeClient(URL, new String[]{"token","regId","macId","orgId"}, new String[]{token,regId,macAddress,orgId});
            } catch (IOException e) {
                e.printStackTrace();
                String stackTrace = Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(getApplicationContext(), stackTrace);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s!=null){
                try {
                    // As in RegisterDeviceService, a msg of "success" sets the flag. A reply without
                    // msg throws here, and the exception is logged below.
                    JSONObject jsonObject= new JSONObject(s);
                    if(jsonObject.getString(Constants.MSG).equals("success")){
                        // Stores the string deviceRegWithServer under the key of the same name,
                        // the same write RegisterDeviceService makes.
                        SharedPreferencesData.saveSharedPreference(getApplicationContext(), new String[]{"deviceRegWithServer"}, new String[]{"deviceRegWithServer"});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String stackTrace = Log.getStackTraceString(e);
                    CheckSaveLog.checkToWriteFile(getApplicationContext(), stackTrace);
                }
            }
        }
    }


}
