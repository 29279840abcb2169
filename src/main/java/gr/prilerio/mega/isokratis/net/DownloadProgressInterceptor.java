/*
 * Wraps the body of each response passing through the OkHttp chain in a
 * DownloadProgressResponseBody, so the one listener given at construction hears how far each
 * download has been read.
 */
package gr.prilerio.mega.isokratis.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public final class DownloadProgressInterceptor implements Interceptor
{
    private final DownloadProgressResponseBody.ProgressListener mProgressListener;

    public DownloadProgressInterceptor(DownloadProgressResponseBody.ProgressListener progressListener)
    {
        this.mProgressListener = progressListener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException
    {
        // The request goes on unchanged; only the body of the returned response is replaced, while
        // newBuilder keeps its status and headers.
        Response response = chain.proceed(chain.request());
        return response.newBuilder()
                .body(new DownloadProgressResponseBody(response.body(), mProgressListener))
                .build();
    }
}
