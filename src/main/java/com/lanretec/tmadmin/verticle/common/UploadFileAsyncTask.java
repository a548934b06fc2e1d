/*
 * Posts a multipart upload of local files and text fields, then reports the server's verdict on
 * screen. onPreExecute shows a blocking progress dialog on the UI thread. doInBackground reads
 * every input from the UploadPOJO given to the constructor and passes it to uploadFile, which
 * sends the request and parses a 200 response into a String array. onPostExecute closes the dialog
 * and branches on that array's first element. The shared mContext hosts the dialog and toasts,
 * feeds CheckSaveLog, and is cast to an Activity so the screen can finish on success.
 */
package com.lanretec.tmadmin.verticle.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.lanretec.tmadmin.utils.Constants;
import com.lanretec.tmadmin.utils.AndroidMultiPartEntity;
import com.lanretec.tmadmin.utils.CheckSaveLog;
import com.lanretec.tmadmin.utils.CommonParse;
import com.lanretec.tmadmin.verticle.mytickets.MyTicketsActivity;
import com.lanretec.tmadmin.verticle.viewtickets.tabs.ViewTicketsTabsActivity;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UploadFileAsyncTask extends AsyncTask<String, Void, String[]> {

    /**
     * Cast to Activity in onPostExecute; if that cast fails, the catch there shows the generic
     * admin message.
     */
    private Context mContext;
    private UploadPOJO uploadPOJO;
    /**
     * Created in onPreExecute and cancelled in onPostExecute, so the task must be started through
     * execute for both callbacks to run.
     */
    private ProgressDialog progressDialog;

    public UploadFileAsyncTask(Context context, UploadPOJO uploadPOJO) {
        mContext = context;
        this.uploadPOJO = uploadPOJO;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Loading..");
        // Neither back presses nor outside touches dismiss the dialog, so it stays up until
        // onPostExecute cancels it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    protected String[] doInBackground(String... params) {
        String URL = uploadPOJO.getURL();
        String[] filePathArr = uploadPOJO.getFilePathArr();
        Uri[] uriArr = uploadPOJO.getUriArr();
        String[] keyArr = uploadPOJO.getKeyArr();
        String[] valueArr = uploadPOJO.getValueArr();
        String[] result = uploadFile(URL, filePathArr, uriArr, keyArr, valueArr);
        return result;
    }

    @Override
    protected void onPostExecute(String[] s) {
        super.onPostExecute(s);
        progressDialog.cancel();
        try {
            if (s != null) {
                if (s[0].equals("0")) {
                    Toast.makeText(mContext, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
                } else if (s[0].equals("1")) {
                    // Static flags tell the ticket list screens that their data changed.
                    ViewTicketsTabsActivity.isDataChanged = true;
                    MyTicketsActivity.isDataChanged = true;
                    ((Activity) mContext).finish();
                    Toast.makeText(mContext, Constants.SUCCESSFULLY_UPDATED, Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject jsonObject = new JSONObject(s[1]);
                    Toast.makeText(mContext, jsonObject.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception ex) {
            Toast.makeText(mContext, Constants.CONTACT_TO_ADMIN, Toast.LENGTH_SHORT).show();
            String stackTrace = Log.getStackTraceString(ex);
            CheckSaveLog.checkToWriteFile(mContext, stackTrace);
        }
    }

    /**
     * Returns the parsed response array, or null when the status is not 200 or any step throws.
     */
    private String[] uploadFile(String URL, String[] filePathArr, Uri[] uriArr, String[] keyArr,
                                String[] valueArr) {
        String[] resultArr = null;
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(URL);
        try {
            // The progress callback is empty, so transfer progress is never reported.
            AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                    new AndroidMultiPartEntity.ProgressListener() {
                        @Override
                        public void transferred(long num) {

                        }
                    });

            if (filePathArr != null) {
                try {
                    // Every file goes under the same part name "filePath", so two paths produce
                    // two parts that are both named filePath.
                    for (String s : filePathArr) {
                        File sourceFile = new File(s);
                        entity.addPart("filePath", new FileBody(sourceFile));
                    }
                } catch (Exception fe) {
                    Log.e("BackgroundService", fe + "");
                    String stackTrace = Log.getStackTraceString(fe);
                    CheckSaveLog.checkToWriteFile(mContext, stackTrace);
                }
            }

            // keyArr and valueArr are parallel, so valueArr needs at least keyArr.length entries.
            // For example, keys {"id","status"} with values {"7","closed"} produce two text parts.
            for (int i = 0; i < keyArr.length; i++) {
                entity.addPart(keyArr[i], new StringBody(valueArr[i]));
            }

            httppost.setEntity(entity);
            // Making server call
            long startTime = System.currentTimeMillis();
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity r_entity = response.getEntity();
            int statusCode = response.getStatusLine().getStatusCode();
            long elapsedTime = System.currentTimeMillis() - startTime;
            System.out.println("Total elapsed http request/response time in milliseconds: " + elapsedTime);
            // Any other status leaves resultArr null, which onPostExecute turns into the generic
            // message.
            if (statusCode == 200) {
                // Server response
                try {
                    resultArr = CommonParse.pasreResponse(EntityUtils.toString(r_entity));
                    // Once the server reports success, each uploaded file is deleted locally. An
                    // exception on one file is printed and the loop moves on to the next.
                    if (resultArr[0].equals("1")) {
                        // upload success
                        for (int i = 0; i < filePathArr.length; i++) {
                            try {
                                String s = filePathArr[i];
                                File f = new File(s);
                                f.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            String stackTrace = Log.getStackTraceString(e);
            CheckSaveLog.checkToWriteFile(mContext, stackTrace);
            e.printStackTrace();
        }
        // Reached on both the success and failure paths, because the outer catch swallows
        // exceptions, so the connection manager is always shut down.
        httpclient.getConnectionManager().shutdown();

        return resultArr;
    }
}
