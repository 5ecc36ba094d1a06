/*
 * Runs the splash screen. On creation it deletes cropped images from the cache directory, and
 * after a one-second delay it asks the server whether an update is needed. The reply chooses
 * between a forced update, an optional update, or going on to the main screen, and the reply's
 * clearCache flag is passed to the main screen. Each of these paths ends with finish, so this
 * activity closes once the user moves on.
 */
package com.quavovik.momtoday;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.quavovik.momtoday.core.Navigator;
import com.quavovik.momtoday.push.ApiClient;
import com.quavovik.momtoday.push.ApiRequest;
import com.quavovik.momtoday.push.ApiResponse;
import com.quavovik.util.CookieUtils;
import com.quavovik.util.StringUtils;
import com.quavovik.util.UiUtils;
import com.quavovik.util.ValueUtils;

import java.io.File;


public class IntroActivity extends AppCompatActivity {

    /**
     * Deletes cache files whose names start with "cropped" and end in .jpg, .png or .gif. Only the
     * extension check ignores case, so "Cropped_a.jpg" is kept while "cropped_a.JPG" is deleted.
     * Each file is logged with its size in KB and whether it was removed.
     */
    private void clearCropCache() {
        File cacheDir = getCacheDir();
        // getCacheDir or listFiles may return null, and then there is nothing to clean.
        if (cacheDir == null) {
            return;
        }
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        Log.d("m2app", "cache files count >> " + files.length);
        for (File file : files) {
            boolean isDelete = false;
            if(file.getName().startsWith("cropped") && StringUtils.endsWithAny(file.getName().toLowerCase(), ".jpg", ".png", ".gif")) {
                isDelete = file.delete();
            }
            Log.d("m2app", "cache file - [" + StringUtils.padLeft(StringUtils.formatThousands(file.length() / 1024L), 8) + "KB] " + file.getAbsolutePath() + " >> " + (isDelete ? "deleted" : "keep"));
        }
    }

    private void proceed(boolean clearCache) {
        launchMain(clearCache);
    }

    /**
     * The handler overrides only onSuccess, so a failed check falls to ErrorHandler's confirm
     * dialog. Because checkUpdate sets finishOnFailure, the activity closes once the user confirms
     * that dialog.
     */
    private void checkForUpdate() {
        //<< 업데이트 체크 >>
        ApiClient.create(this).checkUpdate(new ApiRequest.ErrorHandler() {
            @Override public void onSuccess(Context context, ApiRequest request, ApiResponse response) {
                String updateFlag = response.getString("updateFlag", "N");
                String updateMsg = response.getString("updateMsg", null);
                // Anything other than "Y", including a missing key, counts as false.
                boolean clearCache = response.getString("clearCache", "N").equals("Y");
                final String downloadUrl = response.getStringValue("downloadUrl");
                Log.d("m2app", "updateFlag >> " + updateFlag + ", clearCache >> " + clearCache);
                // F is a forced update: the only button opens downloadUrl and finishes, so the
                // user cannot continue into the app.
                if (updateFlag.equals("F")) {
                    String message = ValueUtils.toStringOr(updateMsg, "필수 업데이트가 있습니다.\n업데이트를 하셔야 이용가능합니다.");
                    UiUtils.showOkDialog(IntroActivity.this, message, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                            startActivity(intent);
                            finish();
                        }
                    }, "업데이트");
                } else if (updateFlag.equals("U")) {
                    // U is optional: the first button opens downloadUrl and finishes, and the
                    // second goes on to the main screen with the same clearCache flag.
                    String message = ValueUtils.toStringOr(updateMsg, "새로운 버전이 출시 되었습니다.\n업데이트 후 이용해 주세요.");
                    UiUtils.showTwoButtonDialog(IntroActivity.this, message, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                            startActivity(intent);
                            finish();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            proceed(clearCache);
                        }
                    }, "업데이트", "다음에");
                } else {
                    proceed(clearCache);
                }
            }
        });
    }


    private void launchMain(boolean clearCache) {
        Navigator.goMain(this, clearCache);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Log.d("m2app", "IntroActivity Bundle >> " + bundle);
        }
        clearCropCache();

        View splashImage = findViewById(R.id.imageView1);
        // The check starts one second after creation and is posted through the splash image's
        // view, so it runs on the main thread.
        splashImage.postDelayed(new Runnable() {
            @Override public void run() {
                checkForUpdate();
            }
        }, 1000);

        Log.d("m2app", "IntroActivity cookie >> " + CookieUtils.getSiteCookies());
    }

}
