package com.quavovik.momtoday.core;

/**
 * Screens whose action bar comes from their theme instead of a toolbar in the layout.
 */
public class ToolbarActivity extends BaseActivity {
}
