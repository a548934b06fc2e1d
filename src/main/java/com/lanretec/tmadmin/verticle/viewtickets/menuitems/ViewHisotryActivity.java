/*
 * Shows a ticket's comment history as a chat-style list. The list passed in the launching intent
 * under "arrayList" is walked from its last entry to its first. Each entry with a non-null comment
 * is inflated into one of two bubble layouts and appended to a vertical layout. Entries whose
 * commenter name matches the stored "userId", ignoring case, get the admin layout, and all others
 * get the user layout. A delayed scroll then moves the view to the bottom.
 */
package com.lanretec.tmadmin.verticle.viewtickets.menuitems;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanretec.tmadmin.R;
import com.lanretec.tmadmin.utils.CheckSaveLog;
import com.lanretec.tmadmin.utils.SharedPreferencesData;
import com.lanretec.tmadmin.verticle.viewtickets.tabs.ViewTicketsPOJO;

import java.util.ArrayList;

public class ViewHisotryActivity extends AppCompatActivity {

    /**
     * Holds the deserialized history list; it is only read inside onCreate.
     */
    private ArrayList<ViewTicketsPOJO> arrayList;

    private ScrollView scrollView;
    private LinearLayout historyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_hisotry);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        scrollView = (ScrollView) findViewById(R.id.historyScrollView);
        historyLayout = (LinearLayout) findViewById(R.id.historyLayout);

        // The runnable is posted before the loop below but fires about a second after onCreate
        // returns, so the scroll happens once the appended bubbles have been measured and the
        // bottom reflects the full list.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        }, 1000);

        // Compared case-insensitively with each entry's author to choose the bubble layout; a null
        // here, or a null extra or author below, throws inside the try and leaves the history
        // partly or wholly empty.
        String userId = SharedPreferencesData.getSharedPrefStringValue(ViewHisotryActivity.this, "userId");

        try {
            arrayList = (ArrayList<ViewTicketsPOJO>) getIntent().getExtras().getSerializable("arrayList");

            // Reverse order: with entries [A, B, C] the layout shows C, B, A from top to bottom,
            // so the first list entry sits at the bottom where the delayed scroll lands.
            for (int i = arrayList.size() - 1; i >= 0; i--) {
                ViewTicketsPOJO pack = arrayList.get(i);

                // Entries without a comment produce no bubble.
                if (pack.getComment() != null) {
                    if (!userId.toLowerCase().equals(pack.getNameOfComment().toLowerCase())) {

                        // Inflated with no parent, so the XML root's layout params are dropped and
                        // addView applies the LinearLayout's defaults.
                        View view = getLayoutInflater().inflate(R.layout.custom_message_user, null);

                        TextView textView = (TextView) view.findViewById(R.id.customMessageUserTextView);
                        TextView userIdTV = (TextView) view.findViewById(R.id.customUserIdTextView);
                        TextView commentDateTV = (TextView) view.findViewById(R.id.customUserDateModified);
                        TextView customUserStateTV = (TextView) view.findViewById(R.id.customUserState);

                        userIdTV.setText(pack.getNameOfComment());
                        textView.setText(pack.getComment());
                        commentDateTV.setText(pack.getCommentDate());
                        customUserStateTV.setText(pack.getState());

                        historyLayout.addView(view);

                    } else {
                        View view = getLayoutInflater().inflate(R.layout.custom_message_admin, null);

                        TextView textView = (TextView) view.findViewById(R.id.customMessageAdminTextView);
                        TextView userIdTV = (TextView) view.findViewById(R.id.customAgentIdTextView);
                        TextView commentDateTV = (TextView) view.findViewById(R.id.customAdminDateModified);
                        TextView customAdminStateTV = (TextView) view.findViewById(R.id.customAdminState);

                        commentDateTV.setText(pack.getCommentDate());
                        userIdTV.setText(pack.getNameOfComment());
                        textView.setText(pack.getComment());
                        customAdminStateTV.setText(pack.getState());

                        historyLayout.addView(view);
                    }
                }
            }
        } catch (Exception e) {
            // A failure stops the loop at that entry; bubbles added before it stay on screen, and
            // the trace is handed to CheckSaveLog.
            e.printStackTrace();
            String trace = Log.getStackTraceString(e);
            CheckSaveLog.checkToWriteFile(ViewHisotryActivity.this, trace);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Does not call super; back only finishes this activity.
        finish();
    }
}
