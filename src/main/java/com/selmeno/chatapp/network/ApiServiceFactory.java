package com.selmeno.chatapp.network;

import com.selmeno.chatapp.model.beans.NotifyGroupBody;
import com.selmeno.chatapp.model.beans.NotifyGroupResponse;

import io.reactivex.f_2;

import okhttp3.x;

import retrofit2.adapter.rxjava2.g;
import retrofit2.b.o;
import retrofit2.m;

/**
 * Builds the Retrofit client for the chat backend's HTTP functions.
 */
public class ApiServiceFactory {

    /**
     * Pass true to add a body-level logger to the HTTP client. Otherwise requests go out without
     * one.
     */
    public static ChatApiService createService(boolean logging) {
        x.a_2 httpClient = new x.a_2();
        // The logger is added only when asked for, because BODY level records full request and
        // response payloads.
        if (logging) {
            okhttp3.a.a_2 logging2 =
                new okhttp3.a.a_2();
            // log request and response bodies
            logging2.a(okhttp3.a.a_2.a_3.BODY);

            httpClient.a(logging2);
        }

        x client= httpClient.a();

        // ErrorCallAdapterFactory is added after the plain RxJava2 factory. Which adapter serves a
        // call can depend on that order.
        m retrofit = new m.a_2()
            .a("https://functions.example/")
            .a(client)
            .a(retrofit2.a.a.a_2.a())
            .a(g.a())
            .a(ErrorCallAdapterFactory.create())
            .a();

        return retrofit.a(ChatApiService.class);
    }

    /**
     * Endpoints are resolved relative to the base URL above.
     */
    public interface ChatApiService {

        @o(a = "notifyGroup")
        f_2<NotifyGroupResponse> notifyGroup(@retrofit2.b.a_2 NotifyGroupBody body);
    }
}
