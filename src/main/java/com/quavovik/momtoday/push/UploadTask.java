/*
 * Uploads one byte array as a multipart/form-data POST, reusing ApiTask's threading, error
 * handling and result delivery and replacing only callApi. Request parameters go out as text parts
 * before a single file part, separated by the fixed boundary *****. Bytes written are reported as
 * AsyncTask progress, as a percentage of the file size.
 */
package com.quavovik.momtoday.push;

import android.content.Context;
import android.util.Log;

import com.quavovik.util.CountingOutputStream;
import com.quavovik.util.SslConnections;
import com.quavovik.util.StringUtils;

import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadTask extends ApiTask {


    private String fileName;
    private String fieldName;
    private byte[] data;


    /**
     * Defaults the file part to the field files[] and a name made of "and_", the current time in
     * milliseconds and ".jpg". Call setFile afterwards to change either.
     */
    public UploadTask(Context context, ApiRequest request, byte[] data, Callback callback) {
        super(context, request, callback);
        this.data = data;
        setFile("files[]", "and_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public UploadTask setFile(String fieldName, String fileName) {
        this.fieldName = fieldName;
        this.fileName = fileName;
        return this;
    }


    @Override
    protected JSONObject callApi() throws ApiException {
        HttpURLConnection connection = null;
        try {
            Log.d("m2app", "api call >> " + request.getUrl());
            connection = SslConnections.openConnection(request.getUrl());
            // set connection properties
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            // The boundary declared here must match the ***** markers written below. Each part
            // opens with --*****, and the body ends with --*****--.
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
            // setup writing
            CountingOutputStream os = new CountingOutputStream(connection.getOutputStream());
            os.setProgressListener(new CountingOutputStream.ProgressListener() {
                @Override
                public void onProgress(int writeCount, int totalCount) {
                    // Float division keeps the fraction, e.g. totalCount 512 of a 2048-byte file
                    // gives 25, where integer division would give 0 until the end.
                    publishProgress(new Integer[]{(int) ((totalCount / (float)data.length) * 100)});
                }
            });
            // write parameters
            for (Map.Entry<String, String> e : request.getParams().entrySet()) {
                // Each parameter becomes its own part, with its key and value URL-encoded as in
                // ApiTask's form body.
                os.writeString("--*****\r\n");
                os.writeString("Content-Disposition: form-data; name=\"" + StringUtils.urlEncode(e.getKey()) + "\"\r\n");
                os.writeString("\r\n");
                os.writeString(StringUtils.urlEncode(e.getValue()));
                os.writeString("\r\n");
            }
            // write file
            os.writeString("--*****\r\n");
            os.writeString("Content-Disposition: form-data; name=\""+ fieldName +"\";filename=\""+ fileName +"\"\r\n");
            os.writeString("\r\n");
            // The raw file bytes follow the blank line, and the CRLF after them comes before the
            // closing boundary.
            os.write(data);
            os.writeString("\r\n");
            os.writeString("--*****--\r\n");
            // flush & close
            os.flush();
            os.close();
            connection.getResponseCode();
            connection.getResponseMessage();
            String responseText = IOUtils.toString(connection.getInputStream(), Charset.forName("UTF-8"));
            return new JSONObject(responseText);
        } catch(JSONException e) {
            Log.e("m2app", "### ERROR >> " + e.getMessage(), e);
            throw new ApiException(-3, "서버 응답이 올바르지 않습니다.");
        } catch(Exception e) {
            Log.e("m2app", "### ERROR >> " + e.getMessage(), e);
            throw new ApiException(-2, "통신 중 오류가 발생하였습니다.");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }


}
