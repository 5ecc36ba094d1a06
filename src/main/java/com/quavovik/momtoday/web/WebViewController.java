/*
 * Wraps a WebView in a controller that wires up navigation and chrome clients, an optional
 * pull-to-refresh layout and progress bar, and a JavaScript bridge exposed as m2App. create()
 * finds the refresh layout and progress bar by tag. applyWebSettings() must then run to hand these
 * to the clients and install them on the view, because the setters only store fields. Page script
 * calls the bridge, which switches to the UI thread. openFile asks the user for a camera or
 * gallery image, and the host activity must forward its results to onActivityResult, which may run
 * a cropper and then uploads the file. The picker options and callback name stay in fields between
 * these calls, and a successful upload calls the page callback with the image URL.
 */
package com.quavovik.momtoday.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.quavovik.momtoday.R;
import com.quavovik.momtoday.activity.LogonActivity;
import com.quavovik.momtoday.core.Navigator;
import com.quavovik.momtoday.push.ApiException;
import com.quavovik.momtoday.push.ApiRequest;
import com.quavovik.momtoday.push.ApiResponse;
import com.quavovik.momtoday.push.UploadTask;
import com.quavovik.util.DateFormatter;
import com.quavovik.util.FileUtils;
import com.quavovik.util.UiUtils;
import com.quavovik.util.UriFileUtil;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

import org.json.JSONObject;

public class WebViewController {
  private WebView webView;
  private Activity activity;
  private WebViewClient webViewClient;
  private WebChromeClient webChromeClient;
  private SwipeRefreshLayout refreshLayout;
  private ProgressBar progressBar;
  private UrlInterceptor urlRouter;
  /**
   * Set by captureFromCamera and read back in onActivityResult for request 1002 as the location of
   * the captured photo.
   */
  private File tempImageFile;
  /**
   * Name of the page function that receives the uploaded URL. Each openImagePicker call overwrites
   * it, so only the latest callback is ever invoked.
   */
  private String callbackName;
  /**
   * Null until openImagePicker runs, so onActivityResult and uploadFile must only be reached after
   * a picker was opened.
   */
  private JSONObject options;

  private WebViewController(WebView webView) {
    this.webView = webView;
  }

  /**
   * The web view's context must be an Activity because initialize casts it. The tags are searched
   * from the root view, so any view in the same window tagged webviewRefresh or webviewProgressBar
   * is used, and a missing one is simply skipped.
   */
  public static WebViewController create(WebView webView) {
    final WebViewController controller = new WebViewController(webView).initialize();
    SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) webView.getRootView()
        .findViewWithTag("webviewRefresh");
    if (refreshLayout != null) {
      controller.setRefreshLayout(refreshLayout);
    }
    ProgressBar progressBar = (ProgressBar) webView.getRootView()
        .findViewWithTag("webviewProgressBar");
    if (progressBar != null) {
      controller.setProgressBar(progressBar);
    }
    return controller;
  }

  /**
   * Installs the default router and clients. They only reach the view in applyWebSettings, so
   * callers can replace them with the setters before that.
   */
  private WebViewController initialize() {
    activity = (Activity) webView.getContext();
    setUrlRouter(new UrlInterceptor());
    setWebViewClient(new WebViewNavigationClient());
    setWebChromeClient(new WebViewChromeClient());
    return this;
  }

  /**
   * The chosen image comes back to onActivityResult with request code 1001, and its URI is in the
   * intent data.
   */
  private void pickFromGallery() {
    Intent intent = new Intent(Intent.ACTION_PICK);
    intent.setType("vnd.android.cursor.dir/image");
    intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    activity.startActivityForResult(intent, 1001);
  }

  /**
   * The camera writes to a file in a webapp folder under the public DCIM directory, named MT_ plus
   * a 14-digit timestamp plus .jpg. The path is kept in tempImageFile because onActivityResult
   * reads the photo from there, not from the result intent.
   */
  private void captureFromCamera() {
    String dateStr = DateFormatter.formatNow("yyyyMMddHHmmss");
    String fileName = "MT_" + dateStr + ".jpg";
    File captureFolder = new File(Environment.getExternalStoragePublicDirectory(
        Environment.DIRECTORY_DCIM), "webapp");
    if (!captureFolder.exists()) {
      captureFolder.mkdirs();
    }
    tempImageFile = new File(captureFolder, fileName);
    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempImageFile));
    activity.startActivityForResult(cameraIntent, 1002);
  }

  public WebViewClient getWebViewClient() {
    return webViewClient;
  }

  /**
   * A pull reloads the page and clears the spinner after a fixed 1000 ms, whether or not loading
   * has finished.
   */
  public WebViewController setRefreshLayout(final SwipeRefreshLayout refreshLayout) {
    this.refreshLayout = refreshLayout;
    this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        webView.reload();
        webView.postDelayed(new Runnable() {
          @Override public void run() {
            WebViewController.this.refreshLayout.setRefreshing(false);
          }
        }, 1000);
      }
    });
    // Only the custom layout receives the web view, which lets it block the pull gesture while the
    // page is scrolled.
    if (this.refreshLayout instanceof WebViewSwipeRefreshLayout) {
      WebViewSwipeRefreshLayout refresh = (WebViewSwipeRefreshLayout) this.refreshLayout;
      refresh.setWebView(webView);
    }
    return this;
  }

  /**
   * These setters only store the value. If they are called after applyWebSettings, the view is not
   * affected.
   */
  public WebViewController setWebChromeClient(WebChromeClient webChromeClient) {
    this.webChromeClient = webChromeClient;
    return this;
  }

  public WebViewController setWebViewClient(WebViewClient webViewClient) {
    this.webViewClient = webViewClient;
    return this;
  }

  public WebViewController setProgressBar(ProgressBar progressBar) {
    this.progressBar = progressBar;
    return this;
  }

  public WebViewController setUrlRouter(UrlInterceptor urlRouter) {
    this.urlRouter = urlRouter;
    return this;
  }

  /**
   * Handles three request codes: 1001 for the gallery, 1002 for the camera, and the cropper's own
   * code. A gallery or camera image goes to the cropper, or straight to upload when useCropper is
   * false. The cropper's result is always uploaded, which ends the second pass. A non-OK result or
   * any other code does nothing.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    if (resultCode == Activity.RESULT_OK) {
      // Defaults to true, which matches the default openImagePicker sets.
      boolean runCropper = options.optBoolean("useCropper", true);
      boolean uploadOnly = !runCropper;
      Uri fileUri = null;
      if (requestCode == 1001) {
        // If the intent is null, fileUri stays null and neither the crop nor the upload runs.
        fileUri = (intent != null ? intent.getData() : null);
      } else if (requestCode == 1002) {
        fileUri = Uri.fromFile(tempImageFile);
        // The scan broadcast adds the new photo to the media store. The URI points at the file
        // that captureFromCamera chose.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
        activity.sendBroadcast(mediaScanIntent);
      } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
        // Stops the cropped image from being sent back into the cropper, which would repeat
        // without end.
        runCropper = false;
        uploadOnly = true;
        CropImage.ActivityResult result = CropImage.getActivityResult(intent);
        fileUri = result.getUri();
        Log.d("m2app", "Cropper result >> " + fileUri);
      }
      if (runCropper && fileUri != null) {
        Log.d("m2app", "openCropper uri >> " + fileUri);
        CropImage.ActivityBuilder cropImage = CropImage.activity(fileUri)
            .setGuidelines(CropImageView.Guidelines.ON)
            .setActivityTitle("사진 업로드")
            .setAutoZoomEnabled(false);
        // 품질
        cropImage.setOutputCompressQuality(options.optInt("cropQuality", 92));
        // A padding ratio of zero makes the first crop window cover the whole image.
        cropImage.setInitialCropWindowPaddingRatio(0);
        // 비율
        if (options.has("cropAspectRatio")) {
          String aspectRatio = options.optString("cropAspectRatio");
          // Expected as WIDTHxHEIGHT, so "4x3" gives aspect[0]=4 and aspect[1]=3.
          int[] aspect = FileUtils.splitToInts(aspectRatio, "x");
          cropImage.setAspectRatio(aspect[0], aspect[1]);
        }
        // 포맷
        if (options.has("cropFormat")) {
          String format = options.optString("cropFormat", "jpg");
          // Only the exact value png selects PNG. Any other value, jpeg included, gives JPEG.
          cropImage.setOutputCompressFormat(format.equals("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG);
        }
        // 사이즈
        if (options.has("cropRequestSize")) {
          String cropRequestSize = options.optString("cropRequestSize");
          int[] requestSize = FileUtils.splitToInts(cropRequestSize, "x");
          // fit and exact map to their resize options. Any other value, or a missing key, falls
          // back to inside.
          String option = options.optString("cropRequestSizeOption", "inside");
          CropImageView.RequestSizeOptions sizeOption;
          if (option.equals("fit")) {
            sizeOption = CropImageView.RequestSizeOptions.RESIZE_FIT;
          } else if (option.equals("exact")) {
            sizeOption = CropImageView.RequestSizeOptions.RESIZE_EXACT;
          } else {
            sizeOption = CropImageView.RequestSizeOptions.RESIZE_INSIDE;
          }
          cropImage.setRequestedSize(requestSize[0], requestSize[1], sizeOption);
        }
        // The cropper reports back through onActivityResult with CROP_IMAGE_ACTIVITY_REQUEST_CODE,
        // so the host activity must forward that code as well.
        cropImage.start(activity); // startActivityForResult
      }
      // uploadOnly is true here only when useCropper was false or this is the cropper's own
      // result.
      if (uploadOnly && fileUri != null) {
        File file = UriFileUtil.getFileFromUri(activity, fileUri);
        uploadFile(file);
      }
    }
  }

  /**
   * jsonStr is normally a JSON object of options. If it does not parse, the whole string becomes
   * the indicator name: openFile('cb', 'spinner') makes the page call loading("spinner") before
   * the upload and loading("spinner", 'hide') after it.
   */
  public void openImagePicker(String callback, String jsonStr) {
    callbackName = callback;
    try {
      options = new JSONObject(jsonStr);
    } catch (Exception ignored) {
      options = new JSONObject();
      try {
        options.put("indicator", jsonStr);
      } catch (Exception e) {
        // nothing
      }
    }
    try {
      // defaults
      if (!options.has("useCropper")) options.put("useCropper", true); // 크롭퍼 실행 여부
      if (!options.has("svrRotation")) options.put("svrRotation", false); // 서버에서 회전
      if (!options.has("svrResize")) options.put("svrResize", "none"); // 서버에서 리사이징
    } catch (Exception e) {
      Log.e("m2app", "JSON Error", e);
    }
    // select photo source
    UiUtils.showChoiceDialog(activity, R.string.select_photo_method, R.array.take_photo_method,
        new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
              captureFromCamera();
            } else {
              pickFromGallery();
            }
          }
        });
  }

  /**
   * Reads the whole file into memory and posts it with server-side resize and rotation parameters
   * taken from options. Returns true once the request has been handed off and false if reading or
   * building it throws. The upload's own outcome arrives later in the handler.
   */
  public final boolean uploadFile(final File file) {
    try {
      byte[] bytes = FileUtils.readBytes(file);
      ApiRequest request = new ApiRequest("https://www.webapp.example/servlet/uploadImage");
      request.getOptions().showProgress = false;
      // 서버 사이드 리사이징 설정
      request.addParam("resize", options.optString("svrResize", "none"));
      request.addParam("rotation", options.optBoolean("svrRotation", false));
      if (options.has("svrResizeMode")) {
        request.addParam("resizeMode", options.optString("svrResizeMode"));
      }
      if (options.has("svrResizeSize")) {
        String resizeSize = options.optString("svrResizeSize");
        // svrResizeSize is expected as WIDTHxHEIGHT, so 800x600 sends width 800 and height 600.
        int[] array = FileUtils.splitToInts(resizeSize, "x");
        request.addParam("width", array[0]);
        request.addParam("height", array[1]);
      }
      if (options.has("svrQuality")) {
        request.addParam("quality", options.optString("svrQuality"));
      }
      // With null as the fallback, an absent key yields null and every loading call below is
      // skipped.
      final String indicator = options.optString("indicator", null);
      if (indicator != null) {
        // quote wraps the value in a double-quoted, escaped string literal for the script.
        webView.loadUrl("javascript:loading(" + JSONObject.quote(indicator) + ");");
      }
      UploadTask task = new UploadTask(activity, request, bytes, new ApiRequest.ErrorHandler() {
        @Override public void onFailure(Context context, ApiException e, ApiRequest request, ApiResponse response) {
          Log.d("m2app", "File Upload Fail >> "  + e.getCode() + e.getMessage());
          // 업로드 실패 시
          if (indicator != null) {
            // On failure the loading indicator is hidden, but the page callback is never called.
            webView.loadUrl("javascript:loading(" + JSONObject.quote(indicator) + ", 'hide');");
          }
        }

        @Override public void onSuccess(Context context, ApiRequest request, ApiResponse response) {
          // Only the first entry of the response's files array is used, and its url is what the
          // page receives.
          JSONObject image = response.getArray("files").optJSONObject(0);
          Log.d("m2app", "File Upload OK >> "  + image.optString("url"));
          // 업로드 성공 시
          webView.loadUrl("javascript:" + callbackName + "(" + JSONObject.quote(image.optString("url")) + ");");
          if (indicator != null) {
            webView.loadUrl("javascript:loading(" + JSONObject.quote(indicator) + ", 'hide');");
          }
        }
      });
      request.executeWithErrorHandler(activity, task);
    } catch (Exception e) {
      Log.e("m2app", "file upload error", e);
      return false;
    }
    return true;
  }

  public WebViewController applyWebSettings() {
    WebSettings settings = webView.getSettings();

    // User-Agent에 M2APP token 추가
    String userAgent = settings.getUserAgentString();
    // Appends a marker token to the existing user agent instead of replacing it.
    userAgent = userAgent + " M2APP";
    settings.setUserAgentString(userAgent);

    settings.setDefaultTextEncodingName("UTF-8");
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);
    settings.setJavaScriptCanOpenWindowsAutomatically(true);
    // With multiple windows enabled, window.open and links that target new windows reach
    // WebViewChromeClient.onCreateWindow.
    settings.setSupportMultipleWindows(true);
    webView.setBackgroundColor(Color.TRANSPARENT);
    // The router and progress bar are handed over only when the clients are the built-in types, so
    // a custom client passed to a setter does not receive them.
    if (webViewClient instanceof WebViewNavigationClient) {
      WebViewNavigationClient navigationClient = (WebViewNavigationClient) webViewClient;
      if (urlRouter != null) {
        navigationClient.setUrlRouter(urlRouter);
      }
      if (progressBar != null) {
        navigationClient.setProgressBar(progressBar);
      }
    }
    if (webChromeClient instanceof WebViewChromeClient) {
      WebViewChromeClient chromeClient = (WebViewChromeClient) webChromeClient;
      if (progressBar != null) {
        chromeClient.setProgressBar(progressBar);
      }
    }
    webView.setWebViewClient(webViewClient);
    webView.setWebChromeClient(webChromeClient);
    // Page script reaches JsBridge as window.m2App, and only methods marked @JavascriptInterface
    // can be called.
    webView.addJavascriptInterface(new JsBridge(), "m2App");
    return this;
  }

  /**
   * WebView calls these methods on a background thread, so each one posts its work to the
   * activity's UI thread.
   */
  class JsBridge {
    /**
     * The options string may be JSON or a bare indicator name, as openImagePicker describes.
     */
    @JavascriptInterface public void openFile(final String callback, final String jsonStr) {
      activity.runOnUiThread(new Runnable() {
        @Override public void run() {
          Log.d("m2app", "M2AppJS openFile >> callback : " + callback + ", jsonStr : " + jsonStr);
          openImagePicker(callback, jsonStr);
        }
      });
    }

    @JavascriptInterface public void startSnsLogin(final String provider) {
      activity.runOnUiThread(new Runnable() {
        @Override public void run() {
          LogonActivity.startNaverLogin(provider);
        }
      });
    }

    @JavascriptInterface public void requestReload() {
      activity.runOnUiThread(new Runnable() {
        @Override public void run() {
          // Only marks the activity through Navigator; this page is not reloaded here.
          Navigator.markActivityDirty(activity);
        }
      });
    }

    @JavascriptInterface public void requestReloadPrevious() {
      activity.runOnUiThread(new Runnable() {
        @Override public void run() {
          Navigator.markPreviousActivityDirty();
        }
      });
    }

    @JavascriptInterface public void back() {
      activity.runOnUiThread(new Runnable() {
        @Override public void run() {
          activity.onBackPressed();
        }
      });
    }

    @JavascriptInterface public void close() {
      activity.runOnUiThread(new Runnable() {
        @Override public void run() {
          activity.finish();
        }
      });
    }

    @JavascriptInterface public void open(final String url) {
      activity.runOnUiThread(new Runnable() {
        @Override public void run() {
          Navigator.goWebView(activity, url);
        }
      });
    }
  }

  public static class WebViewChromeClient extends WebChromeClient {
    private ProgressBar progressBar;

    public void setProgressBar(ProgressBar progressBar) {
      this.progressBar = progressBar;
    }

    /**
     * Returning true marks the message as handled after it has been written to the log.
     */
    @Override public boolean onConsoleMessage(ConsoleMessage cm) {
      Log.d("m2app", "### CONSOLE MSG : " + cm.lineNumber() + " of " + cm.sourceId() + " >> " + cm.message());
      return true;
    }

    /**
     * newProgress runs from 0 to 100, which matches a ProgressBar's default maximum.
     */
    @Override public void onProgressChanged(WebView view, int newProgress) {
      if (progressBar != null) {
        progressBar.setProgress(newProgress);
      }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
      Log.d("m2app", "onCreateWindow >> " + view + ", isDialog >> " + isDialog);
      // The popup gets a fresh web view built by its own controller. Its navigation client opens
      // every URL the router does not claim as a new screen through Navigator and always returns
      // true, so the popup view never loads a page itself.
      final WebView newView = new WebView(view.getContext());
      WebViewController.create(newView)
          .setWebViewClient(new WebViewNavigationClient() {
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
              boolean result = super.shouldOverrideUrlLoading(view, url);
              if (!result) {
                Navigator.goWebView(view.getContext(), url);
              }
              return true;
            }
          })
          .applyWebSettings();
      // The transport carried by resultMsg receives the new view, and sendToTarget completes the
      // window creation.
      WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
      transport.setWebView(newView);
      resultMsg.sendToTarget();
      return true;
    }

    /** onJsAlert */
    @Override public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
      // Every path must end in confirm or cancel, or the page's script stays blocked. Dismissing
      // with back is routed to cancel.
      new AlertDialog.Builder(view.getContext())
          .setMessage(message)
          .setPositiveButton(android.R.string.ok,
              new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                  result.confirm();
                }
              })
          .setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialog) {
              result.cancel();
            }
          })
          .setCancelable(true)
          .create()
          .show();
      return true;
    }

    /** onJsConfirm */
    @Override public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
      // OK confirms. Cancel and a back-button dismissal both cancel, so script sees false in
      // either case.
      new AlertDialog.Builder(view.getContext())
          .setMessage(message)
          .setPositiveButton(android.R.string.ok,
              new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                  result.confirm();
                }
              })
          .setNegativeButton(android.R.string.cancel,
              new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                  result.cancel();
                }
              })
          .setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialog) {
              result.cancel();
            }
          })
          .setCancelable(true)
          .create()
          .show();
      return true;
    }

  }

  /**
   * Shows the progress bar while a page loads. When a router is set, each URL goes to the first
   * matching handler: app link, then market link, then special link, then default.
   */
  public static class WebViewNavigationClient extends WebViewClient {
    private ProgressBar progressBar;
    private UrlInterceptor urlRouter;

    public void setProgressBar(ProgressBar progressBar) {
      this.progressBar = progressBar;
    }

    public void setUrlRouter(UrlInterceptor urlRouter) {
      this.urlRouter = urlRouter;
    }

    @Override public void onPageFinished(WebView view, String url) {
      if (progressBar != null) {
        progressBar.setVisibility(View.GONE);
      }
    }

    @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
      if (progressBar != null) {
        progressBar.setVisibility(View.VISIBLE);
      }
    }

    @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      Log.d("m2app", "### onReceivedError errorCode : " + errorCode + ", description : " + description + ", failingUrl : " + failingUrl);
    }

    @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
      if (urlRouter == null) {
        // Without a router, the default WebView decision applies.
        return super.shouldOverrideUrlLoading(view, url);
      } else {
        Uri uri = Uri.parse(url);
        if (UrlInterceptor.isAppLink(uri)) {
          return urlRouter.handleAppLink(view, uri);
        }
        if (UrlInterceptor.isMarketLink(uri)) {
          return urlRouter.handleMarketLink(view, uri);
        }
        if (UrlInterceptor.isSpecialLink(uri)) {
          return urlRouter.handleSpecialLink(view, uri);
        }
        // The handler's boolean is returned unchanged to WebView.
        return urlRouter.handleDefault(view, uri); // true : 처리 완료, false : 무시
      }
    }
  }
}
