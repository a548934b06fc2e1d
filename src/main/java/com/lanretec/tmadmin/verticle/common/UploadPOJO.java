package com.lanretec.tmadmin.verticle.common;

import android.net.Uri;
import android.view.View;

import java.io.File;

/**
 * Used in two roles: the request handed to UploadFileAsyncTask (URL and the arrays) and one
 * attachment row of an edit or open-ticket screen (the single-file fields).
 * For an attachment, a non-null filePath is a compressed image already on disk (fileDir is then
 * null); a null filePath is a document still to be copied into fileDir when the form is sent.
 */
public class UploadPOJO {

    private String URL;
    private String[] filePathArr;
    private Uri[] uriArr;
    private String[] keyArr;
    private String[] valueArr;

    private Uri uri;
    private String fileName;
    private View uploadView;
    private File fileDir;
    private String filePath;

    public UploadPOJO() {
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String[] getFilePathArr() {
        return filePathArr;
    }

    public void setFilePathArr(String[] filePathArr) {
        this.filePathArr = filePathArr;
    }

    public Uri[] getUriArr() {
        return uriArr;
    }

    public void setUriArr(Uri[] uriArr) {
        this.uriArr = uriArr;
    }

    public String[] getKeyArr() {
        return keyArr;
    }

    public void setKeyArr(String[] keyArr) {
        this.keyArr = keyArr;
    }

    public String[] getValueArr() {
        return valueArr;
    }

    public void setValueArr(String[] valueArr) {
        this.valueArr = valueArr;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public View getUploadView() {
        return uploadView;
    }

    public void setUploadView(View uploadView) {
        this.uploadView = uploadView;
    }

    public File getFileDir() {
        return fileDir;
    }

    public void setFileDir(File fileDir) {
        this.fileDir = fileDir;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
