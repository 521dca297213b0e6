package com.quavotia.randomchat.network;

import android.os.Handler;
import android.os.Looper;

import com.quavotia.randomchat.MyApplication;
import com.quavotia.randomchat.R;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiUtils {
    private static Retrofit retrofit;

    /**
     * One shared client. The base URL is the base_url string resource; callbacks are posted to the
     * main looper (Retrofit does not detect Android under Robolectric).
     */
    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            final Handler handler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(MyApplication.getInstance().getString(R.string.base_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            handler.post(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }
}
