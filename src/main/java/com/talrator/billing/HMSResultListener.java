/*
 * Joins task success and failure listeners so one object serves both.
 */
package com.talrator.billing;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;

public interface HMSResultListener<T> extends OnSuccessListener<T>, OnFailureListener {
}
