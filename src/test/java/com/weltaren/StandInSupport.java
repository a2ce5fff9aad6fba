/*
 * Prepares one test's run against StandInAdServer. The constructor resets the static SdkState
 * fields and Weltaren.eventListener, starts the server on a free port over a data directory and
 * points WeltarenConfig's CDN base at it. init then calls Weltaren.init with a listener that logs
 * every event into events, and blocks until the first event arrives. dataWith builds edited copies
 * of the data directory for single-file failures. Tests call stop when done.
 */
package com.weltaren;

import android.app.Activity;

import com.weltaren.stubs.StandInAdServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

/** Starts the stand-in ad server for a test, points the SDK at it and resets the SDK's process state. */
public final class StandInSupport {
    /**
     * "1" is also the key under which the points data files its secret.
     */
    public static final String APP_ID = "1";
    /**
     * The relative path is resolved against the working directory of the test run.
     */
    public static final Path DATA = Paths.get("stubs/data");

    public final StandInAdServer server;
    /** What the app's WeltarenEventListener heard: the callback's name, or the WeltarenError name. */
    public final List<String> events = new CopyOnWriteArrayList<String>();
    public final WeltarenEventListener listener = new WeltarenEventListener() {
        @Override public void onInitialized() { events.add("onInitialized"); }
        @Override public void onError(WeltarenError error) { events.add(error.name()); }
        @Override public void onShowOffers() { events.add("onShowOffers"); }
        @Override public void onCloseOffers() { events.add("onCloseOffers"); }
        @Override public void onShowPopup() { events.add("onShowPopup"); }
        @Override public void onClosePopup() { events.add("onClosePopup"); }
    };

    public StandInSupport() throws Exception {
        this(DATA);
    }

    public StandInSupport(Path dataDir) throws Exception {
        // State is reset before the server starts, so leftovers from an earlier test in the same
        // process cannot affect this init.
        SdkState.initStatus = SdkState.InitStatus.NOT_STARTED;
        SdkState.adShowingState = SdkState.AdShowingState.NOT_SHOWING_AD;
        // Weltaren.eventListener is a static field, so the previous test's listener object would
        // otherwise stay set.
        Weltaren.eventListener = null;
        // Port 0 picks a free port, which baseUrl then reports.
        server = StandInAdServer.start(0, dataDir);
        WeltarenConfig.setCdnBaseUrl(server.baseUrl() + "/SDK/Android/");
    }

    /** Weltaren.init as an app calls it, then waits for its first answer. */
    public void init(Activity activity) throws Exception {
        Weltaren.init(activity, APP_ID, listener);
        // Waits for the first event of any kind, so a failing init returns too, with its error as
        // the only event.
        TestServer.waitFor(() -> !events.isEmpty());
    }

    /**
     * A copy of the stand-in's data with one file's body replaced (file null: a plain copy); a
     * null body removes the file, and the stand-in then answers 404 for it.
     */
    public static Path dataWith(String file, String body) throws Exception {
        // Files.walk lists each directory before its contents, so directories are copied before
        // the files inside them.
        Path dir = Files.createTempDirectory("standin");
        try (Stream<Path> all = Files.walk(DATA)) {
            for (Path p : (Iterable<Path>) all::iterator) {
                // For the root itself, relativize gives an empty path that resolves to dir, which
                // already exists and is skipped.
                Path to = dir.resolve(DATA.relativize(p).toString());
                if (!Files.exists(to)) Files.copy(p, to);
            }
        }
        if (file == null) return dir;
        // Deleting a file makes the server answer 404 for it.
        if (body == null) Files.delete(dir.resolve(file));
        else Files.write(dir.resolve(file), body.getBytes("UTF-8"));
        return dir;
    }

    public boolean requested(String pathPart) {
        // Substring match anywhere in the logged request, so the query part counts as well.
        for (String r : server.requests()) if (r.contains(pathPart)) return true;
        return false;
    }

    public void stop() {
        server.stop();
    }
}
