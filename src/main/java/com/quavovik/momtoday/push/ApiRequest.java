/*
 * Describes one POST call: its URL, headers, form parameters and display options. Construction
 * adds a version header and the site's cookies. send wraps the request in an ApiTask, and execute
 * prepares the progress dialog before starting that task. The task reads headers, parameters and
 * options back through the getters, and cancel reaches the running task through the stored
 * reference.
 */
package com.quavovik.momtoday.push;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.quavovik.momtoday.AppInfo;
import com.quavovik.util.CookieUtils;
import com.quavovik.util.UiUtils;

import java.util.HashMap;
import java.util.Map;

public class ApiRequest {

    private String url;
    private Map<String, String> headers;
    private Map<String, String> params;
    private RequestOptions options;
    private ApiTask task;


    /**
     * One options object can back several requests. execute stores the progress dialog in it, so
     * later requests reuse that dialog.
     */
    public static class RequestOptions {

        /** finish activity when request is failed */
        public boolean finishOnFailure = false;
        /** finish activity when request is successful */
        public boolean finishOnSuccess = false;
        /** when request is running, dialog is cancellable or not */
        public boolean cancelable = true;
        /** show a progress dialog or not */
        public boolean showProgress = true;

        /** dialog object */
        public ProgressDialog progressDialog = null;
        /** show success message after request is successful */
        public String successMessage = "성공적으로 처리되었습니다.";
        /** show progress message while processing a request */
        public String progressMessage = "처리중입니다.";
    }


    public ApiRequest(String url) {
        this(url, new RequestOptions());
    }

    public ApiRequest(String url, RequestOptions options) {
        this.url = url;
        this.headers = new HashMap<>();
        this.params = new HashMap<>();
        this.options = options;
        // Sent as "A:" plus the version code, e.g. "A:12". AppInfo must already have its Context.
        this.addHeader("version", "A:" + AppInfo.getVersionCode());
        this.addHeader("Cookie", CookieUtils.toCookieHeader(CookieUtils.getSiteCookies()));
    }


    public String getUrl() {
        return url;
    }


    public void send(Context context, ApiTask.Callback callback) {
        ApiTask task = new ApiTask(context, this, callback);
        execute(context, callback, task);
    }


    public void execute(Context context, ApiTask.Callback callback, ApiTask task) {
        // The dialog is created once per options object, and only when showProgress is set.
        // ApiTask shows it in onPreExecute and dismisses it when the task finishes.
        if (options.showProgress && options.progressDialog == null) {
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage(options.progressMessage);
            dialog.setCancelable(options.cancelable);
            options.progressDialog = dialog;
        }
        // Cancelling the dialog with the back button cancels the task, but only when both flags
        // allow it.
        if (options.showProgress && options.cancelable) {
            options.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ApiRequest.this.cancel();
                }
            });
        }
        // The task is stored before it starts, so cancel can reach it.
        this.task = task;
        this.task.execute();
    }


    public void executeWithErrorHandler(Context context, ApiTask task) {
        ErrorHandler callback = new ErrorHandler();
        execute(context, callback, task);
    }


    public void addParam(String key, Object value) {
        // Null becomes an empty string and other values use toString, e.g. true is sent as "true"
        // and 5 as "5". A repeated key overwrites the earlier value.
        params.put(key, value == null ? "" : value.toString());
    }

    public void addHeader(String key, String value) {
        headers.put(key, value == null ? "" : value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public RequestOptions getOptions() {
        return options;
    }

    /**
     * Returns false when the request is not cancelable or was never executed; otherwise it passes
     * on AsyncTask's result. Passing false means the background thread is not interrupted, and
     * AsyncTask then calls onCancelled instead of delivering the result.
     */
    public boolean cancel() {
        if (options.cancelable && task != null) {
            return task.cancel(false);
        }
        return false;
    }



    /** default callback */
    public static class DefaultCallback implements ApiTask.Callback {

        @Override
        public void onSuccess(Context context, ApiRequest request, ApiResponse response) {
            // The context must be an Activity whenever this flag is set, since it is cast to one.
            if (request.getOptions().finishOnSuccess) {
                ((Activity)context).finish();
            }
        }

        @Override
        public void onFailure(Context context, ApiException e, ApiRequest request, ApiResponse response) {
            if (request.getOptions().finishOnFailure) {
                ((Activity)context).finish();
            }
        }
    }


    /** shows a toast on success and an error dialog on failure */
    public static class ErrorHandler extends DefaultCallback {

        @Override
        public void onSuccess(Context context, ApiRequest request, ApiResponse response) {
            UiUtils.showToast(context, request.getOptions().successMessage);
            super.onSuccess(context, request, response);
        }

        @Override
        public void onFailure(Context context, ApiException e, ApiRequest request, ApiResponse response) {
            // Unlike DefaultCallback, finishing waits until the user confirms the error dialog,
            // which shows the exception's message.
            UiUtils.showConfirmDialog(context, e.getMessage(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (request.getOptions().finishOnFailure) {
                        ((Activity)context).finish();
                    }
                }
            });
        }

    }
}
