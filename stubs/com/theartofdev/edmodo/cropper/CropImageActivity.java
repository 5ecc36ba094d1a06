// Working replacement for the image cropper library (not served): crops the image of the intent's
// uri, with no screen, to the aspect ratio asked for (centred), sizes it to the requested size by
// its option, and writes it in the format and quality asked for to cropped<time>.jpg/.png in the
// cache dir. The result intent's data is that file's uri.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        // The crop happens at once with no screen and a centred window, where the library lets the
        // user move the window before saving.
        try {
            InputStream in = getContentResolver().openInputStream(request.getData());
            Bitmap image = BitmapFactory.decodeStream(in);
            in.close();
            image = cropToAspect(image, request.getIntExtra("aspectX", 0), request.getIntExtra("aspectY", 0));
            image = resize(image, request.getIntExtra("width", 0), request.getIntExtra("height", 0),
                    request.getStringExtra("sizeOption"));

            String formatName = request.getStringExtra("format");
            Bitmap.CompressFormat format = formatName == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(formatName);
            String extension = format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg";
            File file = new File(getCacheDir(), "cropped" + System.currentTimeMillis() + extension);
            OutputStream out = new FileOutputStream(file);
            image.compress(format, request.getIntExtra("quality", 90), out);
            out.close();
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } catch (Exception e) {
            Log.e("cropper", "crop failed >> " + request.getData(), e);
            // A failure gives RESULT_CANCELED here, while the library returns its own error result
            // code carrying the exception.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static Bitmap cropToAspect(Bitmap image, int aspectX, int aspectY) {
        if (aspectX <= 0 || aspectY <= 0) {
            return image;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        if ((long) width * aspectY > (long) height * aspectX) {
            width = height * aspectX / aspectY;
        } else {
            height = width * aspectY / aspectX;
        }
        return Bitmap.createBitmap(image, (image.getWidth() - width) / 2, (image.getHeight() - height) / 2, width, height);
    }

    private static Bitmap resize(Bitmap image, int width, int height, String option) {
        if (width <= 0 || height <= 0) {
            return image;
        }
        if (CropImageView.RequestSizeOptions.RESIZE_EXACT.name().equals(option)) {
            return Bitmap.createScaledBitmap(image, width, height, true);
        }
        // Any option other than exact or fit, including NONE or no option, only shrinks here, as
        // RESIZE_INSIDE does. In the library, NONE ignores the requested size.
        float scale = Math.min(width / (float) image.getWidth(), height / (float) image.getHeight());
        if (scale >= 1 && !CropImageView.RequestSizeOptions.RESIZE_FIT.name().equals(option)) {
            return image;
        }
        return Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * scale), Math.round(image.getHeight() * scale), true);
    }
}
