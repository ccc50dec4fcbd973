/*
 * Retrofit calls get() with a service method's return type and annotations. get() asks
 * RxJava2CallAdapterFactory for the matching adapter and wraps it in ErrorCallAdapter. When a call
 * is adapted, the wrapper takes the delegate's Observable and appends onErrorResumeNext. That
 * routes HttpException to ErrorHandler.parseHttpError and every other throwable to
 * ErrorHandler.toUserFacingError. Successful values pass through unchanged, and the response type
 * is the delegate's.
 */
package com.selmeno.chatapp.network;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.HttpException;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.Retrofit;

/**
 * Wraps the RxJava2 call adapter so that errors are replaced by user-facing exceptions.
 */
public class ErrorCallAdapterFactory extends retrofit2.CallAdapter.Factory {

    /**
     * This factory holds its own RxJava2CallAdapterFactory, which chooses the real adapter; this
     * class only adds error mapping on top.
     */
    private final RxJava2CallAdapterFactory rxAdapterFactory;

    /**
     * Private; create() is the only way to obtain an instance.
     */
    private ErrorCallAdapterFactory() {
        rxAdapterFactory = RxJava2CallAdapterFactory.create();
    }

    public static retrofit2.CallAdapter.Factory create() {
        return new ErrorCallAdapterFactory();
    }

    @Override
    public retrofit2.CallAdapter<?, ?> get(Type _type, Annotation[] annotations, final Retrofit  retrofit) {
        // The delegate is picked for the same return type and annotations, so both the response
        // type and the raw Observable come from RxJava2's adapter.
        return new ErrorCallAdapter(retrofit, rxAdapterFactory.get
            (_type, annotations, retrofit));
    }

    private static class ErrorCallAdapter implements retrofit2.CallAdapter {

        private final Retrofit retrofit;
        private final retrofit2.CallAdapter<?, ?> delegate;

        public ErrorCallAdapter(Retrofit retrofit, retrofit2.CallAdapter<?, ?> delegate) {
            this.retrofit = retrofit;
            this.delegate = delegate;
        }

        /**
         * The delegate's result is cast to Observable in adaptObservable. A return type that gives
         * anything else fails with ClassCastException.
         */
        @Override public Object adapt(retrofit2.Call call) {
            return adaptObservable(call);

        }

        /**
         * Returns the response type of the wrapped adapter.
         */
        @Override
        public Type responseType() {
            return delegate.responseType();
        }

        /**
         * onErrorResumeNext replaces a failed stream with one that errors with the mapped
         * throwable. Subscribers normally see the original HttpException or IOException only as
         * its cause.
         */
        public Observable<?> adaptObservable(retrofit2.Call call) {
            return ((Observable) delegate.adapt(call)).onErrorResumeNext(
                new io.reactivex.functions.Function() {

                    @Override public Object apply(Object o) throws Exception {
                        // The raw Function receives the upstream error as Object;
                        // onErrorResumeNext passes only errors, so the cast to Throwable holds.
                        return recover((Throwable) o);
                    }

                    public ObservableSource recover(Throwable throwable) throws Exception {
                        // If mapping throws, for instance an IOException while reading the error
                        // body, that exception is emitted instead, so the stream still ends in an
                        // error.
                        try {
                            return Observable.error(mapError(throwable));
                        } catch (Exception e) {
                            return Observable.error(e);
                        }
                    }
                });
        }

        /**
         * Example: an HTTP error whose parsed ErrorResponse has the message "Group not found"
         * becomes Exception("Group not found"), with the HttpException as its cause. An
         * UnknownHostException is an IOException, so it becomes the network-problem message.
         */
        private Throwable mapError(Throwable throwable) throws Exception {
            if (throwable instanceof HttpException) {
                return ErrorHandler.parseHttpError(throwable,((HttpException) throwable).response());
            } else {
                return ErrorHandler.toUserFacingError(throwable);
            }
        }


    }
}
