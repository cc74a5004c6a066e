/*
 * Checks that both arguments are non-null and returns false in every case, without storing the
 * error anywhere. If a check throws, the exception is logged under "CrashUtils" and false is still
 * returned.
 */
package com.google.android.gms.common.util;

import android.content.Context;
import android.util.Log;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.Preconditions;

public final class CrashReportUtils {
    public static boolean addErrorToDropBox(@RecentlyNonNull Context context, @RecentlyNonNull Throwable throwable) {
        try {
            Preconditions.checkNotNull(context);
            Preconditions.checkNotNull(throwable);
            return false;
        } catch (Exception e) {
            Log.e("CrashUtils", "Error adding exception to DropBox!", e);
            return false;
        }
    }
}
