/*
 * Holds the push options stored in the default shared preferences of Navigator's context. load
 * reads the options into the public fields and save writes them back, so Navigator.init must run
 * before either is called.
 */
package com.quavovik.momtoday.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PushSettings {

    public boolean pushRcvMemo;
    public boolean pushRcvBuddy;
    public boolean pushRcvComment;
    public boolean pushRcvNoti;
    public String pushSound;

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(Navigator.getContext());
    }

    public void load() {
        SharedPreferences preferences = getPreferences();

        // A missing receive flag defaults to on, and a missing sound defaults to the empty string.
        pushRcvMemo = preferences.getBoolean("pushRcvMemo", true);
        pushRcvBuddy = preferences.getBoolean("pushRcvBuddy", true);
        pushRcvComment = preferences.getBoolean("pushRcvComment", true);
        pushRcvNoti = preferences.getBoolean("pushRcvNoti", true);
        pushSound = preferences.getString("pushSound", "");
    }

    public void save() {
        SharedPreferences.Editor edit = getPreferences().edit();

        edit.putBoolean("pushRcvMemo", pushRcvMemo);
        edit.putBoolean("pushRcvBuddy", pushRcvBuddy);
        edit.putBoolean("pushRcvComment", pushRcvComment);
        edit.putBoolean("pushRcvNoti", pushRcvNoti);
        edit.putString("pushSound", pushSound);

        // commit writes before returning, so a load that follows sees the new values.
        edit.commit();
    }

}
