// Stand-in for Huawei's SDK (HMF tasks): only what this project calls.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
