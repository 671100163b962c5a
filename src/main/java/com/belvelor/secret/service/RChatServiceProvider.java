/*
 * Lazily builds, under a class lock, one shared Retrofit implementation of RChatService with a
 * Gson converter, and returns it on every later call.
 */
package com.belvelor.secret.service;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RChatServiceProvider {

    private static RChatService service;

    public synchronized static RChatService getService(){
        if(service == null){
            // Date pattern with whole seconds and a numeric zone offset such as +0100, used both
            // when reading and when writing dates.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://chat-backend.example/api/")
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    // callbacks on the main thread, as Retrofit's Android platform does on a device
                    .callbackExecutor(new Executor() {
                        private final Handler handler = new Handler(Looper.getMainLooper());

                        @Override
                        public void execute(Runnable command) {
                            handler.post(command);
                        }
                    })
                    .build();
            // Built once and cached; the base URL ends with a slash, which Retrofit requires for
            // resolving the relative endpoint paths.
            service = retrofit.create(RChatService.class);
        }
        return service;
    }
}
