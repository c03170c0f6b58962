/*
 * Functional callback taking one boolean result, so it can be a lambda.
 */
package org.dratanor.flutter;

@FunctionalInterface
interface UvcCameraDevicePermissionRequestResultHandler {
    void onResult(boolean permissionGranted);
}
