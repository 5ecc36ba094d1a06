/*
 * Lets Navigator mark any activity as needing a refresh without knowing its class.
 */
package com.quavovik.momtoday.core;

public interface Refreshable {
    void markDirty();
}
