package com.android.soundrecorder.voicetext.service;

import com.android.soundrecorder.util.Log;

/**
 * VT ReSampler class
 */
public class VTResampler {
    static {
        // Loaded once when the class is first initialized; every native method below depends on
        // this library.
        System.loadLibrary("VTResampler_jni");
    }

    public VTResampler() {
        Log.i("libVTResampler_jni", "VTResampler");
    }
    public void initVtResampler() {
        initAudioResampler();
    }

    public void vtResample(byte[] inByte, byte[] outByte, int inLen) {
        // The native resample runs only when inLen is positive and at most inByte.length; any
        // other call does nothing.
        if (inLen > 0 && inLen <= inByte.length) {
            resample(inByte, outByte, inLen);
        }

    }

    public void stopVtResampler() {
        stopAudioResampler();
    }

    private native void initAudioResampler();
    private native int resample(byte[] inByte, byte[] outByte, int inLen);
    private native void stopAudioResampler();
}
