package com.pelrerex.hrbrid;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrerex.hrbrid.common.bean.VersionInfo;
import com.pelrerex.hrbrid.constant.BinatoneConfig;
import com.pelrerex.hrbrid.constant.WebUrlConfig;
import com.pelrerex.hrbrid.util.FileUtil;
import com.pelrerex.hrbrid.util.GlobalInfo;

import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.BackendStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start command: plays the host's part for the app under Robolectric, as a phone would, and
 * no more. It starts BackendStub (folder stubs/backend/www, or the first argument) on a free loopback
 * port and points the app at it (BinatoneConfig.PACKAGE_ENVIRONMENT = 4, WebUrlConfig.SERVER_HOST),
 * starts the manifest's MAIN/LAUNCHER activity, runs the main looper, starts the activities the app
 * starts and ends those it finishes, and prints the screen. Each line read from standard input taps
 * the visible button of that text (or content description), answers a pending permission request
 * ("allow" / "deny"), or presses "back"; the new screen is printed after each. EOF ends it.
 * Tests drive the app through the same host: {@link #launch()}, {@link #tap}, {@link #answer},
 * {@link #until}, and the {@link Backend} rule.
 */
public class AppLauncher {

    public static void main(String[] args) {
        // Run reads the folder from this property, since JUnitCore passes it no arguments.
        System.setProperty("backend.dir", args.length > 0 ? args[0] : "stubs/backend/www");
        // Going through JUnitCore lets RobolectricTestRunner set up the Android sandbox the app
        // runs in.
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        // The exit code is 0 only when the run passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = Assets.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            BackendStub stub = new BackendStub(new File(System.getProperty("backend.dir")));
            point(stub.start(0));
            System.out.println("backend stand-in at " + stub.url() + " (" + System.getProperty("backend.dir") + ")");
            AppLauncher host = launch();
            System.out.println(host.settle());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                System.out.println("> " + line);
                // "back", "allow" and "deny" are matched in any case before taps. A button
                // labelled with one of these words cannot be tapped from here.
                boolean done = line.equalsIgnoreCase("back") ? host.back()
                        : line.equalsIgnoreCase("allow") || line.equalsIgnoreCase("deny") ? host.answer(line.equalsIgnoreCase("allow"))
                        : host.tap(line);
                // A line nothing answers leaves the screen as it was, so the screen is not settled
                // or printed again.
                System.out.println(done ? host.settle() : "(nothing on the screen answers \"" + line + "\")");
            }
            stub.stop();
        }
    }

    /**
     * Robolectric's AssetManager.list names every file below the folder ("code/dist/index.html"); a phone
     * names the folder's own entries ("code"), which SplashActivity's copy of the bundled H5 walks.
     */
    @Implements(AssetManager.class)
    public static class Assets extends ShadowArscAssetManager14 {
        @Implementation
        protected static String[] nativeList(long ptr, String path) throws IOException {
            // LinkedHashSet keeps the first order and drops repeats: "code/dist/index.html" and
            // "code/config" give "code" once.
            Set<String> names = new LinkedHashSet<>();
            // Robolectric lists every file below path, relative to it.
            for (String name : ShadowArscAssetManager10.nativeList(ptr, path)) {
                names.add(name.split("/")[0]);
            }
            return names.toArray(new String[0]);
        }
    }

    /** Points the app at the backend, by the setting that leaves SERVER_HOST to be set. */
    public static void point(String baseUrl) {
        BinatoneConfig.PACKAGE_ENVIRONMENT = 4;
        WebUrlConfig.SERVER_HOST = baseUrl;
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /** The app's activities, the top one last. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents the app sent outside itself (e.g. the package installer). */
    public final List<Intent> outside = new ArrayList<>();
    /**
     * The request last answered. It is compared by identity, so that request never shows as
     * pending again.
     */
    private ShadowActivity.PermissionsRequest answered;

    /** A first start as the user goes through it: taps Agree on the licence dialog, allows the location permission. */
    public static AppLauncher launchAgreeing() {
        AppLauncher host = launch();
        host.until(() -> host.tap("Agree"));
        host.until(() -> host.answer(true));
        return host;
    }

    /** Starts the manifest's launcher activity as the phone's launcher does. */
    public static AppLauncher launch() {
        AppLauncher host = new AppLauncher();
        host.start(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
        return host;
    }

    public void start(Intent intent) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            return; // the system's permission dialog: shown and answered by this host
        }
        // Implicit intents and those for other packages are recorded, not started; screen lists
        // them.
        if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
            outside.add(intent);
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // This follows the platform's order: the lower activity pauses, the new one is
            // created, started and resumed, then the lower one stops.
            ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (below != null) {
                below.pause();
            }
            stack.add(Robolectric.buildActivity(type, intent).setup());
            // setup() has run onCreate, so a page the new activity loaded can be reported as
            // finished now.
            pageLoaded(top().getWindow().getDecorView());
            if (below != null) {
                below.stop();
            }
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for a page on top and returns the url its WebView loaded. */
    public String page() {
        until(() -> top() instanceof WebActivity);
        // The last url given to loadUrl; navigation inside the page is not followed.
        return shadowOf(((WebActivity) top()).getWebView()).getLastLoadedUrl();
    }

    /** The WebView engine's part: the page an activity opened tells it has loaded (the page's own script does not run here). */
    private static void pageLoaded(View v) {
        // Only WebViews that loaded something are told. Progress 100 goes first, then
        // onPageFinished with that url.
        if (v instanceof WebView && shadowOf((WebView) v).getLastLoadedUrl() != null) {
            ShadowWebView web = shadowOf((WebView) v);
            if (web.getWebChromeClient() != null) {
                web.getWebChromeClient().onProgressChanged((WebView) v, 100);
            }
            if (web.getWebViewClient() != null) {
                web.getWebViewClient().onPageFinished((WebView) v, web.getLastLoadedUrl());
            }
        }
        // Children are walked too, so a WebView nested anywhere in the layout is reached.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            pageLoaded(((ViewGroup) v).getChildAt(i));
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs what is due on the main looper, then starts and ends activities as the system would. */
    public void pump() {
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        // Activities the app started during those tasks are taken in the order they were started.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            start(next);
        }
        // Going from the top down means a removal does not shift the entries still to be checked.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                // Only the top one needs pausing and stopping; lower ones were stopped when
                // something started over them.
                if (wasTop) {
                    c.pause().stop();
                }
                c.destroy();
                stack.remove(i);
                if (wasTop && !stack.isEmpty()) {
                    // The activity now on top comes back through restart and resume.
                    stack.get(stack.size() - 1).restart().resume();
                }
            }
        }
    }

    /** Pumps until the check holds; fails after 10 s with the screen. */
    public void until(BooleanSupplier check) {
        // The check runs after each pump and once more after the deadline has passed. A check that
        // holds on that last pump still passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            pump();
            if (check.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; screen:\n" + screen());
            }
            sleep();
        }
    }

    /** Pumps until the screen stays the same for half a second with nothing loading (at most a minute). */
    public String settle() {
        // last starts empty, so the first screen always counts as a change.
        String last = "";
        long since = System.currentTimeMillis(), end = since + 60000;
        while (System.currentTimeMillis() < end) {
            pump();
            String now = screen();
            // While busy, the half-second wait starts over even if the screen text stays the same.
            if (!now.equals(last) || busy()) {
                last = now;
                since = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - since > 500) {
                break;
            }
            sleep();
        }
        // After a minute without settling, the last screen is returned and no failure is raised.
        return last;
    }

    /** A background task running, or a spinner dialog on top (one left under another dialog is no work going on). */
    private boolean busy() {
        StringBuilder topmost = new StringBuilder();
        // Only a dialog's window is searched for a spinner; a ProgressBar in the activity itself
        // does not count.
        if (topmost() != null && topmost() != top().getWindow()) {
            describe(topmost().getDecorView(), topmost);
        }
        // Running AsyncTasks count as work even when nothing on screen shows them.
        return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0 || topmost.toString().contains("(loading)");
    }

    /** The window that takes taps and keys: the last dialog shown over the top activity, else the activity's. */
    private Window topmost() {
        if (top() == null) {
            return null;
        }
        List<Dialog> dialogs = dialogs(top());
        // The last showing dialog is taken as the one on top.
        return dialogs.isEmpty() ? top().getWindow() : dialogs.get(dialogs.size() - 1).getWindow();
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** What the screen shows: the top activity, its views, the dialogs over it and a pending permission request. */
    public String screen() {
        StringBuilder sb = new StringBuilder("== ");
        Activity top = top();
        if (top == null) {
            sb.append("no activity of the app on the screen\n");
        } else {
            sb.append(top.getClass().getSimpleName()).append(" ==\n");
            describe(top.getWindow().getDecorView(), sb);
            // Dialogs follow the activity's views, in the order they were shown.
            for (Dialog d : dialogs(top)) {
                sb.append("  -- dialog --\n");
                describe(d.getWindow().getDecorView(), sb);
            }
            ShadowActivity.PermissionsRequest request = pendingRequest();
            if (request != null) {
                sb.append("  -- permission request: ").append(TextUtils.join(", ", request.requestedPermissions)).append(" [allow] [deny] --\n");
            }
        }
        for (Intent i : outside) {
            sb.append("started outside the app: ").append(i.getAction()).append(' ').append(i.getData()).append(' ').append(i.getType()).append('\n');
        }
        return sb.toString();
    }

    private List<Dialog> dialogs(Activity owner) {
        List<Dialog> list = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            // A dialog's context may be a wrapper such as ContextThemeWrapper. Unwrapping stops at
            // the Activity because an Activity is itself a ContextWrapper.
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            // getShownDialogs keeps dismissed dialogs too, so only showing ones of this activity
            // count.
            if (d.isShowing() && c == owner) {
                list.add(d);
            }
        }
        return list;
    }

    private void describe(View v, StringBuilder sb) {
        if (v instanceof WebView) {
            // The url stands for the page, and the WebView's children are not walked.
            sb.append("  page: ").append(shadowOf((WebView) v).getLastLoadedUrl()).append(v.isShown() ? "" : " (hidden)").append('\n');
            return;
        }
        // An invisible or gone view hides its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String label = label(v);
        if (v instanceof ProgressBar) {
            sb.append("  (loading)\n");
        } else if (v.hasOnClickListeners() && label != null) {
            sb.append("  [").append(label).append("]\n");
        } else if (v instanceof TextView && label != null) {
            // Continuation lines are indented so they stay under the same view.
            sb.append("  ").append(label.replace("\n", "\n  ")).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                describe(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    private static String label(View v) {
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        // Text comes first. The content description is the fallback, for example on an image
        // button.
        if (TextUtils.isEmpty(text)) {
            text = v.getContentDescription();
        }
        // The label is trimmed, so taps match without the surrounding spaces.
        return TextUtils.isEmpty(text) ? null : text.toString().trim();
    }

    /** Taps the visible button of that label on the topmost window; false when there is none. */
    public boolean tap(String label) {
        View button = topmost() == null ? null : find(topmost().getDecorView(), label);
        // performClick returns false when the view had no click listener to call.
        return button != null && button.performClick();
    }

    private static View find(View v, String label) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The first match in depth-first order wins, and a matching parent hides matching
        // children.
        if (v.hasOnClickListeners() && label.equalsIgnoreCase(label(v))) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private ShadowActivity.PermissionsRequest pendingRequest() {
        ShadowActivity.PermissionsRequest request = top() == null ? null : shadowOf(top()).getLastRequestedPermission();
        return request == answered ? null : request;
    }

    /** Answers the pending permission request as the user does; false when there is none. */
    public boolean answer(boolean allow) {
        ShadowActivity.PermissionsRequest request = pendingRequest();
        if (request == null) {
            return false;
        }
        answered = request;
        // One result per requested permission, all carrying the same answer.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The app's permission state changes before the callback, so a check inside
        // onRequestPermissionsResult sees the answer.
        if (allow) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(app).denyPermissions(request.requestedPermissions);
        }
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    /** The back key, to the topmost window. */
    public boolean back() {
        Window window = topmost();
        // ACTION_DOWN then ACTION_UP, the pair a key press sends.
        for (int action = KeyEvent.ACTION_DOWN; window != null && action <= KeyEvent.ACTION_UP; action++) {
            // The window's callback is the dialog or activity that owns that window.
            window.getCallback().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        // Returns false only when no activity of the app is on the screen.
        return window != null;
    }

    /** For tests: BackendStub on a temp folder of the test's own files, the app pointed at it, no app files of an earlier test. */
    public static class Backend extends TemporaryFolder {
        public BackendStub stub;

        @Override
        protected void before() throws Throwable {
            super.before();
            stub = new BackendStub(getRoot());
            point(stub.start(0));
            // One process keeps one files folder, but BinatoneConfig's paths (and FileProvider's roots) stay
            // as the first app of this JVM found them: this test's app gets that same external storage.
            Path root = new File(BinatoneConfig.BASE_DIR).getParentFile().toPath();
            File storage = Environment.getExternalStoragePublicDirectory(null);
            // root climbs one level for each level the files folder lies below public storage. For
            // storage/Android/data/pkg/files that is four levels, so root ends where the first
            // app's storage began.
            for (File f = RuntimeEnvironment.getApplication().getExternalFilesDir(null); !f.equals(storage); f = f.getParentFile()) {
                root = root.getParent();
            }
            ShadowEnvironment.setExternalStoragePublicDirectory(root);
            // Clearing FileProvider's cached path strategies makes it build its roots again
            // against the storage set above.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
            // Files an earlier test's app left are removed, and the version info is reset the same
            // way.
            FileUtil.deleteAllFiles(new File(BinatoneConfig.BASE_DIR));
            GlobalInfo.appVerInfo = new VersionInfo();
        }

        @Override
        protected void after() {
            // The server stops before the temp folder is deleted under it.
            stub.stop();
            super.after();
        }

        public File file(String name, String content) throws Exception {
            File f = new File(getRoot(), name);
            // Parent folders are made, so names such as "a/b.json" work; an existing file is
            // overwritten.
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(content.getBytes(StandardCharsets.UTF_8));
            }
            return f;
        }

        /** An H5 bundle as the server offers it: H5/config with the version, H5/code/dist/index.html. */
        public File h5zip(String name, int version, String index) throws Exception {
            File f = new File(getRoot(), name);
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
                zip.putNextEntry(new ZipEntry("H5/config"));
                // The version goes in as a JSON string: version 3 gives {"version":"3"}.
                zip.write(("{\"version\":\"" + version + "\"}").getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("H5/code/dist/index.html"));
                zip.write(index.getBytes(StandardCharsets.UTF_8));
            }
            return f;
        }
    }
}
