/*
 * Holds one process-wide face detector and the application context it is built from. initialize
 * must run first; getDetector then creates the detector lazily on first use, and release frees it
 * and clears the context, so initialize is needed again after a release.
 */
package com.landatix.glide.facedetection.transformation.detector;

import android.content.Context;

import com.google.android.gms.vision.face.FaceDetector;

public class FaceDetectorHolder {

    private static volatile FaceDetector detector;

    private static Context context;

    public static Context getContext() {
        if (context == null) {
            throw new RuntimeException("Initialize GlideFaceDetector by calling GlideFaceDetector.initialize(context).");
        }
        return context;
    }

    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        // Keeping the application context rather than the one passed in keeps a shorter-lived
        // context out of this static field.
        FaceDetectorHolder.context = context.getApplicationContext();
    }

    private static void ensureDetector() {
        if (detector == null) {
            synchronized (FaceDetectorHolder.class) {
                if (detector == null) {
                    detector = new FaceDetector.Builder(getContext()).setTrackingEnabled(false).build();
                }
            }
        }
    }

    public static FaceDetector getDetector() {
        ensureDetector();
        return detector;
    }

    public static void release() {
        if (detector != null) {
            detector.release();
            detector = null;
        }
        context = null;
    }
}
