/*
 * Callback for passing an activity's request code, result code and data on to a listener.
 */
package com.talrator.billing;

import android.content.Intent;

public interface ActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
