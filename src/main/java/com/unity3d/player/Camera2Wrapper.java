/*
 * Starts and stops one Camera2Session for the engine and keeps copies of the newest frame's Y, U
 * and V planes with their strides, written by onFrame. stopCamera does nothing when no session is
 * open.
 */
package com.unity3d.player;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;

import java.nio.ByteBuffer;

/**
 * The engine's camera. The engine reads the newest frame while it holds Camera2Session.imageLock().
 */
public final class Camera2Wrapper {
    private final Context context;
    Camera2Session session;
    // Copies: the image is closed when the next one arrives.
    byte[] y;
    byte[] u;
    byte[] v;
    int yRowStride;
    int uvRowStride;
    int uvPixelStride;

    public Camera2Wrapper(Context context) {
        this.context = context;
    }

    public void startCamera(String id, int width, int height) throws CameraAccessException {
        session = new Camera2Session(context, this, id, width, height);
    }

    public void stopCamera() {
        if (session != null) {
            session.close();
            session = null;
        }
    }

    /**
     * A pixel's luma sits at row*yRowStride + col and its chroma at (row/2)*uvRowStride +
     * (col/2)*uvPixelStride. With strides 4, 3 and 2, pixel row 1, column 2 reads y[6] and u[2].
     */
    void onFrame(ByteBuffer y, ByteBuffer u, ByteBuffer v, int yRowStride, int uvRowStride, int uvPixelStride) {
        this.y = copy(y);
        this.u = copy(u);
        this.v = copy(v);
        this.yRowStride = yRowStride;
        this.uvRowStride = uvRowStride;
        this.uvPixelStride = uvPixelStride;
    }

    private static byte[] copy(ByteBuffer plane) {
        byte[] bytes = new byte[plane.remaining()];
        // duplicate() reads from the plane's current position without moving it, so a buffer {0,
        // 7} at position 0 gives [0, 7].
        plane.duplicate().get(bytes);
        return bytes;
    }
}
