/*
 * Bundles an upload's target URL, file paths, URIs and parallel key and value arrays into one
 * UploadPOJO that UploadFileAsyncTask later reads back.
 */
package com.lanretec.tmadmin.verticle.common;

import android.net.Uri;

public class UploadData {
    public static UploadPOJO setUploadDataArr(String URL, String[] filePath, Uri[] uriArr, String[] keysArr,
                                              String[] valuesArr) {

        UploadPOJO uploadPOJO = new UploadPOJO();
        uploadPOJO.setURL(URL);
        uploadPOJO.setFilePathArr(filePath);
        uploadPOJO.setUriArr(uriArr);
        uploadPOJO.setKeyArr(keysArr);
        uploadPOJO.setValueArr(valuesArr);

        return uploadPOJO;
    }
}
