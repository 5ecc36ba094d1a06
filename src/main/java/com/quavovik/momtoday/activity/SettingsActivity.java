/*
 * Shows the push notification settings after syncing them from the server, and uploads them when
 * the screen is left. onCreate loads the local PushSettings and calls ApiClient.readConfig. The
 * reply overwrites the four receive flags, which are then saved, and only after that is
 * SettingsFragment shown. Leaving by back or by the toolbar home button reloads the stored
 * settings and sends them with updateConfig.
 */
package com.quavovik.momtoday.activity;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;

import com.quavovik.momtoday.R;
import com.quavovik.momtoday.core.Navigator;
import com.quavovik.momtoday.core.PushSettings;
import com.quavovik.momtoday.core.ToolbarActivity;
import com.quavovik.momtoday.push.ApiClient;
import com.quavovik.momtoday.push.ApiRequest;
import com.quavovik.momtoday.push.ApiResponse;

public class SettingsActivity extends ToolbarActivity {

    /**
     * Preference screen built from R.xml.settings; it is added only from the readConfig success
     * callback.
     */
    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings);
        }
    }

    @Override
    public void onBackPressed() {
        // The settings are reloaded from storage rather than reusing the onCreate copy, so the
        // values stored since then are the ones sent.
        ApiClient.create(this).updateConfig(null, Navigator.loadPushSettings());

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        final PushSettings pushSettings = Navigator.loadPushSettings();

        Log.d("m2app", "Logcal Config >> pushRcvMemo:" + pushSettings.pushRcvMemo + ", pushRcvBuddy:" + pushSettings.pushRcvBuddy
                + ", pushRcvComment:" + pushSettings.pushRcvComment + ", pushRcvNoti:" + pushSettings.pushRcvNoti
                + ", pushSound:" + pushSettings.pushSound
        );

        ApiClient.create(this).readConfig(new ApiRequest.ErrorHandler() {
            @Override
            public void onSuccess(Context context, ApiRequest request, ApiResponse response) {
                // Each flag falls back to true when the response lacks it; pushSound is not read
                // from the response and keeps its local value.
                pushSettings.pushRcvMemo = response.getBoolean("pushRcvMemo", true);
                pushSettings.pushRcvBuddy = response.getBoolean("pushRcvBuddy", true);
                pushSettings.pushRcvComment = response.getBoolean("pushRcvComment", true);
                pushSettings.pushRcvNoti = response.getBoolean("pushRcvNoti", true);
                pushSettings.save();

                Log.d("m2app", "Server Config >> pushRcvMemo:" + pushSettings.pushRcvMemo + ", pushRcvBuddy:" + pushSettings.pushRcvBuddy
                        + ", pushRcvComment:" + pushSettings.pushRcvComment + ", pushRcvNoti:" + pushSettings.pushRcvNoti
                        + ", pushSound:" + pushSettings.pushSound
                );

                // commitAllowingStateLoss keeps the transaction from throwing if the reply arrives
                // after the activity has saved its state; without a successful reply the fragment
                // is never shown.
                getFragmentManager().beginTransaction()
                        .replace(android.R.id.content, new SettingsFragment())
                        .commitAllowingStateLoss();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;

        int itemId = item.getItemId();
        // The toolbar home arrow goes through onBackPressed, so leaving that way also uploads the
        // config.
        if (itemId == android.R.id.home) {
            onBackPressed();

            processed = true;
        } else {
            processed = super.onOptionsItemSelected(item);
        }

        return processed;
    }

}
