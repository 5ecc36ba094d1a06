/*
 * Caches the installed app's version code, read lazily through a static Context that setContext
 * must supply first.
 */
package com.quavovik.momtoday;

import android.annotation.SuppressLint;
import android.content.Context;

public class AppInfo {

    private static int versionCode = 0;
    private static Context context;

    public static int getVersionCode() {
        // Below 1 means not loaded yet; any failure, including a null context, caches 1, so the
        // lookup never repeats.
        if (versionCode < 1) {
            try {
                versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch(Exception e) {
                e.printStackTrace();
                versionCode = 1;
            }
        }
        return versionCode;
    }


    @SuppressLint("NewApi")
    public static void setContext(Context context) {
        AppInfo.context = context;
    }

}
