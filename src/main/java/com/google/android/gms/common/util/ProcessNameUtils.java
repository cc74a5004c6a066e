/*
 * Returns the current process name by reading the first line of /proc/<pid>/cmdline. Both the pid
 * and the name are cached in static fields, so the file is read only until a name is found. A null
 * result is not cached effectively, because a null myProcessName triggers another read on the next
 * call.
 */
package com.google.android.gms.common.util;

import android.os.StrictMode;

import androidx.annotation.RecentlyNullable;

import com.google.android.gms.common.internal.Preconditions;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import javax.annotation.Nullable;

public class ProcessNameUtils {
    @Nullable
    private static String myProcessName = null;
    /**
     * A value of 0 means the pid is not fetched yet. The pid is looked up once and reused.
     */
    private static int myPid = 0;

    /**
     * Returns the current process name read from /proc, cached after the first call.
     */
    @RecentlyNullable
    public static String getMyProcessName() {
        BufferedReader bufferedReader;
        String name;
        if (myProcessName == null) {
            if (myPid == 0) {
                myPid = android.os.Process.myPid();
            }
            int pid = myPid;
            // A non-positive pid skips the file read and yields null.
            if (pid <= 0) {
                name = null;
            } else {
                // For example, pid 1234 reads "/proc/1234/cmdline".
                String path = "/proc/" + pid + "/cmdline";
                try {
                    // Disk reads are allowed only while the reader is opened. The earlier thread
                    // policy is restored in finally, even if opening fails.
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
                        // The name comes from the first line only. trim drops leading and trailing
                        // characters up to U+0020, NUL separators included.
                        String readLine = bufferedReader.readLine();
                        // A null line fails this check. That failure is not an IOException, so the
                        // Throwable branch closes the reader and rethrows it.
                        Preconditions.checkNotNull(readLine);
                        name = readLine.trim();
                        IOUtils.closeQuietly(bufferedReader);
                    } catch (IOException e) {
                        // An IOException while reading gives null; every path closes the reader.
                        IOUtils.closeQuietly(bufferedReader);
                        name = null;
                    } catch (Throwable t) {
                        IOUtils.closeQuietly(bufferedReader);
                        throw t;
                    }
                }
            }
            myProcessName = name;
        }
        return myProcessName;
    }
}
