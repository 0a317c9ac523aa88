package com.braravia.inti.biometric;

/**
 * Callback for biometric authentication.
 */
public interface BiometricCallback {

    /**
     * This method is called when the SDK version of the device is not supported.
     */
    void onSdkVersionNotSupported();
    /**
     * This method is called when biometric sensors are not present in the device.
     */
    void onBiometricAuthenticationNotSupported();

    /**
     * This method is called when biometric authentication is not available on the device.
     */
    void onBiometricAuthenticationNotAvailable();

    /**
     * This method is called when Use Biometric permission is not granted to this app.
     */
    void onBiometricAuthenticationPermissionNotGranted();

    /**
     * This method is called when an internal error occurs during biometric authentication.
     */
    void onBiometricAuthenticationInternalError(String error);

    /**
     * This method is called when the fingerprint does not match with any of the
     * fingerprint registered on the device.
     */
    void onAuthenticationFailed();

    /**
     * This method is called when fingerprint authentication fails.
     *
     * @param errorCode Error code for the error occured.
     * @param errString Error message for the error occured.
     */
    void onAuthenticationError(int errorCode, CharSequence errString);

    /**
     * This method is called when fingerprint authentication help is needed.
     *
     * @param helpCode Help code for the help needed.
     * @param helpString Help mesage for the help needed.
     */
    void onAuthenticationHelp(int helpCode, CharSequence helpString);

    /**
     * This method is called when the user has successfully authenticate.
     */
    void onAuthenticationSuccessful();

    /**
     * This method is called when the authentication was canceled by
     * user.
     */
    void onAuthenticationCancelled();
}
