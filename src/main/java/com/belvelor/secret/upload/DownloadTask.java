/*
 * Downloads a picture in the background. It fetches a download url for the object id in the first
 * argument and decodes the image found there. It re-encodes the image as JPEG to <id>.jpg in the
 * files directory. On the main thread, it then calls MenuActivity.showPicture with the id and the
 * fromSelf flag, but only when the second argument equals AppMetadata.partnerJid. Errors travel in
 * the AsyncTaskResult and are only logged.
 */
package com.belvelor.secret.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.belvelor.secret.AppMetadata;
import com.belvelor.secret.MenuActivity;
import com.belvelor.secret.service.HeaderUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class DownloadTask extends AsyncTask<String, Void, AsyncTaskResult<Void>> {

    /**
     * This is cast to MenuActivity in onPostExecute, so it must be a MenuActivity.
     */
    private Context context;
    /**
     * Stored only to be passed unchanged to showPicture.
     */
    private boolean fromSelf;

    public DownloadTask(Context context, boolean fromSelf) {
        this.context = context;
        this.fromSelf = fromSelf;
    }

    /**
     * Uses the same canonical-prefix rule as the audio download: a path resolving outside the
     * files directory throws IOException before anything is written.
     */
    private void checkInFilesDir(String path) throws IOException {
        String base = context.getFilesDir().getCanonicalPath() + File.separator;
        if (!new File(path).getCanonicalPath().startsWith(base)) {
            throw new IOException("File outside files directory: " + path);
        }
    }

    protected AsyncTaskResult doInBackground(String... values) {
        String result;
        try {

            // Allows TLS and cleartext connections, with 60-second limits on connect, read and
            // write.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT))
                    .connectTimeout(60L, TimeUnit.SECONDS)
                    .readTimeout(60L, TimeUnit.SECONDS)
                    .writeTimeout(60L, TimeUnit.SECONDS)
                    .build();

            Response response = okHttpClient.newCall(new Request.Builder().url("https://backend.example/api/download/url?objectId=" + values[0]).get().addHeader("app_id", HeaderUtil.getHeaders().get("app_id")).addHeader("signatures", HeaderUtil.getHeaders().get("signatures")).addHeader("user_token", HeaderUtil.getHeaders().get("user_token")).build()).execute();

            if (response.isSuccessful()){
                // A reply without a url key makes getString throw; the outer catch turns that into
                // the error result.
                result = response.body().string();

                JSONObject obj = new JSONObject(result);
                String url = obj.getString("url");

                String path = context.getFilesDir() + "/" + values[0] + ".jpg";
                checkInFilesDir(path);

                Bitmap image;
                try (InputStream input = new URL(url).openStream()) {
                    // decodeStream returns null for data it cannot decode. compress then throws
                    // NullPointerException, which the outer catch reports as the error.
                    image = BitmapFactory.decodeStream(input);
                }

                try (FileOutputStream out = new FileOutputStream(path)) {
                    // Quality 100 is the JPEG maximum. The image is re-encoded, not copied byte
                    // for byte, so the saved file can differ from the downloaded one.
                    image.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }

                if(AppMetadata.partnerJid.equals(values[1])) {

                    // showPicture takes the object id: the file was saved as <id>.jpg
                    return new AsyncTaskResult<>(values[0]);

                } else {

                    // The Void cast picks the value constructor, so the result has no value and no
                    // error, and nothing is shown.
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
     * Runs on the main thread; fromSelf comes from the constructor, not from the result.
     */
    protected void onPostExecute(AsyncTaskResult asyncTaskResult) {
        super.onPostExecute(asyncTaskResult);
        if(asyncTaskResult.getError() != null){

            Log.e("UPLOAD_TASK", "UploadTask failed", asyncTaskResult.getError());

        } else {

            if(asyncTaskResult.getValue() != null) {
                ((MenuActivity)context).showPicture((String)asyncTaskResult.getValue(), fromSelf);
            }
        }
    }
}
