/*
 * Background service that reads the stored token and orgId and sends them as headers to the
 * department-types endpoint on an AsyncTask. The parsed reply is a string array whose first
 * element is the status and whose second is the payload. When the status is "1", the payload is
 * saved under "configurations". The service then stops itself whether or not anything was saved.
 */
package com.lanretec.tmadmin.verticle.common;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;

import com.lanretec.tmadmin.utils.Constants;
import com.lanretec.tmadmin.utils.CommonParse;
import com.lanretec.tmadmin.utils.ServiceCall;
import com.lanretec.tmadmin.utils.SharedPreferencesData;

import java.io.IOException;

public class ConfigurationService extends IntentService {

    /**
     * Filled in onHandleIntent and getConfig, then read by Synchronize on its worker thread.
     */
    private String token, orgId,URL;
    private String[] paramsKeys, paramsValues;

    public ConfigurationService() {
        super("ConfigurationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {


        // Missing values come back as empty strings and are still sent as header values.
        token = SharedPreferencesData.getSharedPrefStringValue(getApplicationContext(),"token");
        orgId = SharedPreferencesData.getSharedPrefStringValue(getApplicationContext(),"orgId");
        getConfig();

    }

    private void getConfig() {
        paramsKeys = new String[]{"token", "orgId"};
        paramsValues = new String[]{token, orgId};
        // The task runs on its own thread, so onHandleIntent returns before the request finishes.
        new Synchronize().execute();
    }

    private class Synchronize extends AsyncTask<String, Void, String[]> {
        @Override
        protected String[] doInBackground(String... params) {
            String URL = Constants.HTTP + Constants.DOMAIN + Constants.GET_DEPARTMENT_TYPES;
            String[] resultArr = null;
            try {
                // An IOException leaves resultArr null, and then onPostExecute saves nothing.
                resultArr = CommonParse.pasreResponse(ServiceCall.initializeClient(URL,paramsKeys,paramsValues));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return resultArr;
        }

        @Override
        protected void onPostExecute(String[] s) {
            super.onPostExecute(s);

            if (s != null){
                try {
                    // Only status "1" stores anything; "0" and other statuses are skipped.
                    // Example: ["1", "{...}"] saves "{...}" under "configurations".
                    if (!s[0].equals("0")){
                        if (s[0].equals("1")){
                            SharedPreferencesData.saveSharedPreference(getApplicationContext(), new String[]{"configurations"}, new String[]{s[1]});
                        }
                    }
                }catch (Exception ex){

                }
            }
            // Runs on every path, including a null result.
            stopService(new Intent(getApplicationContext(), ConfigurationService.class));

        }
    }
}
