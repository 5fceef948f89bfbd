/*
 * Writes the flag into a Boolean Compose state, and composables that read that state recompose.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.rewardedcountdowntimer

import androidx.compose.runtime.MutableState

internal fun MutableState<Boolean>.setTimerVisible(visible: Boolean) {
    value = visible
}
