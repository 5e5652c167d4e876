/*
 * Counts bytes as an upload body is written and posts the fraction sent so far to the main thread
 * for the request's callback.
 */
package app.http;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSink;
import okio.Sink;

public class ProgressSink extends ForwardingSink
	{
		public final HttpRequest.ProgressRequestBody requestBody;
		public long bytesWritten=0;
		public long contentLength=0;
		
		public ProgressSink(final HttpRequest.ProgressRequestBody requestBody,Sink delegate){
			super(delegate);
			this.requestBody=requestBody;
		}
		
		@Override
		public void write(Buffer source, long byteCount) throws IOException
		{
			super.write(source, byteCount);
			//如果还没知道内容大小
			if(contentLength==0l){
				contentLength =requestBody.contentLength();
			}

			bytesWritten += byteCount;
			// A fraction, not a percent: 8192 of 32768 bytes gives 0.25.
			final float progress=bytesWritten * 1f / contentLength;
			ResponseCallback.mainHandler.post(new Runnable(){
					@Override
					public void run()
					{
						if(requestBody.callback != null)
							requestBody.callback.onProgress(progress,contentLength);
					}
			});
			//回调进度
		}
	}
