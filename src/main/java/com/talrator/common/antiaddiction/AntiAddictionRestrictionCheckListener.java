/*
 * Told by the anti-addiction manager whenever guest mode or user data is set.
 */
package com.talrator.common.antiaddiction;

public interface AntiAddictionRestrictionCheckListener {
    void onCheckCompleted();
}
