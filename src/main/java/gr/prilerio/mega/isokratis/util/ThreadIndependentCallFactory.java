/*
 * Adapts Retrofit service methods that return Observable: a delegate built by
 * RxJava2CallAdapterFactory turns the call into an Observable subscribed on the io scheduler, and
 * this factory adds observeOn for the Android main thread. For every other return type it returns
 * null, so Retrofit asks the next factory.
 */
package gr.prilerio.mega.isokratis.util;

import androidx.annotation.Nullable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Runs the requests of Observable service methods on the io scheduler and delivers their results
 * on the main thread. Other return types are left to Retrofit's own adapters.
 */
public final class ThreadIndependentCallFactory extends CallAdapter.Factory {

    /**
     * The delegate subscribes to each call on Schedulers.io(), so the HTTP request runs off the
     * thread that subscribes.
     */
    private final RxJava2CallAdapterFactory mRxFactory = RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io());

    private ThreadIndependentCallFactory() {
    }

    /**
     * Each call builds a new instance, with its own RxJava2 factory.
     */
    public static ThreadIndependentCallFactory getDefault() {
        return new ThreadIndependentCallFactory();
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Returning null tells Retrofit this factory does not handle the type, so it goes on to
        // the other registered factories.
        if (getRawType(returnType) != Observable.class) {
            return null;
        }
        // The RxJava2 factory still decides the response type and whether the body or the Response
        // is emitted; the cast fixes its adapter's type parameters so adapt can be forwarded.
        final CallAdapter<Object, Observable<?>> delegate =
                (CallAdapter<Object, Observable<?>>) mRxFactory.get(returnType, annotations, retrofit);

        return new CallAdapter<Object, Observable<?>>() {
            @Override
            public Type responseType() {
                return delegate.responseType();
            }

            @Override
            public Observable<?> adapt(Call<Object> call) {
                // observeOn comes after the delegate's subscribeOn, so the request runs on io
                // while results and errors reach subscribers on the main thread, where they may
                // touch views.
                return delegate.adapt(call).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
