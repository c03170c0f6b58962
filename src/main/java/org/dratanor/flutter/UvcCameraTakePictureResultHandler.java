/*
 * Functional callback taking a File and an Exception, so it can be a lambda.
 */
package org.dratanor.flutter;

import java.io.File;

@FunctionalInterface
interface UvcCameraTakePictureResultHandler {
    void onResult(final File file, final Exception error);
}
