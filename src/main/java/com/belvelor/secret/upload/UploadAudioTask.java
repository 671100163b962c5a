/*
 * Uploads a recorded audio file in two requests. A GET to the backend returns JSON with a target
 * url and an objectId, and then the file at the path in the first argument is PUT to that url. On
 * success, the main thread sends a ChatMessage of type audio carrying the objectId to
 * AppMetadata.partnerJid through XMPPService.client. Any failure is only logged.
 */
package com.belvelor.secret.upload;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.github.bassaer.chatmessageview.models.Message;
import com.github.bassaer.chatmessageview.views.ChatView;
import com.belvelor.secret.AppMetadata;
import com.belvelor.secret.service.HeaderUtil;
import com.belvelor.secret.xmpp.XMPPService;
import com.belvelor.secret.xmpp.model.ChatMessage;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class UploadAudioTask extends AsyncTask<String, Void, AsyncTaskResult<Void>> {

    private Context context;
    private Message message;
    private ChatView chatView;

    public UploadAudioTask(Context context, Message message, ChatView chatView) {
        this.context = context;
        this.message = message;
        this.chatView = chatView;
    }

    protected AsyncTaskResult doInBackground(String... values) {
        // values[0] is a full path used as given, not resolved against the files directory.
        File file = new File(values[0]);

        String url;
        try {

            // Allows both TLS and cleartext connections, each phase limited to 60 seconds.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT))
                    .connectTimeout(60L, TimeUnit.SECONDS)
                    .readTimeout(60L, TimeUnit.SECONDS)
                    .writeTimeout(60L, TimeUnit.SECONDS)
                    .build();

            // Each of the three headers is read from a fresh HeaderUtil.getHeaders() call.
            Response response = okHttpClient.newCall(new Request.Builder().url("https://backend.example/api/upload/url").get().addHeader("user_token", HeaderUtil.getHeaders().get("user_token")).addHeader("app_id", HeaderUtil.getHeaders().get("app_id")).addHeader("signatures", HeaderUtil.getHeaders().get("signatures")).build()).execute();

            if (response.isSuccessful()){
                // The body is read whole and parsed; a missing url or objectId key throws and is
                // returned as the error.
                url = response.body().string();
                JSONObject obj = new JSONObject(url);
                url = obj.getString("url");

                file = new File(values[0]);

                // The PUT to the returned url carries no backend headers, only the file body typed
                // audio/MPA.
                response = okHttpClient.newCall(new Request.Builder().url(url).put(RequestBody.create(MediaType.parse("audio/MPA"), file)).build()).execute();
                // only the status is read
                response.close();

                if(response.isSuccessful()){
                    // The objectId comes from the first reply, not from the upload reply.
                    return new AsyncTaskResult<>(obj.getString("objectId"));
                } else {
                    return new AsyncTaskResult<>(new Exception("Upload file response code: " + response.code()));
                }
            } else {
                return new AsyncTaskResult<>(new Exception("Get url response code: " + response.code()));
            }
        } catch (Exception e){
            return new AsyncTaskResult<>(e);
        }
    }

    /**
     * Runs on the main thread; on success the value is the objectId returned above.
     */
    protected void onPostExecute(AsyncTaskResult asyncTaskResult) {
        super.onPostExecute(asyncTaskResult);
        if(asyncTaskResult.getError() != null){

            Log.e("UPLOAD_TASK", "UploadTask failed", asyncTaskResult.getError());

        } else {

            // Only the objectId is sent; DownloadAudioTask takes such an id as its first argument.
            ChatMessage m = new ChatMessage((String)asyncTaskResult.getValue(), "audio");

            XMPPService.client.sendMessage(m, AppMetadata.partnerJid);
        }
    }
}
