/*
 * Tests small library helpers on Robolectric, each test on its own. A clickable span's click
 * becomes performAction on the wrapped node, and the scroll-limit setters are read back. The
 * certificate digest is checked for packages installed into the shadow package manager. Array and
 * immutable-collection helpers are checked for duplicates, mismatched inputs and immutability. The
 * process name is read from /proc under different shadow pids, and the crash-report helper's
 * results are checked.
 */
package com.belrano.computerkeybord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Pair;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import belrano.computer_keybord_shortcut.accessibility.AccessibilityCompat;
import belrano.computer_keybord_shortcut.accessibility.AccessibilityNodeInfoWrapper;
import belrano.computer_keybord_shortcut.accessibility.AccessibleClickableSpan;

import com.google.android.gms.common.util.CrashReportUtils;
import com.google.android.gms.common.util.ImmutableCollectionUtils;
import com.google.android.gms.common.util.ObjectArrayUtils;
import com.google.android.gms.common.util.PackageDigestUtils;
import com.google.android.gms.common.util.ProcessNameUtils;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class LibraryHelpersTest {

    @Test
    public void spanClickBecomesHostActionAndScrollLimitsAreSet() {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        // The span is built with span id 7 and action id 16. Clicking it with a null view must
        // still record exactly one performAction on the node: action 16, with the span id in the
        // bundle under "ACCESSIBILITY_CLICKABLE_SPAN_ID".
        new AccessibleClickableSpan(7, new AccessibilityNodeInfoWrapper(node), 16).onClick(null);
        Pair<Integer, Bundle> action = shadowOf(node).getPerformedActionsWithArgs().get(0);
        assertEquals(16, (int) action.first);
        assertEquals(7, action.second.getInt("ACCESSIBILITY_CLICKABLE_SPAN_ID"));

        AccessibilityEvent record = AccessibilityEvent.obtain();
        // The values set through the compat helper must be readable from the event's own getters.
        AccessibilityCompat.setMaxScrollX(record, 30);
        AccessibilityCompat.setMaxScrollY(record, 40);
        assertEquals(30, record.getMaxScrollX());
        assertEquals(40, record.getMaxScrollY());
    }

    @Test
    public void signatureDigestOnlyForExactlyOneSigner() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Signature("0102") holds the hex for the two bytes {1, 2}. The expected hash is therefore
        // SHA1 over those bytes, computed here with MessageDigest.
        install("pkg.one", new Signature("0102"));
        install("pkg.two", new Signature("0102"), new Signature("0304"));
        assertArrayEquals(MessageDigest.getInstance("SHA1").digest(new byte[]{1, 2}), PackageDigestUtils.getPackageCertificateHashBytes(app, "pkg.one"));
        // Two signers give null instead of a hash. An unknown package makes NameNotFoundException
        // escape, and an unknown algorithm name gives null.
        assertNull(PackageDigestUtils.getPackageCertificateHashBytes(app, "pkg.two"));
        assertThrows(PackageManager.NameNotFoundException.class, () -> PackageDigestUtils.getPackageCertificateHashBytes(app, "pkg.none"));
        assertNull(PackageDigestUtils.getMessageDigest("NO-SUCH-DIGEST"));
    }

    /**
     * Registers a PackageInfo with the given signatures in the shadow package manager, so later
     * lookups by package name find it.
     */
    private static void install(String name, Signature... signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.signatures = signatures;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void arrayAndCollectionHelpers() {
        // The empty middle array adds nothing, giving x, y, z in order. For a null array, contains
        // returns false.
        String[] joined = ObjectArrayUtils.concat(new String[]{"x", "y"}, new String[]{}, new String[]{"z"});
        assertArrayEquals(new String[]{"x", "y", "z"}, joined);
        assertTrue(ObjectArrayUtils.contains(joined, "z"));
        assertFalse(ObjectArrayUtils.contains(joined, "w"));
        assertFalse(ObjectArrayUtils.contains(null, "x"));

        assertEquals(Arrays.asList("p", "q"), ImmutableCollectionUtils.listOf("p", "q"));
        // The key "k" appears twice. The later value, 3, wins, and the map holds 2 entries.
        Map<String, Integer> three = ImmutableCollectionUtils.mapOf("k", 1, "l", 2, "k", 3);
        assertEquals(2, three.size());
        assertEquals(3, (int) three.get("k"));
        Map<String, Integer> zipped = ImmutableCollectionUtils.mapOfKeyValueArrays(new String[]{"a", "b", "c"}, new Integer[]{1, 2, 3});
        assertEquals(Integer.valueOf(2), zipped.get("b"));
        // Key and value arrays of different lengths (1 and 0) are rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ImmutableCollectionUtils.mapOfKeyValueArrays(new String[]{"a"}, new Integer[]{}));
        assertThrows(UnsupportedOperationException.class, () -> zipped.put("d", 4));

        // Duplicate arguments collapse, so five arguments give three members.
        assertEquals(new HashSet<>(Arrays.asList("a", "b", "c")), ImmutableCollectionUtils.setOf("a", "b", "a", "c", "b"));
        // A 300-element input checks that a large set keeps every member, up to 299, and rejects
        // add like the small collections do.
        Integer[] many = IntStream.range(0, 300).boxed().toArray(Integer[]::new);
        Set<Integer> big = ImmutableCollectionUtils.setOf(many);
        assertEquals(300, big.size());
        assertTrue(big.contains(299));
        assertThrows(UnsupportedOperationException.class, () -> big.add(300));
    }

    @Test
    public void processNameFromProcAndCrashUtilsNeverThrow() throws Exception {
        ShadowProcess.setPid(0);
        assertNull(ProcessNameUtils.getMyProcessName()); // no pid, no path
        int pid = (int) ProcessHandle.current().pid();
        ShadowProcess.setPid(pid);
        // The expected name is the first line of this JVM's own /proc/<pid>/cmdline, trimmed. For
        // the file to exist, the shadow pid must be the real one.
        String cmdline = new String(Files.readAllBytes(Paths.get("/proc/" + pid + "/cmdline"))).split("\n")[0].trim();
        assertEquals(cmdline, ProcessNameUtils.getMyProcessName());
        // The earlier pid-0 call returned null and the next call still found the name, so a null
        // result was not cached. Only the real name sticks.
        ShadowProcess.setPid(1);
        assertEquals(cmdline, ProcessNameUtils.getMyProcessName()); // cached after the first name

        // Both a real context with an exception and two nulls give false without throwing.
        assertFalse(CrashReportUtils.addErrorToDropBox(RuntimeEnvironment.getApplication(), new RuntimeException()));
        assertFalse(CrashReportUtils.addErrorToDropBox(null, null));
    }
}
