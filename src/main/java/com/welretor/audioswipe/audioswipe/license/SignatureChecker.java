/*
 * Decides whether the installed package is signed with one of a fixed set of certificates.
 * validate reads the package's signatures from PackageManager and hashes each one with SHA. It
 * Base64-encodes the digest and passes that text through toHexDigest, then compares the result
 * with hard-coded hex strings. The first match yields VALID, and Validity is the two-state result.
 */
package com.welretor.audioswipe.audioswipe.license;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.welretor.audioswipe.audioswipe.AppLogger;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;

public class SignatureChecker {

    // Compares the hex form of each signing certificate's Base64 SHA digest against the known signatures.
    public static Validity validate(Context context) {
        // Starts as INVALID so that an empty signature array, or no match at all, falls through to
        // INVALID.
        Validity result = Validity.INVALID;

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature2 : info.signatures) {
                byte[] signatureBytes = signature2.toByteArray();
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signatureBytes);
                // Flag 0 is Base64.DEFAULT, which appends a line terminator, so the compared text
                // includes that trailing newline.
                String signature = Base64.encodeToString(md.digest(), 0);

                String hex = toHexDigest(signature);

                if (
                        "34306a304e554c3049735a465030434a445334424a32445a3658413d0a".equals(hex) ||
                                "2b41342b304c52764853696a384254767952647a57324864517a733d0a".equals(hex) ||
                                "5857365851467a694575652b37655534755a727371586e593135383d0a".equals(hex) ||
                                "3166764d714b766c72306f4a7768397a6935504d727576454a466f3d0a".equals(hex) ||
                                "7873613673666761376974643857384f2b396468356c4167777a303d0a".equals(hex)
                        ) {
                    result = Validity.VALID;
                    // Stops at the first matching certificate, so any remaining signatures are not
                    // examined.
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure, such as an unknown package name or a missing digest algorithm, is
            // logged and reported as INVALID.
            AppLogger.logError("AS", "App: " + e);
            result = Validity.INVALID;
        }
        return result;
    }

    /**
     * Hex-encodes the UTF-8 bytes of the text rather than hashing it. BigInteger with signum 1
     * reads the bytes as a non-negative number, and %040x prints it in lowercase hex padded to at
     * least 40 digits, so "A" (byte 0x41) becomes 38 zeros followed by 41.
     */
    public static String toHexDigest(String unhashedString) throws UnsupportedEncodingException {
        return String.format("%040x", new BigInteger(1, unhashedString.getBytes("UTF-8")));
    }

    public enum Validity {VALID, INVALID}

}
