/*
 * Downloads a voice message in the background. A GET to the backend, sent with the object id from
 * the first argument, returns JSON with a url. The content at that url is copied to <id>.m4a in
 * the app's files directory. On the main thread, the saved path goes to
 * MenuActivity.showReceivedAudio, but only when the second argument equals AppMetadata.partnerJid.
 * A failure at any step comes back as an AsyncTaskResult error and is only logged.
 */
package com.belvelor.secret.upload;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belvelor.secret.AppMetadata;
import com.belvelor.secret.MenuActivity;
import com.belvelor.secret.service.HeaderUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class DownloadAudioTask extends AsyncTask<String, Void, AsyncTaskResult<Void>> {

    /**
     * This is read in the background for the files directory and cast to MenuActivity in
     * onPostExecute, so it must be a MenuActivity.
     */
    private Context context;

    public DownloadAudioTask(Context context) {
        this.context = context;
    }

    /**
     * Throws when the canonical path leaves the files directory. The appended separator keeps a
     * sibling such as files2 from passing a prefix test against files. An id like ../x resolves
     * above the directory and throws before any file is opened.
     */
    private void checkInFilesDir(String path) throws IOException {
        String base = context.getFilesDir().getCanonicalPath() + File.separator;
        if (!new File(path).getCanonicalPath().startsWith(base)) {
            throw new IOException("File outside files directory: " + path);
        }
    }

    /**
     * Copies until read returns -1, writing only the bytes read on each pass; a 2500-byte stream
     * goes out as 1024, 1024 and 452. Neither stream is closed here.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException
    {
        byte[] buffer = new byte[1024]; // Adjust if you want
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1)
        {
            output.write(buffer, 0, bytesRead);
        }
    }

    protected AsyncTaskResult doInBackground(String... values) {
        String result;
        try {

            // Allows both TLS and plain-HTTP connections, with 60-second connect, read and write
            // limits.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT))
                    .connectTimeout(60L, TimeUnit.SECONDS)
                    .readTimeout(60L, TimeUnit.SECONDS)
                    .writeTimeout(60L, TimeUnit.SECONDS)
                    .build();

            // The three headers come from HeaderUtil.getHeaders(), which is called once for each
            // header.
            Response response = okHttpClient.newCall(new Request.Builder().url("https://backend.example/api/download/url?objectId=" + values[0]).get().addHeader("app_id", HeaderUtil.getHeaders().get("app_id")).addHeader("signatures", HeaderUtil.getHeaders().get("signatures")).addHeader("user_token", HeaderUtil.getHeaders().get("user_token")).build()).execute();

            if (response.isSuccessful()){
                // string() reads the whole body. A reply without a url key makes getString throw,
                // and the outer catch returns that as the error.
                result = response.body().string();

                JSONObject obj = new JSONObject(result);
                String url = obj.getString("url");

                String path = context.getFilesDir() + "/" + values[0] + ".m4a";
                checkInFilesDir(path);
                // Try-with-resources closes both streams even if the copy fails. The file is
                // written whether or not it is shown afterwards.
                try (InputStream input = new URL(url).openStream(); OutputStream output = new FileOutputStream(path)) {
                    copyStream(input, output);
                }

                if(AppMetadata.partnerJid.equals(values[1])) {

                    return new AsyncTaskResult<>(path);

                } else {

                    // The Void cast selects the value constructor over the Exception one, giving a
                    // result with neither value nor error, which onPostExecute skips.
                    return new AsyncTaskResult<>((Void)null);
                }

            } else {
                return new AsyncTaskResult<>(new Exception("Get url response code: " + response.code()));
            }
        } catch (Exception e){
            return new AsyncTaskResult<>(e);
        }
    }

    /**
     * Runs on the main thread after doInBackground and only logs errors; a null value means
     * nothing is shown.
     */
    protected void onPostExecute(AsyncTaskResult asyncTaskResult) {
        super.onPostExecute(asyncTaskResult);
        if(asyncTaskResult.getError() != null){

            Log.e("UPLOAD_TASK", "UploadTask failed", asyncTaskResult.getError());

        } else {

            if(asyncTaskResult.getValue() != null) {
                ((MenuActivity)context).showReceivedAudio((String)asyncTaskResult.getValue());
            }
        }
    }
}
