/*
 * Base activity that records through markDirty that its content needs refreshing.
 */
package com.quavovik.momtoday.core;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity implements Refreshable {

    protected boolean refreshNeeded;

    @Override
    public void markDirty() {
        refreshNeeded = true;
    }
}
