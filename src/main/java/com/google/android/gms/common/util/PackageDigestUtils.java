/*
 * Works with message digests: finds a digest for an algorithm name, and hashes an installed
 * package's signing certificate with SHA1. Results are null rather than exceptions when a digest
 * or a single signature is unavailable. A missing package still throws NameNotFoundException from
 * the lookup.
 */
package com.google.android.gms.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import com.google.android.gms.common.wrappers.Wrappers;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PackageDigestUtils {
    /**
     * Returns the SHA1 digest of the package's signature, or null unless it has exactly one signature.
     */
    @RecentlyNullable
    @Deprecated
    public static byte[] getPackageCertificateHashBytes(@RecentlyNonNull Context context, @RecentlyNonNull String packageName)
            throws PackageManager.NameNotFoundException {
        // Without GET_SIGNATURES, signatures would be null.
        PackageInfo packageInfo = Wrappers.packageManager(context).getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        // Hashing happens only when exactly one signature is present. A package with none, or with
        // several, yields null.
        Signature[] signatures = packageInfo.signatures;
        if (signatures != null && signatures.length == 1) {
            MessageDigest digest = getMessageDigest("SHA1");
            if (digest != null) {
                // Hashes the raw bytes of the single certificate; with SHA1 the result is 20
                // bytes.
                return digest.digest(packageInfo.signatures[0].toByteArray());
            }
        }
        return null;
    }

    /**
     * Tries twice to get a digest for the algorithm.
     */
    @RecentlyNullable
    public static MessageDigest getMessageDigest(@RecentlyNonNull String algorithm) {
        // Each attempt swallows NoSuchAlgorithmException. After two failures the method returns
        // null, so callers must check for it.
        for (int attempt = 0; attempt < 2; attempt++) {
            try {
                MessageDigest instance = MessageDigest.getInstance(algorithm);
                if (instance != null) {
                    return instance;
                }
            } catch (NoSuchAlgorithmException ignored) {
            }
        }
        return null;
    }
}
