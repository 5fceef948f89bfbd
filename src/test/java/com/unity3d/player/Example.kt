/*
 * Drives each part once inside a Robolectric activity and prints the results. It covers both soft
 * input modes typed into and confirmed, a 1000 ms video played on an engine thread, one camera
 * frame, a pause and resume, two rounds of age signal calls, and the countdown through a stop and
 * a start. It reuses the tests' helpers runUntil, startCamera, frame, Recorder, FrameClock and
 * Owner.
 */
package com.unity3d.player

import android.net.Uri
import android.os.Looper
import android.text.InputType
import android.view.inputmethod.EditorInfo
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.Lifecycle.Event.ON_START
import androidx.lifecycle.Lifecycle.Event.ON_STOP
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.rewardedcountdowntimer.*
import com.solvovex.agesignal.Recorder
import com.solvovex.agesignal.SkyStoreAgeSignalBridge.*
import kotlin.concurrent.thread
import kotlinx.coroutines.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

// The start: runs the program as its hosts do, here under Robolectric, and prints each result.
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()
        val player = activity.get().mUnityPlayer
        println("started, player shown: ${player.isShown}")

        // The engine's soft inputs, video and camera.
        for (mode in intArrayOf(2, 1)) {
            SoftInputProvider.setInputMode(mode)
            player.showSoftInput("Name", InputType.TYPE_CLASS_TEXT, false, false, false, false, "Your name", 0, false, false)
            val input = player.mSoftInput
            input.editText.append(" typed")
            // Done closes the input with status 2, so the next round opens on a player with no
            // input.
            input.editText.onEditorAction(EditorInfo.IME_ACTION_DONE)
            println("${input.javaClass.simpleName}: '${player.softInputText}', status ${player.softInputStatus}")
        }
        val url = "file:///intro.mp4"
        // MediaInfo(1000, 0) describes a video 1000 ms long that is prepared without delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity.get(), Uri.parse(url)), ShadowMediaPlayer.MediaInfo(1000, 0))
        var told = false
        var played = false
        // playVideo blocks until the video ends, so it runs on its own thread while this one
        // drives the UI looper.
        val engine = thread { played = player.playVideo(url, 0, 3, 1, false, 0, 0) { told = true } }
        runUntil { !engine.isAlive }
        shadowOf(Looper.getMainLooper()).idle()
        println("video played: $played, callback told: $told")
        val wrapper = Camera2Wrapper(activity.get())
        // 35 is ImageFormat.YUV_420_888, the reader's format, and the frame holds bytes {0, 7},
        // {1, 7} and {2, 7} with strides 4, 3 and 2.
        frame(startCamera(activity.get(), wrapper), 35)
        println("camera frame: ${wrapper.y.toList()} ${wrapper.u.toList()} ${wrapper.v.toList()} ${wrapper.yRowStride} ${wrapper.uvRowStride} ${wrapper.uvPixelStride}")
        wrapper.stopCamera()
        activity.pause().resume()
        println("paused and resumed")

        // The bridge's caller: the real manager, then the seeded fake.
        val calls = Recorder()
        repeat(2) {
            requestAgeSignalsAccess(activity.get(), calls)
            checkAgeSignals(activity.get(), calls)
            shadowOf(Looper.getMainLooper()).idle()
            // Seeds set after the first round's calls can only affect the second round.
            debugSetNextAccessResult(1)
            debugSetNextSignalsResult(16, 17, 1, 0, "install-1")
        }
        println("age signals: $calls")

        // The ad renderer's countdown, on a lifecycle that stops and starts.
        runBlocking(FrameClock) {
            val animatable = Animatable(ProgressStateInitializer().value)
            val visible = mutableStateOf(true)
            val observer = RewardedCountDownTimerObserver(this, animatable, visible)
            // With a 1000 ms tween, the stop comes at about 300 ms and the start at about 600.
            launch { animatable.animateTo(0f, tween(1000)) }
            for (event in listOf(ON_STOP, ON_START)) {
                delay(300)
                observer.onStateChanged(Owner, event)
                println("$event: timer visible ${visible.value}, progress ${animatable.value}")
            }
        }
    }
}
