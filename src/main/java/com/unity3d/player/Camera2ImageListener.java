/*
 * Consumes camera frames from an ImageReader. Each YUV_420_888 image with three planes is passed
 * to the session's frame consumer. The newest image stays open as the session's current image, and
 * the one before it is closed.
 */
package com.unity3d.player;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.util.Log;

final class Camera2ImageListener implements ImageReader.OnImageAvailableListener {
    final Camera2Session session;

    Camera2ImageListener(Camera2Session camera2Session) {
        session = camera2Session;
    }

    @Override
    public final void onImageAvailable(ImageReader reader) {
        // If the lock is already held, the callback returns without acquiring an image, so no
        // frame is read on this call.
        if (Camera2Session.imageLock().tryAcquire()) {
            Image image = reader.acquireNextImage();
            if (image != null) {
                Image.Plane planes[] = image.getPlanes();
                if (image.getFormat() == ImageFormat.YUV_420_888 && planes != null &&
                    planes.length == 3) {
                    Camera2Session.frameConsumer(session).onFrame(planes[0].getBuffer(),
                        planes[1].getBuffer(), planes[2].getBuffer(), planes[0].getRowStride(),
                        planes[1].getRowStride(), planes[1].getPixelStride());
                } else {
                    UnityLogger.Log(Log.ERROR, "Camera2: Wrong image format.");
                }
                // An image of the wrong format still replaces the current one and closes the
                // previous one.
                Image previous = Camera2Session.currentImage(session);
                if (previous != null) {
                    previous.close();
                }
                Camera2Session.setCurrentImage(session, image);
            }
            Camera2Session.imageLock().release();
        }
    }
}
