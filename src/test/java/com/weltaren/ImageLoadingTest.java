/*
 * Tests BitmapLoader and ImageLoader against a TestServer that serves two PNGs of different
 * widths. The widths show which image arrived. BitmapLoader is checked for handing the same bitmap
 * to its listener and holder, for saving the download under the asset name in the app's files and
 * for reporting a missing URL. ImageLoader is checked for filling a view with padding, for
 * answering a repeat URL from cache without a new request and for a recycled view ignoring a late
 * answer for the URL it showed before.
 */
package com.weltaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.weltaren.images.ImageLoadListener;
import com.weltaren.images.ImageLoader;
import com.weltaren.images.ImagePadding;
import com.weltaren.view.BitmapHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoadingTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private TestServer server;

    @Before
    public void start() throws Exception {
        server = new TestServer();
        // a.png is 3 px wide and b.png is 5 px wide, so a decoded width identifies the source.
        server.routes.put("/a.png", new Object[] {200, "image/png", TestServer.png(3, 2)});
        server.routes.put("/b.png", new Object[] {200, "image/png", TestServer.png(5, 5)});
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void bitmapLoaderSavesTheDownloadForTheAssetCacheAndReportsFailures() throws Exception {
        final List<Object> results = new ArrayList<Object>();
        BitmapLoadListener listener = new BitmapLoadListener() {
            @Override public void onBitmapLoaded(Bitmap bitmap) { results.add(bitmap); }
            @Override public void onBitmapFailed() { results.add("failed"); }
        };
        BitmapHolder holder = new BitmapHolder();
        // The arguments are the listener, the source URL, the asset file name "ic_a.png", a holder
        // to fill and a null last argument.
        BitmapLoader.getInstance().loadImage(context, listener, server.url("/a.png"), "ic_a.png", holder, null);
        TestServer.waitFor(() -> results.size() == 1);
        // The holder must keep the same bitmap object that the listener received.
        assertSame(results.get(0), holder.getBitmap());
        // AssetCache reads a saved asset back from files/<name> (a null subfolder)
        assertEquals(3, BitmapFactory.decodeStream(context.openFileInput("ic_a.png")).getWidth());

        // This path has no route, so TestServer answers 404 and the listener must get
        // onBitmapFailed; no holder is passed.
        BitmapLoader.getInstance().loadImage(context, listener, server.url("/missing.png"), "ic_m.png", null, null);
        TestServer.waitFor(() -> results.size() == 2);
        assertEquals("failed", results.get(1));
    }

    @Test
    public void imageLoaderFillsTheViewThenAnswersFromCacheAndKeepsOnlyTheLatestUrl() throws Exception {
        final List<Boolean> fromCache = new ArrayList<Boolean>();
        ImageLoadListener listener = new ImageLoadListener() {
            @Override public void onImageLoaded(ImageView view, boolean loadedFromCache) { fromCache.add(loadedFromCache); }
        };
        ImageView first = new ImageView(context);
        // The fourth ImagePadding argument, 4, is the bottom padding that is checked below.
        ImageLoader.load(first, server.url("/a.png"), listener, new ImagePadding(1, 2, 3, 4));
        TestServer.waitFor(() -> fromCache.size() == 1);
        Bitmap bitmap = ((BitmapDrawable) first.getDrawable()).getBitmap();
        assertEquals(3, bitmap.getWidth());
        assertEquals(4, first.getPaddingBottom());

        ImageView second = new ImageView(context);
        // The cache answer is checked right away, with no wait: it arrives during load, flagged
        // true, with the same bitmap and still one server hit.
        ImageLoader.load(second, server.url("/a.png"), listener, null);
        assertEquals(Boolean.TRUE, fromCache.get(1));
        assertSame(bitmap, ((BitmapDrawable) second.getDrawable()).getBitmap());
        assertEquals(1, server.hits("/a.png"));

        // A recycled cell: the answer for the URL it showed before must not replace the new one.
        ImageLoader.load(second, server.url("/b.png"), listener, null);
        // a.png is cached, so it is applied at once; the null listener keeps fromCache from
        // growing while b.png is still in flight.
        ImageLoader.load(second, server.url("/a.png"), null, null);
        // The test waits until b.png has been requested, then about 500 ms more so its answer has
        // time to arrive and be dropped.
        TestServer.waitFor(() -> server.hits("/b.png") == 1);
        final long settled = System.currentTimeMillis() + 500;
        TestServer.waitFor(() -> System.currentTimeMillis() > settled);
        // The view still shows a.png, and the unchanged count of 2 shows that b.png's late answer
        // reached no listener.
        assertSame(bitmap, ((BitmapDrawable) second.getDrawable()).getBitmap());
        assertEquals(2, fromCache.size());
    }
}
