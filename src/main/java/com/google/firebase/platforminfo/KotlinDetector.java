/*
 * Finds the bundled Kotlin standard library version. Touching KotlinVersion loads its class, and a
 * missing class shows up as NoClassDefFoundError, which turns into a null result.
 */
package com.google.firebase.platforminfo;

public final class KotlinDetector {

    /**
     * Returns the version of the Kotlin standard library, or null if its class is
     * not present in the build.
     */
    public static String detectVersion() {

        try {
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError unused) {
            // The class may be missing from this build
        }
        return null;
    }
}
