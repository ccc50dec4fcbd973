/*
 * Builds a Retrofit client for the notifyGroup endpoint. It uses an OkHttpClient with optional
 * full-body logging, a Gson converter for request and response bodies, and two call adapter
 * factories: RxJava2CallAdapterFactory and ErrorCallAdapterFactory. The base URL comes from the
 * chatapp.notify.url system property when it is set, and from a built-in default otherwise.
 */
package com.selmeno.chatapp.network;

import com.selmeno.chatapp.model.beans.NotifyGroupBody;
import com.selmeno.chatapp.model.beans.NotifyGroupResponse;

import io.reactivex.Observable;

import okhttp3.OkHttpClient;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.POST;
import retrofit2.Retrofit;

public class ApiServiceFactory {

    /**
     * Each call builds a new OkHttpClient and Retrofit, so services from separate calls share no
     * connection pool.
     */
    public static ChatApiService createService(boolean logging) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        if (logging) {
            okhttp3.logging.HttpLoggingInterceptor logging2 =
                new okhttp3.logging.HttpLoggingInterceptor();
            // log request and response bodies
            logging2.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);

            httpClient.addInterceptor(logging2);
        }

        OkHttpClient client= httpClient.build();

        // A URL set through the system property must end with a slash, or Retrofit's baseUrl
        // throws IllegalArgumentException.
        Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(System.getProperty("chatapp.notify.url", "https://functions.example/"))
            .client(client)
            .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addCallAdapterFactory(ErrorCallAdapterFactory.create())
            .build();

        return retrofit.create(ChatApiService.class);
    }

    public interface ChatApiService {

        @POST("notifyGroup")
        Observable<NotifyGroupResponse> notifyGroup(@retrofit2.http.Body NotifyGroupBody body);
    }
}
