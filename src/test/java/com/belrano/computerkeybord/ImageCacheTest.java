/*
 * Checks image loading and caching on Robolectric, with AppHost started before each test and
 * finished after it. The first test loads an image from the test server through the ImageLoader
 * singleton and checks that it reaches the view, the disk cache and the memory cache. It then
 * stops the server and loads the image again, first from memory and then from disk alone. A
 * missing image must report failure. The other tests drive the byte-bounded LRU cache, the
 * comparator-keyed wrapper and the weak cache directly, with 10x10 bitmaps of known size.
 */
package com.belrano.computerkeybord;

import static com.belrano.computerkeybord.AppHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import belrano.computer_keybord_shortcut.cache.ComparatorBitmapCache;
import belrano.computer_keybord_shortcut.cache.LruBitmapCache;
import belrano.computer_keybord_shortcut.cache.WeakBitmapCache;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.finish();
    }

    /** Records the listener calls as "started", "complete", "failed", "cancelled". */
    static class Events implements ImageLoadingListener {
        final List<String> seen = new ArrayList<>();
        public void onLoadingStarted(String uri, View view) { seen.add("started"); }
        public void onLoadingFailed(String uri, View view, FailReason reason) { seen.add("failed"); }
        public void onLoadingComplete(String uri, View view, Bitmap image) { seen.add("complete"); }
        public void onLoadingCancelled(String uri, View view) { seen.add("cancelled"); }
        /**
         * True once at least two callbacks are recorded, which is "started" plus one outcome.
         * display waits on this, so it returns as soon as a load ends, whether it failed or
         * succeeded.
         */
        boolean done() { return seen.size() > 1; }
    }

    /**
     * Starts an asynchronous load and polls idleUntil for up to 10000 ms until the listener has
     * seen an outcome. On a timeout the assertion fails with the URL as its message. The events
     * are returned so callers can compare the exact callback sequence.
     */
    private static Events display(String url, ImageView view) throws Exception {
        Events events = new Events();
        ImageLoader.getInstance().displayImage(url, view, events);
        assertTrue(url, idleUntil(events::done, 10000));
        return events;
    }

    private static ImageView newView() {
        return new ImageView(RuntimeEnvironment.getApplication());
    }

    @Test
    public void serverImageIsDownloadedCachedAndShown() throws Exception {
        String url = AppHost.server.baseUrl() + "images/windows.png";
        ImageView view = newView();
        assertEquals(Arrays.asList("started", "complete"), display(url, view).seen);
        assertNotNull(view.getDrawable());
        ImageLoader loader = ImageLoader.getInstance();
        assertTrue(loader.getDiskCache().get(url).isFile());
        // Keys are matched by prefix, not by equality, so any memory key that begins with the URL
        // counts as cached.
        assertTrue(loader.getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(url)));

        // With the server down, the next two loads can only succeed from the caches.
        AppHost.server.stop();
        ImageView again = newView();
        assertEquals(Arrays.asList("started", "complete"), display(url, again).seen);
        assertNotNull(again.getDrawable());
        ImageLoader.getInstance().clearMemoryCache(); // only the disk copy is left
        assertEquals(Arrays.asList("started", "complete"), display(url, newView()).seen);

        // This URL was never fetched while the server was up, so no cache holds it and the
        // expected sequence ends in "failed".
        assertEquals(Arrays.asList("started", "failed"), display(AppHost.server.baseUrl() + "images/none.png", newView()).seen);
    }

    @Test
    public void lruCacheTrimsLeastRecentlyUsedByBytes() {
        Bitmap a = bitmap(), b = bitmap(), c = bitmap(); // 10x10 ARGB_8888: 400 bytes each
        // The limit is 1000 bytes. Two 400-byte bitmaps fit (800 bytes), but a third would make
        // 1200.
        LruBitmapCache cache = new LruBitmapCache(1000);
        cache.put("a", a);
        cache.put("b", b);
        cache.put("a", a); // replacing keeps the byte count exact
        // Reading "a" marks it as recently used, so "b" becomes the oldest entry and the one the
        // next insert evicts.
        cache.get("a");
        cache.put("c", c); // 1200 bytes: b, least recently used, goes
        assertEquals(new HashSet<>(Arrays.asList("a", "c")), cache.keys());
        assertSame(a, cache.get("a"));
        cache.put("big", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)); // 1600 bytes alone
        // The 1600-byte bitmap is over the limit by itself, so trimming empties the cache,
        // including the new entry.
        assertTrue(cache.keys().isEmpty());
        cache.put("b", b);
        cache.clear();
        assertTrue(cache.keys().isEmpty());
        cache.put("a", a);
        cache.put("b", b);
        assertEquals(2, cache.keys().size()); // clear brought the count back to 0
    }

    @Test
    public void comparatorAndWeakCaches() {
        Bitmap first = bitmap(), second = bitmap();
        // The LRU cache underneath has room for 25 of these 400-byte bitmaps, so size never evicts
        // anything here. Putting "KEY" drops the entry "Key" because the case-insensitive
        // comparator finds them equal, and the newer spelling is kept. The later get("Key")
        // returns null, so lookups match the stored key exactly, not through the comparator.
        ComparatorBitmapCache cache = new ComparatorBitmapCache(new LruBitmapCache(10000), String.CASE_INSENSITIVE_ORDER);
        cache.put("Key", first);
        cache.put("other", first);
        cache.put("KEY", second);
        assertEquals(new HashSet<>(Arrays.asList("KEY", "other")), cache.keys());
        assertSame(second, cache.get("KEY"));
        assertNull(cache.get("Key"));

        // The weak cache is checked only for put, get and remove. After remove, get returns null.
        WeakBitmapCache weak = new WeakBitmapCache();
        weak.put("k", first);
        assertSame(first, weak.get("k"));
        assertEquals(new HashSet<>(Arrays.asList("k")), new HashSet<>(weak.keys()));
        weak.remove("k");
        assertNull(weak.get("k"));
    }

    private static Bitmap bitmap() {
        return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
    }
}
