/*
 * Hides the timer and halts its animation when the lifecycle stops, and shows it again on start if
 * the animated value is still above zero. Stopping is a suspend call, so it runs in the given
 * scope. Nothing here restarts the animation on start.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.rewardedcountdowntimer

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RewardedCountDownTimerObserver(
    private val scope: CoroutineScope,
    private val animatable: Animatable<Float, AnimationVector1D>,
    private val visibleState: MutableState<Boolean>,
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_STOP -> {
                visibleState.setTimerVisible(false)
                // Pause the countdown animation while the screen is stopped.
                scope.launch {
                    animatable.stop()
                }
            }

            Lifecycle.Event.ON_START -> {
                // If the value has reached 0, the timer stays hidden after the screen returns.
                if (animatable.value > 0) visibleState.setTimerVisible(true)
            }

            else -> {}
        }
    }
}
