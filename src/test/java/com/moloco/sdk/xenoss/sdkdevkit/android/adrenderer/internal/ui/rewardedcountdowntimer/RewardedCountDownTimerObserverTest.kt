/*
 * Runs a real 2000 ms animation on a 16 ms coroutine frame clock. On ON_STOP it expects the
 * observer to hide the timer and halt the animation partway, holding its value. On ON_START it
 * expects the timer shown again, unless the progress is already 0.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.rewardedcountdowntimer

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MonotonicFrameClock
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.Lifecycle.Event.ON_START
import androidx.lifecycle.Lifecycle.Event.ON_STOP
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.*
import org.junit.Assert.*
import org.junit.Test

// The frames that the ad renderer's UI would give an animation.
internal object FrameClock : MonotonicFrameClock {
    override suspend fun <R> withFrameNanos(onFrame: (Long) -> R): R {
        // About 60 frames a second, and the real nanosecond time lets the animation measure
        // elapsed time.
        delay(16)
        return onFrame(System.nanoTime())
    }
}

// The lifecycle that the observer is registered on; the observer does not read it.
internal object Owner : LifecycleOwner {
    /**
     * Throws if read, so the test fails should the observer read the lifecycle.
     */
    override val lifecycle get() = error("not read")
}

class RewardedCountDownTimerObserverTest {
    @Test
    fun stopHidesAndCutsTheCountdownAndStartShowsItUnlessAtZero() = runBlocking(FrameClock) {
        val progress = ProgressStateInitializer()
        assertEquals(1f, progress.value)
        val animatable = Animatable(progress.value)
        val visible = mutableStateOf(true)
        val observer = RewardedCountDownTimerObserver(this, animatable, visible)
        launch { animatable.animateTo(0f, tween(2000)) }
        // 300 ms into the tween the value sits between 1 and 0, and the 100 ms after ON_STOP lets
        // the halt take effect.
        delay(300)
        observer.onStateChanged(Owner, ON_STOP)
        delay(100)
        val cutAt = animatable.value
        assertFalse(visible.value || animatable.isRunning)
        assertTrue(cutAt > 0f && cutAt < 1f)
        delay(100)
        assertEquals(cutAt, animatable.value)
        observer.onStateChanged(Owner, ON_START)
        assertTrue(visible.value)
        observer.onStateChanged(Owner, ON_STOP)
        // Jumps the progress to 0, as if the countdown had finished.
        animatable.snapTo(0f)
        observer.onStateChanged(Owner, ON_START)
        assertFalse(visible.value)
    }
}
