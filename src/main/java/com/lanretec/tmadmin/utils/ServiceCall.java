/*
 * Sends HTTP GET requests by two routes and returns the reply body as text. The header route
 * builds an Apache HttpClient request with caller-supplied header pairs and returns the entity
 * body whatever its status. The URL-only route uses an HttpURLConnection held in a static field.
 * That route calls initializeConnection, setupGetProperties and getResponse(conn) in that order,
 * since all three share that field. On a 200 it returns the body; otherwise it returns a JSON
 * object with a message and "status" set to ERROR_STATUS, which callers can test for.
 */
package com.lanretec.tmadmin.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCall {

    /**
     * Messages are chosen by status code in getResponse(conn); any code not matched there falls
     * back to UNEXPECTED_ERROR.
     */
    private static final String BAD_REQUEST = "Request not available";
    private static final String UNAUTHORISED_ACCESS = "Unauthorised access, please login again.";
    private static final String INTERNAL_SERVER_ERROR = "Internal server error, please try again.";
    private static final String UNEXPECTED_ERROR = "Unexpected error occurred, please try again.";
    private static final String TAG = "ServiceCall";

    /**
     * Key and value written into the error JSON built for non-200 replies; LoginActivity compares
     * them with optString to spot that object.
     */
    public static final String STATUS = "status";
    public static final String ERROR_STATUS = "999";

    /**
     * Set by initializeConnection and then read by setupGetProperties and getResponse(conn); each
     * URL-only call replaces it.
     */
    private static HttpURLConnection conn;

    /**
     * Each paramsKeys[i]/paramsValues[i] pair goes out as a request header, not as a query
     * parameter. The body text comes from getResponse, which gives null when the entity has no
     * content stream. The client's connection manager is shut down before returning.
     */
    public static String initializeClient(String URL, String[] paramsKeys, String[] paramsValues) throws IOException {
        String response;
        Log.d("** ServiceCall ** ", URL);
        HttpClient httpClient = new DefaultHttpClient();
        InputStream inputStream = null;
        HttpGet request =null;
        // addHeader builds the request itself, so the null passed in here is replaced.
        request = addHeader(request,URL,paramsKeys,paramsValues);
        HttpResponse httpResponse = httpClient.execute(request);
        response = getResponse(inputStream, httpResponse);
        httpClient.getConnectionManager().shutdown();
        return response;
    }
    private static void initializeConnection(String Url) throws IOException {

        Log.d("** ServiceCall ** ", Url);

        URL url = new URL(Url);
        conn = (HttpURLConnection) url.openConnection();
        // Timeouts are in milliseconds: 20 s to read and 25 s to connect.
        conn.setReadTimeout(20000);
        conn.setConnectTimeout(25000);
    }

    /**
     * Builds a new HttpGet for URL; the request argument is overwritten. Keys and values are
     * paired by index, so paramsValues must be at least as long as paramsKsys or
     * ArrayIndexOutOfBoundsException is thrown. Repeated keys give repeated headers, because
     * addHeader appends rather than replaces.
     */
    public static HttpGet addHeader(HttpGet request,String URL, String[] paramsKsys, String[] paramsValues){
         request = new HttpGet(URL);
        for (int i = 0; i < paramsKsys.length; i++) {
            Log.d("**Keys**", paramsKsys[i]);
            request.addHeader(paramsKsys[i], paramsValues[i]);
        }
        return request;
    }
    /**
     * Sends no custom headers, so any data must already be in the URL's query string, as
     * GetOrganisationTask does with the username.
     */
    public static String initializeClient(String URL) throws IOException {

        String response;
        initializeConnection(URL);

        setupGetProperties();

        response = getResponse(conn);
        Log.d(TAG, "" + response);
        return response;
    }

    private static void setupGetProperties() throws ProtocolException {
        conn.setRequestMethod("GET");
        conn.setRequestProperty("User-Agent", "Mozilla/5.0");
    }

    /**
     * Reads the entity's content stream into a string through ConvertInputStream. The status code
     * is not checked, so an error body is returned just like a success body.
     */
    public static String getResponse(InputStream inputStream, HttpResponse response) throws IOException {
        String resultData = null;
        InputStream content;
        HttpEntity httpEntity = response.getEntity();
        content = httpEntity.getContent();
        if (content != null) {
            resultData = ConvertInputStream.convertInputStreamToString(content);
        }
        return resultData;
    }

    private static String getResponse(HttpURLConnection conn) throws IOException {
        // getResponseCode sends the request if it has not been sent yet, so this is where network
        // failures surface as IOException.
        int responseCode = conn.getResponseCode();

        String response = "";

        // Only 200 counts as success; a 201 or 204, for example, takes the error branch and yields
        // UNEXPECTED_ERROR.
        if (responseCode == 200) {
            // OK
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String output;
            while ((output = br.readLine()) != null) {
                // Lines are joined without separators, so line breaks in the body are lost.
                response += output;
            }
            br.close();
        } else {

            try {
                JSONObject jsonObject = new JSONObject();
                String message = UNEXPECTED_ERROR;
                // Example: 403 maps to UNAUTHORISED_ACCESS, 404 to BAD_REQUEST and 502 to
                // UNEXPECTED_ERROR. Each is stored under Constants.MSG alongside "status": "999".
                if (responseCode == 401 || responseCode == 403 || responseCode == 407)
                    message = UNAUTHORISED_ACCESS;
                else if (responseCode == 400 || responseCode == 404 || responseCode == 405)
                    message = BAD_REQUEST;
                else if (responseCode == 500) message = INTERNAL_SERVER_ERROR;

                Log.d(TAG, "Error Code - " + responseCode);
                jsonObject.put(Constants.MSG, message);
                jsonObject.put(STATUS, ERROR_STATUS);
                response = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        conn.connect();
        conn.disconnect();

        return response;
    }
}
