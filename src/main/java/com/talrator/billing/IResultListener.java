/*
 * Callback shape for an activity result: request code, result code, data.
 */
package com.talrator.billing;

import android.content.Intent;

public interface IResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
