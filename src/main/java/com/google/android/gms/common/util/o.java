package com.google.android.gms.common.util;

import android.os.StrictMode;

import androidx.annotation.RecentlyNullable;

import com.google.android.gms.common.internal.Preconditions;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import javax.annotation.Nullable;

public class o {
    @Nullable
    private static String a = null;
    private static int b = 0;

    /**
     * Returns the current process name read from /proc, cached after the first call.
     */
    @RecentlyNullable
    public static String a() {
        BufferedReader bufferedReader;
        String name;
        // The name is cached after the first call, but a null result leaves the cache empty, so
        // /proc is read again next time.
        if (a == null) {
            if (b == 0) {
                b = android.os.Process.myPid();
            }
            int pid = b;
            // Without a positive pid no path can be built, so null is returned.
            if (pid <= 0) {
                name = null;
            } else {
                StringBuilder builder = new StringBuilder(25);
                builder.append("/proc/");
                builder.append(pid);
                builder.append("/cmdline");
                String path = builder.toString();
                try {
                    // The disk read is allowed for this thread only while the file opens; the old
                    // policy comes back even if opening fails.
                    StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
                    try {
                        bufferedReader = new BufferedReader(new FileReader(path));
                    } finally {
                        StrictMode.setThreadPolicy(oldPolicy);
                    }
                } catch (IOException e) {
                    bufferedReader = null;
                }
                if (bufferedReader == null) {
                    name = null;
                } else {
                    try {
                        String readLine = bufferedReader.readLine();
                        Preconditions.checkNotNull(readLine);
                        // cmdline ends in NUL characters; trim removes them along with whitespace.
                        name = readLine.trim();
                        IOUtils.closeQuietly(bufferedReader);
                    } catch (IOException e) {
                        IOUtils.closeQuietly(bufferedReader);
                        name = null;
                    } catch (Throwable t) {
                        IOUtils.closeQuietly(bufferedReader);
                        throw t;
                    }
                }
            }
            a = name;
        }
        return a;
    }
}
