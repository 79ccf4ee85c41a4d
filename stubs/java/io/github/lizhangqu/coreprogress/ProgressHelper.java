/*
 * Wraps a request body so each chunk that reaches the real sink reports the cumulative bytes, the
 * fraction of the total and the average bytes a second since writing began.
 */
package io.github.lizhangqu.coreprogress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Stand-in for the upload progress library (not served here): wraps a request body so that the
 * bytes really written to the connection are reported to the listener, on the writing thread.
 */
public class ProgressHelper {

    public static RequestBody withProgress(final RequestBody body, final ProgressUIListener listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                final long start = System.currentTimeMillis();
                listener.onUIProgressStart(total);
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    long written = 0;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        float seconds = Math.max(System.currentTimeMillis() - start, 1) / 1000f;
                        listener.onUIProgressChanged(written, total, total > 0 ? (float) written / total : 0, written / seconds);
                    }
                });
                body.writeTo(counting);
                counting.flush();
                listener.onUIProgressFinish();
            }
        };
    }
}
