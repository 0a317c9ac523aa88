package com.braravia.inti.biometric;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * Checks whether fingerprint sign-in can be offered on this device.
 */
public class BiometricUtils {

    /**
     * Fingerprint sign-in needs Android 6.0 (M) or later.
     */
    public static boolean isSdkVersionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isPermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when the device has a fingerprint sensor.
     */
    public static boolean isHardwareSupported(Context context) {
        // Older systems have no FingerprintManager at all.
        if (!isSdkVersionSupported()) {
            return false;
        }
        FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        return fingerprintManager != null && fingerprintManager.isHardwareDetected();
    }

    /**
     * True when at least one fingerprint is enrolled on the device.
     */
    public static boolean isFingerprintAvailable(Context context) {
        if (!isSdkVersionSupported()) {
            return false;
        }
        FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        return fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
    }
}
