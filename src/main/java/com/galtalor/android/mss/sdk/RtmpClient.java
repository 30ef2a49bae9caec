/*
 * Loads the native rtmp-jni library on first use of the class and exposes its stream calls, each
 * returning an int.
 */
package com.galtalor.android.mss.sdk;

class RtmpClient {

    static {
        System.loadLibrary("rtmp-jni");
    }

    public native int open(String url);
    public native int read(byte[] buffer, int offset, int length);
    public native int pause(int pause);
    public native int close();
    public native int isConnected();
    public native int isTimedout();

}
