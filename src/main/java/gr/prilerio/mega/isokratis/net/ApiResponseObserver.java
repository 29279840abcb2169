/*
 * Base RxJava observer for API calls that lets subclasses handle HTTP error bodies as ordinary
 * responses, replace or suppress the toast text, and react to connectivity failures. The
 * Disposable from onSubscribe is kept so the owner can check or cancel the subscription.
 */
package gr.prilerio.mega.isokratis.net;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import gr.prilerio.mega.isokratis.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Objects;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.HttpException;

public abstract class ApiResponseObserver<T extends ApiResponse<?>>
        implements Observer<T>
{
    private static final String TAG = "ApiResponseObserver";
    private static final int ERROR_MESSAGE_RES = R.string.network_error_message;

    private Disposable mDisposable;
    private Context mContext;

    public ApiResponseObserver(Context context)
    {
        this.mContext = context;
    }

    /**
     * HTTP errors are parsed into an ApiResponse and passed to onNext;
     * connectivity errors show a message and go to onConnectivityError;
     * any other failure, or an HTTP error that cannot be parsed, shows the message.
     * Each then ends with onComplete.
     */
    @Override
    @SuppressWarnings("unchecked")
    public final void onError(Throwable throwable)
    {
        if (throwable instanceof HttpException)
        {
            final HttpException httpException = (HttpException) throwable;
            try
            {
                final ResponseBody responseBody = httpException.response().errorBody();
                // The anonymous TypeToken subclass keeps the generic type ApiResponse<?> at
                // runtime, so Retrofit can look up the Gson converter for it.
                final Type type = new TypeToken<ApiResponse<?>>()
                {
                }.getType();
                final Converter<ResponseBody, ApiResponse<?>> errorConverter =
                        IOUtils.getRetrofitInstance()
                                .responseBodyConverter(type, new Annotation[0]);
                ApiResponse<?> errorResponse = errorConverter.convert(responseBody);

                // The cast is unchecked because T is erased; the object is always a plain
                // ApiResponse, whatever T is.
                onNext((T) errorResponse);
                onComplete();
            }
            catch (Exception e)
            {
                Log.d(TAG, "Error while parsing error response: " + e);
                showErrorMessage();
                onComplete();
            }
        }
        else if (throwable instanceof IOException)
        {
            showErrorMessage();
            onConnectivityError((IOException) throwable);
            onComplete();
        }
        else
        {
            showErrorMessage();
            onComplete();
        }
    }

    protected void showErrorMessage()
    {
        // When isInBackground returns true no toast is shown; the default returns false.
        if (!isInBackground())
        {
            // Fails with a NullPointerException if an overriding getErrorMessage returns null.
            String message = Objects.requireNonNull(
                    getErrorMessage(), "Error message should not be null.");
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
    }

    public String getErrorMessage()
    {
        // The default text is the network_error_message string resource; subclasses may override
        // it with a call-specific message.
        return mContext.getString(ERROR_MESSAGE_RES);
    }

    protected boolean isInBackground()
    {
        return false;
    }

    /**
     * Note: This might not be called
     */
    @Override
    public void onComplete()
    {
    }

    public void onConnectivityError(IOException e)
    {
    }

    @Override
    public void onNext(T response)
    {
    }

    /**
     * Counts as disposed before onSubscribe has run and after dispose has cleared the reference.
     */
    public boolean isDisposed()
    {
        return mDisposable == null || mDisposable.isDisposed();
    }

    public void dispose()
    {
        if (mDisposable != null && !mDisposable.isDisposed())
        {
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    @Override
    public void onSubscribe(Disposable d)
    {
        this.mDisposable = d;
    }
}
