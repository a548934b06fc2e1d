/*
 * Parses a string into a JSONObject or JSONArray and returns null instead of throwing on any
 * failure. Each result is also kept in a static field, which the next call of the same method
 * overwrites.
 */
package com.lanretec.tmadmin.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Creates and stores JSON Object and JSON Array
 */
public class ParseJson {

    private static JSONObject jsonObject;
    private static JSONArray jsonArray;

    public static JSONArray parseJsonArray(String str){
        jsonArray=null;
        try{
            jsonArray = new JSONArray(str);
        }catch (Exception ignored){}
        return jsonArray;
    }

    public static JSONObject parseJsonObject(String str){
        jsonObject=null;
        try{
            jsonObject = new JSONObject(str);
        }catch (Exception ignored){}
        return jsonObject;
    }
}
