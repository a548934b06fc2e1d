/*
 * Reduces a server reply string to a two-element array holding status and msg.
 */
package com.lanretec.tmadmin.utils;

import org.json.JSONObject;

public class CommonParse {

    /**
     * to get status and msg of the response
     *
     * @param result response strings
     * @return string array containing status and msg
     */
    public static String[] pasreResponse(String result) {
        JSONObject parent;
        String status;
        String msg;
        String[] statusMessage = new String[2];

        // Statuses "1" to "9" keep the server's msg, or "fail" when msg is absent, and "0" forces
        // msg to "fail". Any other status, an unparsable reply or a missing status gives
        // {"0","fail"}. For example, {"status":"3","msg":"ok"} yields {"3","ok"} and
        // {"status":"12"} yields {"0","fail"}.
        try {
            parent = ParseJson.parseJsonObject(result);

            // ParseJson returns null for unparsable input, so this throws and the outer catch
            // supplies the fail pair.
            status = parent.getString(Constants.STATUS);
            try {
                msg = parent.getString(Constants.MSG);

            } catch (Exception e2) {
                msg = "fail";
            }

            if (status.equals("0")) {
                msg = "fail";
            } else if (status.equals("1")) {


            } else if (status.equals("2")) {


            } else if (status.equals("3")) {

            } else if (status.equals("4")) {


            } else if (status.equals("5")) {


            } else if (status.equals("6")) {


            } else if (status.equals("7")) {

            } else if (status.equals("8")) {



            }else if (status.equals("9")) {
            }
            else {
                status = "0";
                msg = "fail";
            }

        } catch (Exception e1) {
            status = "0";
            msg = "fail";
        }

        statusMessage[0] = status;
        statusMessage[1] = msg;
        System.out.println("Response is ---------" + result);
        return statusMessage;
    }
}
