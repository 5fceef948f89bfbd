/*
 * Opens a camera by id and, once it is open, builds a capture session whose only output is a
 * YUV_420_888 ImageReader, then starts a repeating preview request on it. All camera and reader
 * callbacks run on a private HandlerThread, and frames reach Camera2ImageListener there. The
 * static accessors expose the wrapper, the current image and the lock within the package. The
 * static semaphore guards currentImage between that thread and close(). close() tears down in
 * order: the image, the capture session, the device, the reader, then the thread.
 */
package com.unity3d.player;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.Arrays;
import java.util.concurrent.Semaphore;

/**
 * An open camera that captures into a YUV ImageReader; its listener runs on a background thread.
 */
final class Camera2Session extends CameraDevice.StateCallback {
    private static final Semaphore imageLock = new Semaphore(1);

    private final Camera2Wrapper wrapper;
    private final HandlerThread thread = new HandlerThread("Camera2");
    final Handler handler;
    final ImageReader reader;
    CameraDevice device;
    CameraCaptureSession captureSession;
    private Image currentImage;

    Camera2Session(Context context, Camera2Wrapper wrapper, String id, int width, int height) throws CameraAccessException {
        this.wrapper = wrapper;
        // start() has to come first, because getLooper() returns null for a thread that has not
        // started and the Handler could not be built.
        thread.start();
        handler = new Handler(thread.getLooper());
        // With maxImages 2, the current image can stay open while one more is acquired; holding
        // more at once makes acquireNextImage throw.
        reader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 2);
        // The listener is registered before openCamera, so no frame can arrive without it.
        reader.setOnImageAvailableListener(new Camera2ImageListener(this), handler);
        context.getSystemService(CameraManager.class).openCamera(id, this, handler);
    }

    static Semaphore imageLock() {
        return imageLock;
    }

    static Camera2Wrapper frameConsumer(Camera2Session session) {
        return session.wrapper;
    }

    static Image currentImage(Camera2Session session) {
        return session.currentImage;
    }

    static void setCurrentImage(Camera2Session session, Image image) {
        session.currentImage = image;
    }

    @Override
    public void onOpened(final CameraDevice camera) {
        // The device is stored before the capture session exists, so close() can close it even if
        // configuration never completes.
        device = camera;
        try {
            camera.createCaptureSession(Arrays.asList(reader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    captureSession = session;
                    try {
                        CaptureRequest.Builder request = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                        request.addTarget(reader.getSurface());
                        // No capture callback is given, so per-frame metadata is ignored and
                        // frames arrive only through the reader's listener.
                        session.setRepeatingRequest(request.build(), null, handler);
                    } catch (CameraAccessException exception) {
                        UnityLogger.Log(Log.ERROR, "Camera2: " + exception);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    UnityLogger.Log(Log.ERROR, "Camera2: Capture session configuration failed.");
                }
            }, handler);
        } catch (CameraAccessException exception) {
            UnityLogger.Log(Log.ERROR, "Camera2: " + exception);
        }
    }

    @Override
    public void onDisconnected(CameraDevice camera) {
        // The device field keeps the reference, and close() later closes it again, which
        // CameraDevice allows.
        camera.close();
    }

    @Override
    public void onError(CameraDevice camera, int error) {
        UnityLogger.Log(Log.ERROR, "Camera2: Camera error " + error);
        camera.close();
    }

    void close() {
        // It waits even through interrupts, so the image is not closed while the listener or the
        // engine holds the lock.
        imageLock.acquireUninterruptibly();
        if (currentImage != null) {
            currentImage.close();
            currentImage = null;
        }
        imageLock.release();
        // Either field is null if the camera or its session never opened; the reader and the
        // thread exist from construction.
        if (captureSession != null) {
            captureSession.close();
        }
        if (device != null) {
            device.close();
        }
        reader.close();
        // Messages already queued still run, then the looper stops, and callbacks that arrive
        // later are dropped.
        thread.quitSafely();
    }
}
