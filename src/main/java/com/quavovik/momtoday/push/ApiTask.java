/*
 * Runs one ApiRequest on an AsyncTask. onPreExecute shows the progress dialog, and doInBackground
 * calls runRequest, which posts form data through callApi and parses the JSON reply. onPostExecute
 * then hands the outcome to deliverResult on the main thread. runRequest records the parsed
 * response and any ApiException in fields that deliverResult passes to the callback, and
 * subclasses replace only callApi.
 */
package com.quavovik.momtoday.push;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.quavovik.util.DeviceUtils;
import com.quavovik.util.SslConnections;
import com.quavovik.util.StringUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiTask extends AsyncTask {

    /** callback to facilitate interaction between request task and request caller */
    public interface Callback {
        void onSuccess(Context context, ApiRequest request, ApiResponse response);
        void onFailure(Context context, ApiException e, ApiRequest request, ApiResponse response);
    }


    protected Context context;
    protected Callback callback;
    protected ApiRequest request;
    protected ApiResponse response;
    protected ApiException exception;
    protected ApiRequest.RequestOptions options;



    public ApiTask(Context context, ApiRequest request, Callback callback) {
        this.context = context;
        this.request = request;
        this.callback = callback;
        this.options = request.getOptions();
    }


    /** run request */
    protected Boolean runRequest(ApiRequest... requests) {
        // Every failure returns false with exception set: -1 when the network is down, callApi's
        // own -2 and -3 unchanged, the server's code and msg when the reply's code is not 0, and 0
        // with the original message otherwise. A server-side failure keeps response, so onFailure
        // can still read its fields.
        try {
            if (!DeviceUtils.isNetworkAvailable(context)) {
                throw new ApiException(-1, "네트웍 연결 오류");
            }
            JSONObject json = callApi();
            response = new ApiResponse(json);
            if (!response.isSuccess()) {
                exception = new ApiException(response.getCode(), response.getMessage());
                return false;
            }
        } catch(ApiException e) {
            exception = e;
            Log.e("m2app", exception.getMessage(), exception);
            return false;
        } catch(Exception e) {
            exception = new ApiException(0, e.getMessage());
            Log.e("m2app", exception.getMessage(), exception);
            return false;
        }
        return true;
    }

    /** make a api call */
    protected JSONObject callApi() throws ApiException {
        HttpURLConnection connection = null;
        try {
            Log.d("m2app", "api call >> " + request.getUrl());
            connection = SslConnections.openConnection(request.getUrl());
            // Connect and read each time out after 30 seconds, which surfaces as error -2.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // setup headers
            for (Map.Entry<String, String> e : request.getHeaders().entrySet()) {
                connection.setRequestProperty(e.getKey(), e.getValue());
            }
            // setup parameters
            StringBuilder params = new StringBuilder();
            // Joins the encoded pairs with &, e.g. a=1&b=2. HashMap iteration order is not fixed.
            for (Map.Entry<String, String> e : request.getParams().entrySet()) {
                if (params.length() > 0) {
                    params.append("&");
                }
                params.append(StringUtils.urlEncode(e.getKey()));
                params.append("=");
                params.append(StringUtils.urlEncode(e.getValue()));
            }
            // send parameters
            OutputStream os = connection.getOutputStream();
            os.write(params.toString().getBytes());
            os.flush();
            os.close();
            // get response
            connection.getResponseCode();
            connection.getResponseMessage();
            // getInputStream throws an IOException for HTTP error statuses such as 500, and the
            // general catch turns that into error -2.
            String responseText = IOUtils.toString(connection.getInputStream(), Charset.forName("UTF-8"));
            // A body that is not a JSON object, such as an HTML error page, throws JSONException
            // and becomes error -3.
            return new JSONObject(responseText);
        } catch(JSONException e) {
            Log.e("m2app", "### ERROR >> " + e.getMessage(), e);
            throw new ApiException(-3, "서버 응답이 올바르지 않습니다.");
        } catch(Exception e) {
            Log.e("m2app", "### ERROR >> " + e.getMessage(), e);
            throw new ApiException(-2, "통신 중 오류가 발생하였습니다.");
        } finally {
            // Disconnect runs on every path, including both error paths.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }


    /** deliver result */
    protected void deliverResult(Boolean result) {
        // Runs on the main thread after doInBackground. A true result calls onSuccess with the
        // parsed response, and false calls onFailure with the stored exception. The dialog is
        // dismissed even when there is no callback.
        if (options.progressDialog != null) {
            options.progressDialog.dismiss();
        }
        if (result) {
            if (callback != null) {
                callback.onSuccess(context, request, response);
            }
        } else {
            if (callback != null) {
                callback.onFailure(context, exception, request, response);
            }
        }
    }

    /** update progress info to dialog */
    protected void updateProgress(Integer... progress) {
        // Expects a percentage in progress[0]; UploadTask publishes its upload percentage here.
        if (options.progressDialog != null) {
            options.progressDialog.setProgress(progress[0]);
        }
    }


    // override AsyncTask life cycle
    @Override protected void onPreExecute() {
        if (options.progressDialog != null) {
            options.progressDialog.show();
        }
    }
    @Override protected Object doInBackground(Object[] objects) {
        return runRequest(request);
    }
    @Override protected void onProgressUpdate(Object[] values) {
        // publishProgress called with an Integer[] passes that array itself as the varargs array,
        // so this cast holds for UploadTask's calls.
        updateProgress((Integer[])values);
    }
    @Override protected void onPostExecute(Object o) {
        deliverResult((Boolean)o);
    }
    /**
     * AsyncTask calls this instead of onPostExecute once the task is cancelled, so no callback
     * runs. The dialog is closed if it is still showing.
     */
    @Override protected void onCancelled() {
        callback = null;
        if (options.progressDialog != null && options.progressDialog.isShowing()) {
            options.progressDialog.dismiss();
        }
    }

}
