/*
 * Background service that reports a ticket as having status Constants.READ_STATUS to a server path
 * taken from the intent. It sends orgId, userId and token from stored preferences, plus the ticket
 * IDs from the intent extras, as request headers. The reply is parsed but its result is not kept,
 * and the service then stops itself.
 */
package com.lanretec.tmadmin.verticle.common;

import android.app.IntentService;
import android.content.Intent;

import com.lanretec.tmadmin.utils.Constants;
import com.lanretec.tmadmin.utils.CommonParse;
import com.lanretec.tmadmin.utils.ServiceCall;
import com.lanretec.tmadmin.utils.SharedPreferencesData;

import java.io.IOException;

public class TicketStatusService extends IntentService {
    public TicketStatusService() {
        super("MyIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String orgId = SharedPreferencesData.getSharedPrefStringValue(getApplicationContext(), "orgId");
        String userId = SharedPreferencesData.getSharedPrefStringValue(getApplicationContext(), "userId");
        String token = SharedPreferencesData.getSharedPrefStringValue(getApplicationContext(), "token");
        String status = Constants.READ_STATUS;

        String internalTicketId = intent.getStringExtra("internalTicketId");
        String userTicketId = intent.getStringExtra("userTicketId");
        String ticketReadPath = intent.getStringExtra("ticketRead");
        // Only a path beginning with "/" is used, because it is appended directly after
        // Constants.HTTP + Constants.DOMAIN. For example "/ticket/read" is accepted, while
        // "ticket/read" or a missing extra ends the intent with no request.
        if (ticketReadPath == null || !ticketReadPath.startsWith("/")) {
            return;
        }
        String URL = Constants.HTTP + Constants.DOMAIN + ticketReadPath;
        try {
            // Six headers are paired by index; missing ticket ID extras are passed as null values.
            String result = ServiceCall.initializeClient(URL,
                    new String[]{"orgId", "userId", "internalTicketId", "userTicketId", "token", "status"},
                    new String[]{orgId, userId, internalTicketId, userTicketId, token, status});
                CommonParse.pasreResponse(result);
                // Reached only when the request completes; an IOException skips it and is just
                // printed.
                stopService(new Intent(getApplicationContext(), TicketStatusService.class));

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
