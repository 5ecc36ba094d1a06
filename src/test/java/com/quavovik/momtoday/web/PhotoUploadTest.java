/*
 * Exercises the photo upload that the page script starts through the m2App bridge. openFile calls
 * the bridge and picks a dialog item: 0 starts a camera capture and 1 a gallery pick. The tests
 * then answer each started activity by hand, run CropImageActivity on the app's crop request and
 * feed its result back. uploaded waits for the upload to end, then checks the newest file the test
 * server received and the three script calls made around it. openFile sets the shared fields main
 * and loads, so each test calls it first, directly or through pickFromGallery.
 */
package com.quavovik.momtoday.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.quavovik.momtoday.AppHost;
import com.quavovik.momtoday.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import server.SiteServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingWebView.class)
public class PhotoUploadTest extends AppHost {

    /**
     * The uri that the gallery result points at. Each test registers, on main's content resolver,
     * the bytes that reading this uri returns.
     */
    private static final Uri GALLERY_PHOTO = Uri.parse("content://media/external/images/media/7");

    /**
     * Set by openFile and read by every later helper, so they hold nothing until openFile has run
     * in the current test.
     */
    private Activity main;
    private List<String> loads;

    /**
     * The first byte of the output tells the formats apart: 0xFF for JPEG and 0x89 for PNG. The
     * tests use it to see which format was uploaded.
     */
    private static byte[] photo(Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The 400x200 size gives the crop and resize steps a non-square image to work on.
        Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        return out.toByteArray();
    }

    /** Page script asks for a photo; the user picks the dialog's item. */
    private IntentForResult openFile(String options, int item) throws Exception {
        launch();
        main = startNext();
        WebView webView = main.findViewById(R.id.webview1);
        // Taken before the bridge call, so the upload's script calls land in this same list.
        loads = loads(webView);
        // getNextStartedActivityForResult removes the entry it returns. Emptying the queue here
        // means the call at the end of openFile returns the picker that the dialog started.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // only the pickers started from here on are wanted
        }
        ((WebViewController.JsBridge) shadowOf(webView).getJavascriptInterface("m2App")).openFile("onUploaded", options);
        // Item 0 leads to ACTION_IMAGE_CAPTURE and item 1 to ACTION_PICK, as the camera and
        // gallery tests assert.
        shadowOf(dialog()).clickOnItem(item);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private IntentForResult pickFromGallery(String options, byte[] photo) throws Exception {
        IntentForResult pick = openFile(options, 1);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Registered before the result is delivered, because the app opens GALLERY_PHOTO while it
        // handles that result.
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(GALLERY_PHOTO, () -> new ByteArrayInputStream(photo));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(GALLERY_PHOTO));
        // Returns the crop request the app starts next. When useCropper is false the app starts
        // nothing and this is null.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** The cropper runs on its request and hands its result back. */
    private void crop(IntentForResult request) throws Exception {
        // setup runs onCreate, which in CropImageActivity crops, sets the result and finishes at
        // once, so the result code and intent can be read right away.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
        // Robolectric does not route a finished activity's result back to its caller, so it is
        // handed to main by hand under the app's own request intent.
        shadowOf(main).receiveResult(request.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    private SiteServer.Upload uploaded(String indicator) {
        // The hide call is the last script call of an upload, so once it appears the upload and
        // the onUploaded call are both recorded.
        waitUntil(() -> loads.get(loads.size() - 1).contains("'hide'"));
        SiteServer.Upload upload = server.uploads.get(server.uploads.size() - 1);
        String url = "http://www.webapp.example/upload/" + upload.file.getName();
        // The first recorded load happens before the upload and is skipped. JSONObject.quote wraps
        // each value in double quotes, so "#photo" gives javascript:loading("#photo");.
        assertEquals(List.of("javascript:loading(" + JSONObject.quote(indicator) + ");",
                "javascript:onUploaded(" + JSONObject.quote(url) + ");",
                "javascript:loading(" + JSONObject.quote(indicator) + ", 'hide');"), loads.subList(1, loads.size()));
        return upload;
    }

    @Test
    public void galleryPhotoIsCroppedUploadedAndHandedToThePage() throws Exception {
        // Worked case: the 400x200 JPEG is cut, centred, to 200x200 for 1x1, then scaled exactly
        // to 100x100 and written as PNG. The svr* options do not reach the cropper; they reach the
        // server as the resize, width, height and quality params.
        IntentForResult cropRequest = pickFromGallery("{\"indicator\":\"#photo\",\"cropAspectRatio\":\"1x1\","
                + "\"cropRequestSize\":\"100x100\",\"cropRequestSizeOption\":\"exact\",\"cropFormat\":\"png\","
                + "\"svrResize\":\"fit\",\"svrResizeSize\":\"640x480\",\"svrQuality\":\"80\"}",
                photo(Bitmap.CompressFormat.JPEG));
        crop(cropRequest);

        SiteServer.Upload upload = uploaded("#photo");
        // A PNG first byte, although the source was a JPEG, shows that cropFormat png reached the
        // cropper.
        assertEquals((byte) 0x89, Files.readAllBytes(upload.file.toPath())[0]);
        Bitmap image = BitmapFactory.decodeFile(upload.file.getPath());
        assertEquals(100, image.getWidth());
        assertEquals(100, image.getHeight());
        assertEquals("fit", upload.params.get("resize"));
        // The app sends rotation as "false" although the options set nothing for it.
        assertEquals("false", upload.params.get("rotation"));
        assertEquals("640", upload.params.get("width"));
        assertEquals("480", upload.params.get("height"));
        assertEquals("80", upload.params.get("quality"));
    }

    /** The device's media store, as far as a camera intent needs it: a scanned file keeps its uri. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded; it has no state to set up.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void cameraPhotoIsCroppedWithDefaultsAndUploaded() throws Exception {
        // Installed under the media store authority so that the app's camera flow finds a provider
        // there.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // "#camera" is not JSON, so it serves as the indicator, which uploaded("#camera") later
        // checks.
        IntentForResult capture = openFile("#camera", 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The app chose the output location in EXTRA_OUTPUT. The test writes the photo there as a
        // camera would, so that uri's path has to be a real file path.
        Files.write(new File(output.getPath()).toPath(), photo(Bitmap.CompressFormat.JPEG));
        // The result carries no data, so the app has to read the photo from the output uri it
        // chose itself.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
        crop(shadowOf(main).getNextStartedActivityForResult());

        File upload = uploaded("#camera").file;
        assertEquals((byte) 0xFF, Files.readAllBytes(upload.toPath())[0]);
        // With the default options the JPEG format and the full 400-pixel width both survive
        // cropping.
        assertEquals(400, BitmapFactory.decodeFile(upload.getPath()).getWidth());
    }

    @Test
    public void withoutCropperTheOriginalIsUploaded() throws Exception {
        byte[] original = photo(Bitmap.CompressFormat.PNG);
        // With useCropper false the app starts no crop request, and the exact original bytes are
        // uploaded.
        assertNull(pickFromGallery("{\"useCropper\":false,\"indicator\":\"#raw\"}", original));
        assertArrayEquals(original, Files.readAllBytes(uploaded("#raw").file.toPath()));
    }

    @Test
    public void failedUploadHidesTheIndicator() throws Exception {
        IntentForResult pick = openFile("{\"useCropper\":false,\"indicator\":\"#fail\"}", 1);
        // Switched off before the result is delivered, so the upload that the result triggers
        // fails.
        networkOff();
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(GALLERY_PHOTO,
                () -> new ByteArrayInputStream(photo(Bitmap.CompressFormat.PNG)));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(GALLERY_PHOTO));

        // One earlier load plus the show and hide calls make three, and there is no onUploaded
        // call between them.
        waitUntil(() -> loads.size() == 3);
        assertEquals(List.of("javascript:loading(\"#fail\");", "javascript:loading(\"#fail\", 'hide');"),
                loads.subList(1, 3));
    }
}
