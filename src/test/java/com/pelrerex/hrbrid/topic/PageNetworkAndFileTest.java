/*
 * Drives a page harness by publishing request topics and then reading the newest reply or post
 * through PageDataTest's data and status helpers. Each request is checked both by its answer and
 * by what it left behind: files on disk, what a local HTTP server received, or the activities it
 * started. Before each test, external storage is reported as mounted and a BackendStub is started
 * over a per-test temporary folder. Its base URL is spliced into the request JSON, and the same
 * folder holds what the server receives as uploads and what it serves as downloads.
 */
package com.pelrerex.hrbrid.topic;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelrerex.hrbrid.ImageCropActivity;
import com.pelrerex.hrbrid.PageHarness;
import com.pelrerex.hrbrid.constant.BinatoneConfig;
import com.pelrerex.hrbrid.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import backend.BackendStub;

import static com.pelrerex.hrbrid.topic.PageDataTest.data;
import static com.pelrerex.hrbrid.topic.PageDataTest.status;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page's network, upload, file and image requests; HTTP goes to the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHarness.RecordingWebView.class)
public class PageNetworkAndFileTest {

    /**
     * A new folder for each test, removed by JUnit afterwards; server uploads appear under its
     * uploads directory, and files placed at its root are served under /files/.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendStub server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Set before any page opens, so the file and image requests below find external storage
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new BackendStub(folder.getRoot());
        // The returned base URL is prefixed to every /echo, /upload and /files/ path in the tests.
        base = server.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Reads the whole file and decodes it as UTF-8, so text written by the server can be compared
     * with a string.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void networkStatusNoticeAndThePageDescribedRequest() {
        PageHarness page = PageDataTest.open("response/network/*", "post/network/*");
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // An active, connected Wi-Fi network; with it, both the status reply and the change post
        // carry status 2.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        page.publish("request/network/status", "{}");
        assertEquals(2, data("response/network/status").get("status").getAsInt());
        // The connectivity broadcast makes the app post statusChanged with the same status the
        // direct query gave.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(2, data("post/network/statusChanged").get("status").getAsInt());

        // A POST with contentType 0: the echo endpoint shows the param object sent as the JSON
        // body {"page":1}, and the S-userId header reported under the key S-userid.
        page.publish("request/network/data", "{\"method\":\"post\",\"url\":\"" + base + "/echo\",\"contentType\":0,"
                + "\"param\":{\"page\":1},\"header\":{\"S-userId\":\"42\"},\"timeout\":5}");
        JsonObject rsp = data("response/network/data");
        assertEquals(200, rsp.get("status").getAsInt());
        JsonObject echo = rsp.getAsJsonObject("data");
        assertEquals("POST", echo.get("method").getAsString());
        assertEquals("{\"page\":1}", echo.get("body").getAsString());
        assertEquals("42", echo.getAsJsonObject("headers").get("S-userid").getAsString());
        // Cleared between requests on the same topic, so the next data lookup sees only the new
        // reply.
        PageHarness.RecordingWebView.scripts.clear();
        // A GET with contentType 1 appends param to the query the url already has, form-encoded:
        // a=1 stays first and "x y" becomes x+y, giving a=1&q=x+y.
        page.publish("request/network/data", "{\"method\":\"get\",\"url\":\"" + base + "/echo?a=1\",\"contentType\":1,\"param\":{\"q\":\"x y\"}}");
        assertEquals("a=1&q=x+y", data("response/network/data").getAsJsonObject("data").get("query").getAsString());
        PageHarness.RecordingWebView.scripts.clear();
        // An ftp url is refused with status -5.
        page.publish("request/network/data", "{\"method\":\"get\",\"url\":\"ftp://127.0.0.1/echo\"}");
        assertEquals(-5, status("response/network/data"));
    }

    @Test
    public void fileAndLogUploadsArriveAtTheServer() throws Exception {
        PageHarness page = PageDataTest.open("response/network/*", "post/network/*");
        // Root type 0 resolves to getCustomDirStr(0), so the filePath up/note.txt in the request
        // names this file.
        FileUtil.write2File(FileUtil.getCustomDirStr(0) + "up", "note.txt", "hello".getBytes());
        page.publish("request/network/updateFile", "{\"url\":\"" + base + "/upload\",\"filePathType\":0,\"filePath\":\"up/note.txt\","
                + "\"contentType\":\"text/plain\",\"param\":{\"kind\":\"note\"},\"timeout\":5}");
        // Status 0 on success; the server keeps the upload under uploads/ with its file name, and
        // the last progress post reads 100.
        assertEquals(0, data("response/network/updateFile").get("status").getAsInt());
        assertEquals("hello", read(new File(folder.getRoot(), "uploads/note.txt")));
        assertEquals(100, data("post/network/progress/uploadFile").get("progress").getAsInt());

        File log = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "BabyNite/log/h5Log.txt");
        FileUtil.write2File(log.getParent(), log.getName(), "line 1".getBytes());
        page.publish("request/network/uploadLog", "{\"url\":\"" + base + "/upload\",\"header\":{\"S-userId\":\"42\"},\"timeout\":5}");
        assertEquals(0, status("response/network/uploadLog"));
        try (ZipFile zip = new ZipFile(new File(folder.getRoot(), "uploads/h5Log.zip"))) {
            assertEquals(6, zip.getEntry("h5Log.txt").getSize());
        }
        // A successful log upload deletes the local log.
        assertFalse(log.exists());
        PageHarness.RecordingWebView.scripts.clear();
        // A filePath with no file behind it is answered with -6.
        page.publish("request/network/updateFile", "{\"url\":\"" + base + "/upload\",\"filePathType\":0,\"filePath\":\"up/none.txt\"}");
        assertEquals(-6, status("response/network/updateFile"));
    }

    @Test
    public void filesAreCheckedMovedAndDownloaded() throws Exception {
        PageHarness page = PageDataTest.open("response/file/*", "post/file/*");
        FileUtil.write2File(FileUtil.getCustomDirStr(0) + "tmp", "a.jpg", new byte[]{1, 2, 3});
        // Moves from root type 0 to root type 1, which is the download directory constant, as the
        // check after it reads.
        page.publish("request/file/move", "{\"sourceRootPathType\":0,\"sourceFilePath\":\"tmp/a.jpg\","
                + "\"destinationRootPathType\":1,\"destinationFilePath\":\"photos/b.jpg\"}");
        assertEquals(0, status("response/file/move"));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(BinatoneConfig.DIR_DOWNLOAD, "photos/b.jpg").toPath()));
        // Each entry is answered by its id: the moved file exists at its destination (1), while
        // the source reads 0, so the move removed it.
        page.publish("request/file/exist", "{\"data\":[{\"id\":1,\"rootPathType\":1,\"filePath\":\"photos/b.jpg\"},"
                + "{\"id\":2,\"rootPathType\":0,\"filePath\":\"tmp/a.jpg\"}]}");
        JsonArray exist = data("response/file/exist").getAsJsonArray("data");
        assertEquals(1, exist.get(0).getAsJsonObject().get("exist").getAsInt());
        assertEquals(0, exist.get(1).getAsJsonObject().get("exist").getAsInt());
        // An empty data array is answered with -5.
        page.publish("request/file/exist", "{\"data\":[]}");
        assertEquals(-5, status("response/file/exist"));

        // Placed at the server root, so it is served as /files/song.mp3.
        Files.write(new File(folder.getRoot(), "song.mp3").toPath(), "la la la".getBytes());
        page.publish("request/file/download", "{\"id\":7,\"sourceURL\":\"" + base + "/files/song.mp3\",\"rootPathType\":1,\"destinationPath\":\"music/song.mp3\"}");
        assertEquals(0, status("response/file/download"));
        JsonObject progress = data("post/file/download/progress");
        // Compared as a string, so the fields must also come in the order id, progress, status.
        assertEquals("{\"id\":7,\"progress\":100,\"status\":0}", progress.toString());
        // The downloaded bytes are found in the destination's folder under the request id, as
        // music/7.
        assertEquals("la la la", read(new File(BinatoneConfig.DIR_DOWNLOAD, "music/7")));
    }

    @Test
    public void pickedImageIsCopiedAndCameraPhotoCropped() throws Exception {
        // Granted up front, so no permission request interrupts the pick and camera flows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        PageHarness page = PageDataTest.open("response/imageRes/*");
        ShadowActivity shadow = shadowOf(page.activity);
        page.publish("request/imageRes/permission", "{\"type\":0}");
        assertEquals(1, data("response/imageRes/permission").get("permission").getAsInt());
        // A path that climbs out of its root with ../ is refused with -5.
        page.publish("request/imageRes/get", "{\"type\":0,\"rootPathType\":0,\"path\":\"../../x.jpg\"}");
        assertEquals(-5, status("response/imageRes/get"));

        File picked = folder.newFile("picked.jpg");
        Files.write(picked.toPath(), new byte[]{9, 8, 7});
        // Type 0 starts an ACTION_PICK activity; with editing 0, the picked file is copied without
        // a crop.
        page.publish("request/imageRes/get", "{\"type\":0,\"rootPathType\":0,\"path\":\"avatar/me.jpg\",\"editing\":0}");
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returning the file's URI makes the app copy its bytes to avatar/me.jpg under BASE_DIR
        // and answer with status 1.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(1, data("response/imageRes/get").get("status").getAsInt());
        assertArrayEquals(new byte[]{9, 8, 7}, Files.readAllBytes(new File(BinatoneConfig.BASE_DIR, "avatar/me.jpg").toPath()));

        // Type 1 starts the camera; editing 1 adds a crop step after the photo.
        page.publish("request/imageRes/get", "{\"type\":1,\"rootPathType\":0,\"path\":\"avatar/crop.png\",\"editing\":1}");
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the photo itself, a 40 by 20 JPEG, at BASE_DIR under the last segment of
        // the camera's output URI.
        try (FileOutputStream out = new FileOutputStream(new File(BinatoneConfig.BASE_DIR, output.getLastPathSegment()))) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // The crop activity is run on the crop intent, and its result code is handed back to the
        // page's activity.
        Activity cropper = Robolectric.buildActivity(ImageCropActivity.class, crop).setup().get();
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), null);
        assertEquals(1, data("response/imageRes/get").get("status").getAsInt());
        Bitmap cropped = BitmapFactory.decodeFile(BinatoneConfig.BASE_DIR + "/avatar/crop.png");
        // The 40 by 20 photo is saved as a 20 by 20 image at the requested path.
        assertEquals(20, cropped.getWidth());
        assertEquals(20, cropped.getHeight());
    }

    /** With nothing granted the camera asks once for all it lacks; a photo taken without crop lands in the page's path. */
    @Test
    public void cameraAsksOnceForWhatIsMissingAndKeepsTheUncroppedPhoto() throws Exception {
        PageHarness page = PageDataTest.open("response/imageRes/*");
        ShadowActivity shadow = shadowOf(page.activity);
        String get = "{\"type\":1,\"rootPathType\":0,\"path\":\"avatar/photo.jpg\",\"editing\":0}";
        // Nothing is granted in this test, so the camera request first asks for permissions.
        page.publish("request/imageRes/get", get);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        // All three permissions are asked for in one request.
        assertEquals(3, asked.requestedPermissions.length);
        // the user allows the camera and not the storage
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // 0 and -1 are the platform's granted and denied codes, matched by position to
        // requestedPermissions.
        page.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, -1, -1});
        // With storage still denied, the get is answered with status 2.
        assertEquals(2, data("response/imageRes/get").get("status").getAsInt());
        // Type 1 now reports 1 and type 0 reports 0, matching the camera granted and storage
        // denied.
        page.publish("request/imageRes/permission", "{\"type\":1}");
        assertEquals(1, data("response/imageRes/permission").get("permission").getAsInt());
        page.publish("request/imageRes/permission", "{\"type\":0}");
        assertEquals(0, data("response/imageRes/permission").get("permission").getAsInt());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.publish("request/imageRes/get", get);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Plays the camera by writing three bytes at the output location.
        Files.write(new File(BinatoneConfig.BASE_DIR, output.getLastPathSegment()).toPath(), new byte[]{4, 5, 6});
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(1, data("response/imageRes/get").get("status").getAsInt());
        // Editing 0 keeps the photo as taken, so the same bytes end up at avatar/photo.jpg.
        assertArrayEquals(new byte[]{4, 5, 6}, Files.readAllBytes(new File(BinatoneConfig.BASE_DIR, "avatar/photo.jpg").toPath()));
    }
}
