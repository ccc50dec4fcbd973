package com.selmeno.chatapp.network;

import io.reactivex.f_2;
import io.reactivex.i;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.HttpException;
import retrofit2.adapter.rxjava2.g;
import retrofit2.m;

/**
 * Wraps the RxJava2 call adapter so that errors are replaced by user-facing exceptions.
 */
public class ErrorCallAdapterFactory extends retrofit2.c.a_2 {

    private final g rxAdapterFactory;

    /**
     * Private so that instances come only from create().
     */
    private ErrorCallAdapterFactory() {
        rxAdapterFactory = g.a();
    }

    public static retrofit2.c.a_2 create() {
        return new ErrorCallAdapterFactory();
    }

    /**
     * Every call type is handed to the RxJava2 factory first. The result is wrapped, so its error
     * mapping applies to each service method.
     */
    @Override
    public retrofit2.c<?, ?> a(Type _type, Annotation[] annotations, final m  retrofit) {
        return new ErrorCallAdapter(retrofit, rxAdapterFactory.a
            (_type, annotations, retrofit));
    }

    /**
     * Delegates adaptation, then swaps the error a stream emits for a mapped one.
     */
    private static class ErrorCallAdapter implements retrofit2.c {

        private final m retrofit;
        private final retrofit2.c<?, ?> delegate;

        public ErrorCallAdapter(m retrofit, retrofit2.c<?, ?> delegate) {
            this.retrofit = retrofit;
            this.delegate = delegate;
        }

        /**
         * The delegate's result is cast to f_2 in adaptObservable. A return type that gives
         * anything else fails with ClassCastException.
         */
        @Override public Object b(retrofit2.b_2 call) {
            return adaptObservable(call);

        }

        /**
         * Returns the response type of the wrapped adapter.
         */
        @Override
        public Type a() {
            return delegate.a();
        }

        /**
         * The error handler replaces a failing stream with one that fails with the mapped error.
         * Successful values pass through untouched.
         */
        public f_2<?> adaptObservable(retrofit2.b_2 call) {
            return ((f_2) delegate.b(call)).c(
                new io.reactivex.c.g() {

                    @Override public Object apply(Object o) throws Exception {
                        return recover((Throwable) o);
                    }

                    // If mapping itself throws, for example while reading the error body, that
                    // exception is emitted instead. The stream still ends in an error.
                    public i recover(Throwable throwable) throws Exception {
                        try {
                            return f_2.a(mapError(throwable));
                        } catch (Exception e) {
                            return f_2.a(e);
                        }
                    }
                });
        }

        /**
         * HTTP status failures are parsed from the response body. Every other throwable gets a
         * generic user-facing message.
         */
        private Throwable mapError(Throwable throwable) throws Exception {
            if (throwable instanceof HttpException) {
                return ErrorHandler.parseHttpError(throwable,((HttpException) throwable).a());
            } else {
                return ErrorHandler.toUserFacingError(throwable);
            }
        }


    }
}
