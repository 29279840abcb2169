/*
 * Static networking helpers: one lazily built Retrofit instance shared by getService and
 * ApiResponseObserver's error parsing, a separate per-call Retrofit that reports download
 * progress, the common Gson setup, and a byte-size formatter.
 */
package gr.prilerio.mega.isokratis.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import gr.prilerio.mega.isokratis.BuildConfig;
import gr.prilerio.mega.isokratis.util.ThreadIndependentCallFactory;

import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@SuppressWarnings({"Duplicates", "unused", "WeakerAccess"})
public final class IOUtils
{
    private static Retrofit sRetrofitInstance;

    public static String humanReadableByteCount(long bytes)
    {
        // Values below 1024, including zero and negatives, print as whole bytes, which keeps exp
        // at least 1 below.
        if (bytes < 1024)
        {
            return bytes + " B";
        }
        // For example, 1536 gives log(1536)/log(1024) ≈ 1.06, so exp is 1, the prefix is Ki, and
        // the result is 1.5 KiB.
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        // Index exp-1 picks K for exp 1 up to E for exp 6; Long.MAX_VALUE is just under 8 EiB, so
        // 6 is the highest exp reached.
        String pre = "KMGTPE".charAt(exp - 1) + "i";
        return String.format(Locale.ENGLISH, "%.1f %sB", bytes / Math.pow(1024, exp), pre);
    }

    public static <T> T getService(Class<T> serviceClass)
    {
        return getRetrofitInstance().create(serviceClass);
    }

    public static Gson getGson()
    {
        // Both Retrofit builders use this Gson, so dates are read and written in this pattern and
        // null fields appear in request JSON.
        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .serializeNulls()
                .create();
    }

    public static HttpLoggingInterceptor createHttpLoggingInterceptor()
    {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        return interceptor;
    }

    public static Retrofit getRetrofitInstance()
    {
        if (sRetrofitInstance == null)
        {
            synchronized (IOUtils.class)
            {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // The shared client has no interceptors, and its base URL comes from
                // BuildConfig.API_URL.
                sRetrofitInstance = new Retrofit.Builder()
                        .baseUrl(BuildConfig.API_URL)
                        .addConverterFactory(GsonConverterFactory.create(getGson()))
                        .addCallAdapterFactory(
                                ThreadIndependentCallFactory.getDefault())
                        .client(builder.build())
                        .build();
            }
        }

        return sRetrofitInstance;
    }

    // Builds a fresh client and Retrofit on every call, so each download gets its own progress
    // listener.
    public static Retrofit getDownloadAwareRetrofitInstance(
            DownloadProgressResponseBody.ProgressListener progressListener)
    {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new DownloadProgressInterceptor(progressListener));

        return new Retrofit.Builder()
                .baseUrl(BuildConfig.API_URL)
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .addCallAdapterFactory(
                        ThreadIndependentCallFactory.getDefault())
                .client(builder.build())
                .build();
    }

}
