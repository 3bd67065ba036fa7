package com.zt.base.okhttp;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps a request body and tells its listener how many bytes of it have been sent.
 */
public class RequestProgressBody extends RequestBody {

	public interface ProgressListener {
		/**
		 * Called on the upload thread after each chunk; done once the whole body is sent.
		 */
		void update(long bytesRead, long contentLength, boolean done);
	}

	private final RequestBody requestBody;
	private final ProgressListener progressListener;

	public RequestProgressBody(RequestBody requestBody, ProgressListener progressListener) {
		this.requestBody = requestBody;
		this.progressListener = progressListener;
	}

	@Override
	public MediaType contentType() {
		return requestBody.contentType();
	}

	@Override
	public long contentLength() throws IOException {
		return requestBody.contentLength();
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		final long contentLength = contentLength();
		BufferedSink progressSink = Okio.buffer(new ForwardingSink(sink) {
			long bytesWritten = 0L;

			@Override
			public void write(Buffer source, long byteCount) throws IOException {
				super.write(source, byteCount);
				bytesWritten += byteCount;
				progressListener.update(bytesWritten, contentLength, bytesWritten == contentLength);
			}
		});
		requestBody.writeTo(progressSink);
		progressSink.flush();
	}
}
