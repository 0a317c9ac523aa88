/*
 * Text settings are collected by BiometricBuilder and copied into the manager on build.
 * authenticate checks the device in a fixed order and reports the first missing requirement; when
 * all pass, displayFingerprintDialog shows a dialog and starts the fingerprint sensor. The dialog
 * and the sensor share one CancellationSignal: the dialog's button cancels it, and the sensor's
 * error callback checks it so a cancel is reported only once. Success and errors close the dialog
 * before the callback is told, while a failed match or help message leaves it open.
 */
package com.braravia.inti.biometric;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * Fingerprint sign-in: checks that the device can do it, then asks for a finger in a small dialog
 * and reports the outcome to a BiometricCallback.
 */
public class BiometricManager {

    /**
     * Copied from the builder; any text never set on the builder stays null.
     */
    private Context context;
    private String title;
    private String subtitle;
    private String description;
    private String negativeButtonText;

    /**
     * Replaced on each display, and the listeners read these fields, so they refer to the latest
     * attempt.
     */
    private CancellationSignal cancellationSignal;
    private AlertDialog dialog;

    private BiometricManager(BiometricBuilder builder) {
        this.context = builder.context;
        this.title = builder.title;
        this.subtitle = builder.subtitle;
        this.description = builder.description;
        this.negativeButtonText = builder.negativeButtonText;
    }

    /**
     * Reports the first missing requirement (system version, permission, sensor, enrolled
     * fingerprint), or else starts listening for a finger.
     */
    public void authenticate(final BiometricCallback biometricCallback) {
        // Exactly one callback fires per call: the first failing check returns at once, and the
        // dialog opens only when all four pass.
        if (!BiometricUtils.isSdkVersionSupported()) {
            biometricCallback.onSdkVersionNotSupported();
            return;
        }
        if (!BiometricUtils.isPermissionGranted(context)) {
            biometricCallback.onBiometricAuthenticationPermissionNotGranted();
            return;
        }
        if (!BiometricUtils.isHardwareSupported(context)) {
            biometricCallback.onBiometricAuthenticationNotSupported();
            return;
        }
        if (!BiometricUtils.isFingerprintAvailable(context)) {
            biometricCallback.onBiometricAuthenticationNotAvailable();
            return;
        }
        displayFingerprintDialog(biometricCallback);
    }

    private void displayFingerprintDialog(final BiometricCallback biometricCallback) {
        // A new signal per attempt, since a signal stays cancelled once cancel is called.
        cancellationSignal = new CancellationSignal();

        // Not cancelable, so back or a tap outside cannot close it; only the button, a success, an
        // error or a start failure do.
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(subtitle + "\n\n" + description)
                .setCancelable(false)
                .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Cancelled before reporting, so the sensor's following error finds
                        // isCanceled true and stays silent.
                        cancellationSignal.cancel();
                        biometricCallback.onAuthenticationCancelled();
                    }
                })
                .create();
        dialog.show();

        FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        try {
            // No crypto object is passed, so the result only says a finger matched, with no key
            // bound to it.
            fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    // Cancelling from the dialog ends the sensor with an error too; the cancel was
                    // reported already.
                    if (cancellationSignal.isCanceled()) {
                        return;
                    }
                    dialog.dismiss();
                    biometricCallback.onAuthenticationError(errorCode, errString);
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    // Help messages pass through with the dialog still open.
                    biometricCallback.onAuthenticationHelp(helpCode, helpString);
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    // Closed before the callback, so the callback can move to the next screen
                    // without the dialog over it.
                    dialog.dismiss();
                    biometricCallback.onAuthenticationSuccessful();
                }

                @Override
                public void onAuthenticationFailed() {
                    // The dialog stays open so the user can try another finger.
                    biometricCallback.onAuthenticationFailed();
                }
            }, null);
        } catch (RuntimeException e) {
            // A runtime failure while starting the sensor closes the dialog and passes on its
            // message.
            dialog.dismiss();
            biometricCallback.onBiometricAuthenticationInternalError(e.getMessage());
        }
    }

    /**
     * Each setter returns the builder so the calls can be chained; the context comes in the
     * constructor.
     */
    public static class BiometricBuilder {

        private Context context;
        private String title;
        private String subtitle;
        private String description;
        private String negativeButtonText;

        public BiometricBuilder(Context context) {
            this.context = context;
        }

        public BiometricBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public BiometricBuilder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public BiometricBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public BiometricBuilder setNegativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        public BiometricManager build() {
            // The manager copies the values set so far; setter calls after build do not change it.
            return new BiometricManager(this);
        }
    }
}
