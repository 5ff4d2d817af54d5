/*
 * Single-method callback run when a check completes, with no arguments or result.
 */
package com.talrator.common.antiaddiction;

public interface IDCheckDialogCallback {
    void onCheckCompleted();
}
