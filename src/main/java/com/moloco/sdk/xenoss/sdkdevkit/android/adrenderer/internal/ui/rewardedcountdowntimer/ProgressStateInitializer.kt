/*
 * Creates a new Compose float state that starts at 1f on each call, usable as a factory function.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.rewardedcountdowntimer

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ProgressStateInitializer : () -> MutableState<Float> {
    override fun invoke(): MutableState<Float> = mutableStateOf(1f)
}
