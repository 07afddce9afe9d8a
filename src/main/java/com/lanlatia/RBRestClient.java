package com.lanlatia;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The one Retrofit client of the app. The CMS server's address is the system property
 * cms.url, by default the server on this machine.
 */
public class RBRestClient {

    private static ApiInterface apiInterface;

    public interface ApiInterface {
        @GET("getcms")
        Call<Object> getcms(@Query("type") String type, @Query("key") String key);
    }

    public static synchronized ApiInterface getClient() {
        if (apiInterface == null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            apiInterface = new Retrofit.Builder()
                    .baseUrl(System.getProperty("cms.url", "http://localhost:8080/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks run on the main thread, as Retrofit does on a device.
                    .callbackExecutor(mainHandler::post)
                    .build()
                    .create(ApiInterface.class);
        }
        return apiInterface;
    }
}
