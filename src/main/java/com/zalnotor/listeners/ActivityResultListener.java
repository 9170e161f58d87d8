package com.zalnotor.listeners;

import android.content.Intent;

/**
 * Receives the result of an activity started through DictionaryActivity.launchGeneralActivityResult.
 */
public interface ActivityResultListener {

    /**
     * Gets the result code and intent that the started activity returned.
     */
    void onActivityResult(int resultCode, Intent data);
}
