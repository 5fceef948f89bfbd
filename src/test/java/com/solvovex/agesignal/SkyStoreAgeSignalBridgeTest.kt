/*
 * Tests the bridge's access request and signals check under Robolectric, comparing the callbacks,
 * recorded as text lines, with the expected list. Without the fake manager, both calls are
 * expected to fail with code -2. With seeds, the seeded status and signals come back, a status of
 * 0 comes back as 2, and a seeded exception code reaches onSignalsError.
 */
package com.solvovex.agesignal

import android.app.Activity
import android.os.Looper
import com.solvovex.agesignal.SkyStoreAgeSignalBridge.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// The bridge's caller: records each callback as a line.
class Recorder : ArrayList<String>(), Listener {
    override fun onAccessResult(status: Int) { add("access $status") }
    override fun onAccessError(errorCode: Int, error: String) { add("access error $errorCode") }
    override fun onSignalsResult(ageLower: Int, ageUpper: Int, rangeSource: Int, signChange: Int, sigDateMillis: Long, installId: String) {
        // A positive date prints as "dated", so the list does not depend on the clock; other
        // values print as they are, such as -1.
        add("signals $ageLower $ageUpper $rangeSource $signChange ${if (sigDateMillis > 0) "dated" else sigDateMillis} $installId")
    }
    override fun onSignalsError(errorCode: Int, error: String) { add("signals error $errorCode") }
}

@RunWith(RobolectricTestRunner::class)
class SkyStoreAgeSignalBridgeTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val calls = Recorder()

    private fun request() {
        requestAgeSignalsAccess(activity, calls)
        // Idles the main looper so callbacks posted there run before the assertions.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun check() {
        checkAgeSignals(activity, calls)
        shadowOf(Looper.getMainLooper()).idle()
    }

    // Nothing turns the fake switch off: a Config of its own gives this test a sandbox of its own.
    @Test
    @Config(instrumentedPackages = ["com.solvovex.agesignal"])
    fun realManagerFailsUntilTheFakeIsEnabled() {
        assertFalse(debugIsFakeManagerEnabled())
        request()
        check()
        assertEquals(listOf("access error -2", "signals error -2"), calls)
        debugEnableFakeManager()
        assertTrue(debugIsFakeManagerEnabled())
    }

    @Test
    fun requestReportsTheSeededStatusAndSeedsUnknownOnesAsTwo() {
        debugSetNextAccessResult(3)
        request()
        // A seeded 0 is expected back as 2.
        debugSetNextAccessResult(0)
        request()
        assertEquals(listOf("access 3", "access 2"), calls)
    }

    @Test
    fun checkReportsTheSeededSignalsAndSentinelsForUnsetOnes() {
        debugSetNextSignalsResult(13, 15, 2, 3, "install")
        check()
        // The -1 ages and the empty id are expected back unchanged, with the date as -1.
        debugSetNextSignalsResult(-1, -1, 0, 0, "")
        check()
        assertEquals(listOf("signals 13 15 2 3 dated install", "signals -1 -1 0 0 -1 "), calls)
    }

    @Test
    fun seededExceptionReachesSignalsError() {
        debugSetNextException(-3)
        check()
        assertEquals(listOf("signals error -3"), calls)
    }
}
