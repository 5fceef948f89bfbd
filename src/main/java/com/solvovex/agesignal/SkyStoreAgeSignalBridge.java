/*
 * Wraps the Play Age Signals manager behind static calls that report through a Listener using
 * plain ints, longs and strings. Each request gets its manager from getManager, which lazily
 * builds and caches either the real manager or a shared fake one. The fake is used once a debug
 * method enables it, and the debug setters seed its next access result, exception or signals
 * result before the matching request runs. The map helpers turn SDK values into bridge codes, and
 * the unmap helpers turn seeded bridge codes back. The cached managers and the fake flag are
 * static, so every caller in the process shares them.
 */
package com.solvovex.agesignal;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.agesignals.AgeSignalsAccessRequest;
import com.google.android.play.agesignals.AgeSignalsAccessResult;
import com.google.android.play.agesignals.AgeSignalsException;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.android.play.agesignals.AgeSignalsResult;
import com.google.android.play.agesignals.testing.FakeAgeSignalsManager;

import java.util.Date;

/**
 * Static bridge to the Play Age Signals API that reports results through a {@link Listener}.
 */
public final class SkyStoreAgeSignalBridge {

    private static final String TAG = "SkyStoreAgeSignal";

    /**
     * Each request reports through the result or the error method of its kind. The error code is 0
     * when no Age Signals error code is available, and the error text comes from String.valueOf on
     * the exception message, so a missing message arrives as the string "null".
     */
    public interface Listener {
        void onAccessResult(int status);
        void onAccessError(int errorCode, String error);
        void onSignalsResult(int ageLower, int ageUpper, int rangeSource,
                             int signChange, long sigDateMillis, String installId);
        void onSignalsError(int errorCode, String error);
    }

    // --- Real backend ---
    private static AgeSignalsManager realManager;
    // --- Fake (test) backend ---
    private static FakeAgeSignalsManager fakeManager;
    /**
     * This class only ever sets the flag to true, so once it is set getManager keeps returning the
     * fake manager.
     */
    private static boolean useFake;

    private SkyStoreAgeSignalBridge() {}

    // Whether calls are routed to the fake manager.
    public static boolean debugIsFakeManagerEnabled() {
        return useFake;
    }

    /** Routes all further calls to {@link FakeAgeSignalsManager}. */
    public static void debugEnableFakeManager() {
        useFake = true;
        // The fake is created only once, so repeated calls keep any results already seeded into
        // it.
        if (fakeManager == null) fakeManager = new FakeAgeSignalsManager();
    }

    /** Seeds the fake manager's next access result. */
    public static void debugSetNextAccessResult(int jpStatus) {
        debugEnableFakeManager();
        // unmapStatus converts the bridge status back to an SDK value before it is stored: 1 and 3
        // pass through, while 2 or any other value becomes 2.
        fakeManager.setNextAgeSignalsAccessResult(
                AgeSignalsAccessResult.builder().setAgeSignalsStatus(unmapStatus(jpStatus)).build());
    }

    /** Seeds the fake manager's next exception. */
    public static void debugSetNextException(int errorCode) {
        debugEnableFakeManager();
        fakeManager.setNextAgeSignalsException(new AgeSignalsException(errorCode));
    }

    /**
     * Seeds the fake manager's next signals result. Negative ages, zero codes and an
     * empty install id leave the field unset.
     */
    public static void debugSetNextSignalsResult(int ageLower, int ageUpper, int rangeSource,
            int signChange, String installId) {
        debugEnableFakeManager();
        AgeSignalsResult.Builder b = AgeSignalsResult.builder();
        if (ageLower >= 0) b.setAgeLower(ageLower);
        if (ageUpper >= 0) b.setAgeUpper(ageUpper);
        // unmapSource keeps 1 to 4 as they are and turns any other nonzero value into 1, so a
        // rangeSource of 9 is seeded as 1.
        if (rangeSource != 0) b.setAgeRangeSource(unmapSource(rangeSource));
        if (signChange != 0) {
            b.setSignificantChangeStatus(unmapSigChange(signChange));
            // A significant change is stamped with the current time as its approval date.
            b.setSignificantChangeApprovalDate(new Date());
        }
        // A null install id is treated like an empty one and leaves the field unset.
        if (installId != null && installId.length() > 0) b.setInstallId(installId);
        fakeManager.setNextAgeSignalsResult(b.build());
    }

    private static AgeSignalsManager getManager(Activity activity) {
        // When the fake is enabled, no real manager is created and the activity is not used.
        if (useFake) {
            if (fakeManager == null) fakeManager = new FakeAgeSignalsManager();
            return fakeManager;
        }
        if (realManager == null) {
            // The real manager is built from the application context rather than the Activity, and
            // it is cached in a static field for all later calls.
            realManager = AgeSignalsManagerFactory.create(activity.getApplicationContext());
        }
        return realManager;
    }

    // --- access request ----------------------------------------------------

    /**
     * Requests access to the age signals; the outcome is passed to the listener.
     */
    public static void requestAgeSignalsAccess(final Activity activity, final Listener l) {
        try {
            AgeSignalsAccessRequest req = AgeSignalsAccessRequest.builder().setActivity(activity).build();
            // Task listeners added without an executor run on the main thread, so the Listener
            // methods are called there once the request completes.
            getManager(activity).requestAgeSignalsAccess(req)
                    .addOnSuccessListener(new OnSuccessListener<AgeSignalsAccessResult>() {
                        @Override public void onSuccess(AgeSignalsAccessResult r) {
                            l.onAccessResult(mapStatus(r.ageSignalsStatus()));
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override public void onFailure(Exception e) {
                            Log.w(TAG, "requestAgeSignalsAccess failed", e);
                            l.onAccessError(errorCodeOf(e), String.valueOf(e.getMessage()));
                        }
                    });
        } catch (Throwable t) {
            Log.w(TAG, "requestAgeSignalsAccess threw", t);
            // Exceptions thrown before the task exists, for example while building the request or
            // creating the manager, are reported with code 0 because there is no Age Signals error
            // code to read.
            l.onAccessError(0, String.valueOf(t.getMessage()));
        }
    }

    // --- check: signals from Play ---------------------------------------

    /**
     * Reads the age signals and passes them to the listener. Missing values are
     * reported as -1 (age bounds), 0 (source), 0 (change status), -1 (date) and
     * an empty install id.
     */
    public static void checkAgeSignals(final Activity activity, final Listener l) {
        try {
            // This request carries no options, and the activity is used only to reach the manager.
            getManager(activity).checkAgeSignals(AgeSignalsRequest.builder().build())
                    .addOnSuccessListener(new OnSuccessListener<AgeSignalsResult>() {
                        @Override public void onSuccess(AgeSignalsResult r) {
                            Integer lo = r.ageLower();
                            Integer hi = r.ageUpper();
                            Integer src = r.ageRangeSource();
                            Integer sc = r.significantChangeStatus();
                            Date d = r.significantChangeApprovalDate();
                            String inst = r.installId();
                            // Absent values are replaced with sentinels here. For example, a
                            // result with only ageLower 13 arrives as 13, -1, 0, 0, -1 and an
                            // empty string.
                            l.onSignalsResult(
                                    lo != null ? lo : -1,
                                    hi != null ? hi : -1,
                                    mapSource(src),
                                    mapSigChange(sc),
                                    d != null ? d.getTime() : -1L,
                                    inst != null ? inst : "");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override public void onFailure(Exception e) {
                            Log.w(TAG, "checkAgeSignals failed", e);
                            l.onSignalsError(errorCodeOf(e), String.valueOf(e.getMessage()));
                        }
                    });
        } catch (Throwable t) {
            Log.w(TAG, "checkAgeSignals threw", t);
            l.onSignalsError(0, String.valueOf(t.getMessage()));
        }
    }

    // --- enum mapping: SDK values <-> bridge codes

    /**
     * Maps the SDK's access status to a bridge code; null and unknown values give 0.
     */
    private static int mapStatus(Integer sdk) {
        // The value is unboxed only after the null check. For example, 2 stays 2 and 7 becomes 0.
        if (sdk == null) return 0;
        int c = sdk;
        if (c == 1) return 1;
        if (c == 2) return 2;
        if (c == 3) return 3;
        return 0;
    }

    private static int mapSigChange(Integer sdk) {
        if (sdk == null) return 0;
        int c = sdk;
        if (c == 1) return 1;
        if (c == 2) return 2;
        if (c == 3) return 3;
        return 0;
    }

    /**
     * Accepts 1 to 4, one more value than the other map helpers accept; any other value or null
     * gives 0.
     */
    private static int mapSource(Integer sdk) {
        if (sdk == null) return 0;
        int c = sdk;
        if (c == 1) return 1;
        if (c == 2) return 2;
        if (c == 3) return 3;
        if (c == 4) return 4;
        return 0;
    }

    private static int errorCodeOf(Exception e) {
        // Other exception types give 0, the same code used for synchronous throws, so 0 means no
        // SDK error code was present.
        if (e instanceof AgeSignalsException) return ((AgeSignalsException) e).getErrorCode();
        return 0;
    }

    private static int unmapStatus(int jp) {
        switch (jp) {
        case 1: return 1;
        case 3: return 3;
        default: return 2;
        }
    }

    private static int unmapSource(int jp) {
        switch (jp) {
        case 1: return 1;
        case 2: return 2;
        case 3: return 3;
        case 4: return 4;
        default: return 1;
        }
    }

    private static int unmapSigChange(int jp) {
        switch (jp) {
        // Only 2 and 3 are kept as they are; any other value is seeded as 1, so a signChange of 5
        // is stored as 1.
        case 2: return 2;
        case 3: return 3;
        default: return 1;
        }
    }
}
