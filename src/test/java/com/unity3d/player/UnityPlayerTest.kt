/*
 * Robolectric tests of soft input routing, of video playback through the engine's blocking call,
 * and of the camera's image listener. runUntil drives the UI looper while another thread waits.
 * startCamera registers a fake camera and returns the listener set on its reader, and frame hands
 * that listener a mocked image with known bytes and strides. The video tests call playVideo from a
 * separate thread, as the engine does, and runToEnd expects every outcome to leave no player, a
 * dismissed dialog and exactly one finished callback.
 */
package com.unity3d.player

import android.content.Context
import android.hardware.camera2.CameraManager
import android.media.Image
import android.media.ImageReader
import android.net.Uri
import android.os.Looper
import android.text.InputType
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import java.nio.ByteBuffer
import java.time.Duration
import kotlin.concurrent.thread
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.*
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers

// Runs the UI thread until the condition holds, for 10 s at most.
fun runUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    // idleFor moves the paused looper's clock 10 ms a step, so delayed work such as video
    // completion runs. The 10 s limit is real time, and on timeout it returns without failing.
    while (!condition() && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
}

// Gives the listener on the reader of a camera added to Robolectric's camera manager.
fun startCamera(context: Context, wrapper: Camera2Wrapper): ImageReader.OnImageAvailableListener {
    shadowOf(context.getSystemService(CameraManager::class.java)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
    wrapper.startCamera("0", 4, 2)
    // Runs the session's handler looper so that onOpened and onConfigured happen before returning.
    shadowOf(wrapper.session.handler.looper).idle()
    // This private field of the ImageReader holds the listener that Camera2Session registered.
    return ReflectionHelpers.getField(wrapper.session.reader, "mListener")
}

// Plays the camera's part: an image whose plane i holds {i, 7}, row stride 4 - i, pixel stride 2.
fun frame(listener: ImageReader.OnImageAvailableListener, format: Int): Image {
    val image = mock(Image::class.java)
    val planes = Array(3) { i ->
        mock(Image.Plane::class.java).also {
            `when`(it.buffer).thenReturn(ByteBuffer.wrap(byteArrayOf(i.toByte(), 7)))
            // Strides 4, 3 and 2 for planes 0, 1 and 2, so the wrapper's uvRowStride of 3 comes
            // from the U plane.
            `when`(it.rowStride).thenReturn(4 - i)
            `when`(it.pixelStride).thenReturn(2)
        }
    }
    `when`(image.format).thenReturn(format)
    `when`(image.planes).thenReturn(planes)
    val reader = mock(ImageReader::class.java)
    `when`(reader.acquireNextImage()).thenReturn(image)
    // Called directly on the test thread rather than on the camera handler.
    listener.onImageAvailable(reader)
    return image
}

@RunWith(RobolectricTestRunner::class)
class UnityPlayerTest {
    private val activity = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()
    private val player = activity.get().mUnityPlayer
    private val helper = player.videoPlaybackHelper
    private val wrapper = Camera2Wrapper(activity.get())
    /**
     * Volatile because it is written on the engine thread and read on the test thread.
     */
    @Volatile private var result = false
    @Volatile private var finished = 0

    private fun open(mode: Int): SoftInput {
        SoftInputProvider.setInputMode(mode)
        player.showSoftInput("text", InputType.TYPE_CLASS_TEXT, false, false, false, false, "hint", 0, false, false)
        return player.mSoftInput
    }

    @Test
    fun typedTextAndDoneReachThePlayerAndCloseTheInput() {
        // Mode 0 is not 2, so this opens the native input.
        val input = open(0)
        assertEquals(1, player.softInputStatus)
        input.editText.append(" typed")
        assertEquals("text typed", player.softInputText)
        input.editText.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(2, player.softInputStatus)
        assertNull(player.mSoftInput)
        // The native field has been removed from the player.
        assertEquals(0, player.childCount)
    }

    @Test
    fun modeTwoOpensTheFallbackDialogAndOpeningAgainClosesIt() {
        val fallback = open(2)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(fallback is FallbackSoftInput && dialog.isShowing)
        assertEquals("text hint", "${fallback.editText.text} ${fallback.editText.hint}")
        // This opens while the fallback is open, and the test expects its dialog dismissed and a
        // native field in the player.
        val input = open(3)
        assertTrue(input is NativeSoftInput)
        assertSame(player, input.editText.parent)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun backEndsAsCanceled() {
        open(2)
        // Lays the dialog out, so that the key reaches the focused field.
        shadowOf(Looper.getMainLooper()).idle()
        // Back's release reaches onKey and closes the input as canceled, status 3.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertEquals(3, player.softInputStatus)
        assertNull(player.mSoftInput)
    }

    // The engine's thread: play() blocks it while the test runs the UI thread.
    private fun play(source: ShadowMediaPlayer.MediaInfo): Thread {
        val url = "file:///video.mp4"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity.get(), Uri.parse(url)), source)
        // Control mode 3, aspect fit, no close on touch and no end position.
        return thread { result = player.playVideo(url, 0, 3, 1, false, 0, 0) { finished++ } }
    }

    private fun runToEnd(engine: Thread): Boolean {
        runUntil { !engine.isAlive }
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(VideoPlaybackHelper.getVideoPlayer(helper))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Exactly one onVideoFinished for each outcome, including failure and interruption.
        assertEquals(1, finished)
        return result
    }

    @Test
    fun videoPlaysToItsEndAndIsReleased() {
        assertTrue(runToEnd(play(ShadowMediaPlayer.MediaInfo(1000, 0))))
    }

    @Test
    fun failingVideoGivesFalseAndIsCleanedUp() {
        val source = ShadowMediaPlayer.MediaInfo(1000, 0)
        // An error at 200 ms with what 1 and extra 0 reaches onError, which ends the video with
        // state 2.
        source.scheduleErrorAtOffset(200, 1, 0)
        assertFalse(runToEnd(play(source)))
    }

    @Test
    fun interruptedWaitReturnsFalseAndIsCleanedUp() {
        // Preset to true so that only a false from play() passes; a preparation delay of -1 never
        // completes, so only the interrupt ends the wait.
        result = true
        assertFalse(runToEnd(play(ShadowMediaPlayer.MediaInfo(1000, -1)).apply { interrupt() }))
    }

    @Test
    fun pauseWhilePreparingCancelsTheVideo() {
        val engine = play(ShadowMediaPlayer.MediaInfo(1000, -1))
        // The player exists once PlayVideoTask has run, and with delay -1 it is still preparing.
        runUntil { VideoPlaybackHelper.getVideoPlayer(helper) != null }
        activity.pause()
        // A cancellation while preparing is expected to return true.
        assertTrue(runToEnd(engine))
    }

    @Test
    fun pauseAndResumePauseAndRestartAPlayingVideo() {
        val engine = play(ShadowMediaPlayer.MediaInfo(1000, 0))
        // Set by the report(1, false) from onPrepared.
        runUntil { VideoPlaybackHelper.isStarted(helper) }
        val videoPlayer = VideoPlaybackHelper.getVideoPlayer(helper)
        activity.pause()
        assertFalse(videoPlayer.isPlaying)
        activity.resume()
        assertTrue(videoPlayer.isPlaying)
        runToEnd(engine)
    }

    @Test
    fun startedCameraHandsAYuvImageToTheWrappersFrame() {
        frame(startCamera(activity.get(), wrapper), 35)
        assertNotNull(wrapper.session.captureSession)
        // Bytes {i, 7} for planes 0 to 2 and strides 4, 3 and 2 come from frame().
        assertEquals("[0, 7] [1, 7] [2, 7] 4 3 2", "${wrapper.y.toList()} ${wrapper.u.toList()} ${wrapper.v.toList()} ${wrapper.yRowStride} ${wrapper.uvRowStride} ${wrapper.uvPixelStride}")
    }

    @Test
    fun previousImageIsClosedAndTheNewestKept() {
        val listener = startCamera(activity.get(), wrapper)
        val previous = frame(listener, 35)
        val newest = frame(listener, 35)
        // The previous image is closed when the next one arrives, and the newest stays open as the
        // current one.
        verify(previous).close()
        verify(newest, never()).close()
        assertSame(newest, Camera2Session.currentImage(wrapper.session))
    }

    @Test
    fun wrongFormatIsLoggedNotHandedOnAndKept() {
        // 256 is ImageFormat.JPEG, unlike the reader's YUV_420_888.
        val image = frame(startCamera(activity.get(), wrapper), 256)
        assertNull(wrapper.y)
        assertEquals("Camera2: Wrong image format.", ShadowLog.getLogsForTag("Unity")[0].msg)
        assertSame(image, Camera2Session.currentImage(wrapper.session))
    }

    @Test
    fun frameIsSkippedWhileTheImageLockIsHeld() {
        val listener = startCamera(activity.get(), wrapper)
        val reader = mock(ImageReader::class.java)
        // The lock is held on the test thread, so the listener skips the frame without acquiring
        // an image.
        Camera2Session.imageLock().acquireUninterruptibly()
        listener.onImageAvailable(reader)
        Camera2Session.imageLock().release()
        verify(reader, never()).acquireNextImage()
    }
}
