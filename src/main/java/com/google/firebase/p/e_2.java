package com.google.firebase.p;

public final class e_2 {

    /**
     * Returns the string form of the runtime info, or null if its class is
     * not present in the build.
     */
    public static String a() {

        try {
            String infoString = runtime.RuntimeInfo.INSTANCE.toString();

            return infoString;
        } catch (NoClassDefFoundError unused) {
            // The class may be missing from this build
        }
        return null;
    }
}
