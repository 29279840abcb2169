/*
 * Wraps a ResponseBody so that each read through source() adds to a running byte count and reports
 * it, with the content length and an end flag, to a ProgressListener; content type and length pass
 * straight through to the wrapped body.
 */
package gr.prilerio.mega.isokratis.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Reports to its listener how many bytes of the wrapped body have been read so far.
 */
public final class DownloadProgressResponseBody extends ResponseBody
{
    private final ResponseBody mResponseBody;
    private final ProgressListener mProgressListener;
    private BufferedSource mBufferedSource;

    public DownloadProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener)
    {
        this.mResponseBody = responseBody;
        this.mProgressListener = progressListener;
    }

    @Override
    public MediaType contentType()
    {
        return mResponseBody.contentType();
    }

    @Override
    public long contentLength()
    {
        return mResponseBody.contentLength();
    }

    @Override
    public BufferedSource source()
    {
        // The source is built once and kept, so the running total covers every read of the body;
        // building a second wrapper would start counting again at zero.
        if (mBufferedSource == null)
        {
            mBufferedSource = Okio.buffer(new ForwardingSource(mResponseBody.source())
            {
                private long mTotalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException
                {
                    long bytesRead = super.read(sink, byteCount);
                    // A result of -1 marks the end of the stream and must not be added; reads of
                    // 8192, then 1000, then -1 report 8192, 9192, and 9192 with done true.
                    if (bytesRead != -1)
                    {
                        mTotalBytesRead += bytesRead;
                    }
                    // The listener hears every read, the final -1 included; OkHttp gives a content
                    // length of -1 when it is unknown, so a listener working out a percentage has
                    // to allow for that.
                    mProgressListener.update(mTotalBytesRead, mResponseBody.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            });
        }
        return mBufferedSource;
    }

    public interface ProgressListener
    {
        /**
         * done is true only for the read that hit the end of the stream.
         */
        void update(long bytesRead, long contentLength, boolean done);
    }
}
