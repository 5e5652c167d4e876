/*
 * Turns an OkHttp response into a typed result and delivers it: handleResponse calls the
 * subclass's parseResponse, then posts onSuccess to the main looper, while handleFailure posts
 * onFailure there. The nested subclasses supply parseResponse for a string, the raw Response, a
 * file saved to disk or a decoded Bitmap. FileCallback also posts download progress, and upload
 * progress reaches onProgress from ProgressSink.
 */
package app.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Parsing runs on the OkHttp callback thread; onSuccess and onFailure always run on the main
 * thread. A parse that throws is reported through onFailure.
 */
public abstract class ResponseCallback<T>
{
	//回调通过主线程的handler分发
	public static Handler mainHandler=new Handler(Looper.getMainLooper());

	public void handleResponse(final Call call, final Response response){
		final T result;
		try{
			// Only RuntimeException is caught, which is why the subclasses wrap IOException in
			// one.
			result = parseResponse(call,response);
		}catch(RuntimeException e){
			handleFailure(call, e);
			return;
		}
		
		mainHandler.post(new Runnable()
		{
				@Override
				public void run()
				{
					onSuccess(result);
				}
		});
	}

	/**
	 * Does nothing by default; uploads pass a 0 to 1 fraction, FileCallback a 0 to 100 percent,
	 * both with the total byte count.
	 */
	public void onProgress(float progress, long total){}
	
	public void handleFailure(final Call call, final Exception e){
		mainHandler.post(new Runnable(){
				@Override
				public void run()
				{
					onFailure(call,e);
				}
		});
	}
	
	public abstract void onFailure(Call call, Exception e);
	
	public abstract void onSuccess(T result);
	
	/**
	 * May block on reading the body; signal failure by throwing a RuntimeException.
	 */
	public abstract T parseResponse(Call call, Response response);


	/**
	 * 返回string的回调
	 */
	public static abstract class StringCallback extends ResponseCallback<String>
	{
		@Override
		public String parseResponse(Call call, Response response){
			// An IOException while reading is thrown on, so it reaches onFailure.
			try
			{
				return response.body().string();
			}catch(IOException e){
				throw new RuntimeException("failure", e);
			}
		}
	}

	/**
	 * 返回Response
	 * 可自行调用body().string() byteStream() bytes()
	 * response.isSuccessful(); 		相应码 200-300
     * response.message();				相应信息
     * response.headers();				相应头
	 */
	public static abstract class RawResponseCallback extends ResponseCallback<Response>
	{
		/**
		 * The body is returned unread and open, so the receiver must read or close it.
		 */
		@Override
		public Response parseResponse(Call call, Response response)
		{
			return response;
		}
	}

	public static abstract class FileCallback extends ResponseCallback<File>{
		public final String directory;
		public final String fileName;

		/**
		 * Both values are fixed for the callback's life, so one instance always writes to the same
		 * path.
		 */
		public FileCallback(String directory,String fileName){
			this.directory = directory;
			this.fileName = fileName;
		}

		@Override
		public File parseResponse(Call call, Response response){
			InputStream is=null;
			byte[] buffer=new byte[8192];
			int len;
			FileOutputStream fos=null;

			try{
				is = response.body().byteStream();
				long total=response.body().contentLength();
				long sum=0;
				File dir=new File(directory);
				// Missing parent folders are created; an existing file of that name is
				// overwritten.
				if(!dir.exists()) dir.mkdirs();
				File file=new File(dir, fileName);
				fos = new FileOutputStream(file);
				while((len = is.read(buffer)) != -1){
					sum += len;
					fos.write(buffer,0, len);
					final long sum2 = sum;

					mainHandler.post(new Runnable(){
						@Override
						public void run(){
							// Example: 4096 of 16384 bytes gives 25.0; each read of up to 8192
							// bytes posts one update.
							onProgress(sum2 * 100.0F / total, total);
						}
					});

				}
				fos.flush();

				return file;
			}catch(Exception e){
				e.printStackTrace();
				// A failed download leaves no partial file and reaches onFailure.
				if(fos != null) new File(directory, fileName).delete();
				throw new RuntimeException(e);
			}finally{
				try{
					response.body().close();
					if(is != null) is.close();
				}catch(IOException e){
				}
				try
				{
					if(fos != null) fos.close();
				}
				catch(IOException e)
				{
				}
			}
		}
	}

	/**
	 * 若需要加载bitmap 则可用此方法
	 */
	public static abstract class BitmapCallback extends ResponseCallback<Bitmap>{
		/**
		 * Zero in either means decode at full size.
		 */
		public int targetWidth, targetHeight;

		public BitmapCallback(){}

		public BitmapCallback(int width, int height){
			this.targetWidth = width;
			this.targetHeight = height;
		}

		//必须指定width 和 height
		public BitmapCallback(ImageView iv){
			// Sizes are read at construction, so the view must already be laid out or this throws.
			int w = iv.getWidth();
			int h = iv.getHeight();
			if(w <= 0 || h <=0)
				throw new RuntimeException("无法获取ImageView的width或height");

			this.targetWidth = w;
			this.targetHeight = h;
		}

		@Override
		public Bitmap parseResponse(Call call, Response response){
			if(targetWidth == 0 || targetHeight == 0){
				try(ResponseBody body = response.body()){
					return BitmapFactory.decodeStream(body.byteStream());
				}
			}
			return decodeSampled(response);
		}

		public Bitmap decodeSampled(Response response){
			byte[] bytes=null;
			try{
				bytes = response.body().bytes();
			}catch(IOException e){
				e.printStackTrace();
				throw new RuntimeException(e);
			}

			BitmapFactory.Options options=new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// Bounds-only pass: fills outWidth and outHeight without allocating pixels.
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			int width = options.outWidth;
			int height= options.outHeight;

			int widthSample = (int) Math.floor(((float) width / targetWidth));
			int heightSample = (int) Math.floor(((float) height / targetHeight));
			// Example: a 4000x3000 image for a 1000x1000 target gives samples 4 and 3, so
			// inSampleSize is 4; if both are 1 or less it stays 1.
			options.inSampleSize = (widthSample > 1 || heightSample > 1)
					? Math.max(widthSample, heightSample) : 1;
			options.inJustDecodeBounds = false;
			Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			if(bmp == null)
				throw new RuntimeException("Failed to decode stream.");
			return bmp;
		}
	}
}
