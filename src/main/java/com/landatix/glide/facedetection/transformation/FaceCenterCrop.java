/*
 * Center-crops a bitmap to the requested size, shifting the crop window toward the faces found by
 * the shared Play services detector. When the detector is not operational or finds no face, it
 * falls back to Glide's plain center crop. Otherwise it averages the face centres, scales the
 * source to cover the target, clamps the window inside the scaled image, and draws through a
 * matrix into a pooled bitmap. The transformation has no state, so every instance is equal and
 * shares one cache key.
 */
package com.landatix.glide.facedetection.transformation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.SparseArray;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.landatix.glide.facedetection.transformation.detector.FaceDetectorHolder;

import java.security.MessageDigest;

/**
 * Scales the image to fill the target like a center crop, but centres the crop on the detected
 * faces; with no detector or no face it is a plain center crop. FaceDetectorHolder must be
 * initialized first.
 */
public class FaceCenterCrop extends BitmapTransformation {

    /**
     * Glide's cache keys are built from this text, so changing it invalidates earlier cached
     * results of this transformation.
     */
    private static final String ID = "com.landatix.glide.facedetection.transformation.FaceCenterCrop";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        FaceDetector detector = FaceDetectorHolder.getDetector();
        // A detector that is not operational cannot detect, so the crop falls back to the plain
        // center crop.
        if (!detector.isOperational()) {
            return TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        }
        SparseArray<Face> faces = detector.detect(new Frame.Builder().setBitmap(toTransform).build());
        if (faces.size() == 0) {
            return TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        }

        // The crop is centred on the mean of the face centres, kept inside the scaled image.
        float centerX = 0;
        float centerY = 0;
        // Each face position is the top-left corner of its box, so adding half the width and
        // height gives the face centre in source pixels.
        for (int i = 0; i < faces.size(); i++) {
            Face face = faces.valueAt(i);
            PointF position = face.getPosition();
            centerX += position.x + face.getWidth() / 2;
            centerY += position.y + face.getHeight() / 2;
        }
        centerX /= faces.size();
        centerY /= faces.size();

        // The larger ratio makes the scaled image cover both target sides, so at most one side
        // overflows.
        float scale = Math.max((float) outWidth / toTransform.getWidth(), (float) outHeight / toTransform.getHeight());
        // The window's left edge is kept between 0 and the overflow. For example, source 1000x500
        // and target 200x200 give scale 0.4 and a 400x200 scaled image. A face centre at x 800
        // gives 800*0.4-100=220, which is clamped to 400-200=200.
        float left = clamp(centerX * scale - outWidth / 2f, toTransform.getWidth() * scale - outWidth);
        float top = clamp(centerY * scale - outHeight / 2f, toTransform.getHeight() * scale - outHeight);

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // postTranslate applies after the scale, so left and top are in scaled output pixels.
        matrix.postTranslate(-left, -top);

        // getConfig can return null for bitmaps in a non-public format, hence the ARGB_8888
        // default.
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = pool.get(outWidth, outHeight, config);
        TransformationUtils.setAlpha(toTransform, result);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(toTransform, matrix, new Paint(TransformationUtils.PAINT_FLAGS));
        // Detaches the canvas from the result before it is handed back to Glide.
        canvas.setBitmap(null);
        return result;
    }

    private static float clamp(float value, float max) {
        return Math.max(0, Math.min(value, max));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FaceCenterCrop;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}
