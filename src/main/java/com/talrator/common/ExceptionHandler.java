package com.talrator.common;

public class ExceptionHandler {
    /**
     * Logs an exception caught in className.method; report says whether it was unexpected.
     */
    public static void HandleException(String className, String method, Exception e, boolean report) {
        Log.e("MySDK_Common", (report ? "Unexpected exception in " : "Exception in ") + className + "." + method + ": " + android.util.Log.getStackTraceString(e));
    }
}
