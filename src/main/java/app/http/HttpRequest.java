/*
 * Holds everything one HTTP call needs and turns it into an OkHttp Request as soon as it is
 * constructed: each public constructor forwards to the eleven-argument one, which stores the
 * fields and calls build. build chooses the body from which fields are set (any file gives a POST
 * through prepareBody, otherwise the method decides between query string, form and JSON), then
 * sets the URL and headers and builds the Request. enqueue sends it on a new OkHttpClient and
 * hands the outcome to the callback; fields changed after construction have no effect unless build
 * runs again.
 */
package app.http;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;
import okio.Sink;

/**
 * 若对http进行封装的话 必须要有请求方法、url
 * 可选参数有
 * 	file key mimeType params headers
 * 	params headers的构造方法已经过重
 */
public class HttpRequest
{
	public String method;
	public String url;
	public Map<String,String> params;
	public Map<String,String> headers;
	public File file;
	public List<File> files;
	public Map<String,File> fileMap;
	public String mimeType;
	public String fileKey;
	public String jsonBody;
	public ResponseCallback callback;

	/**
	 * Filled by build and read by enqueue.
	 */
	public Request.Builder requestBuilder;
	public Request request;
	public OkHttpClient client;

	public HttpRequest(String method, String url, Map<String,String> params, Map<String,String> headers, ResponseCallback callback){
		this(method, url, null, null, null, null, null, null, params, headers, callback);
	}

	public HttpRequest(String method, String url, String json, Map<String,String> headers, ResponseCallback callback){
		this(method, url, json, null, null, null, null, null, null, headers, callback);
	}

	public HttpRequest(String method, String url, Map<String,String> params, File file,
					   String fileKey, String mimeType, Map<String,String> headers, ResponseCallback callback){
		this(method, url, null, file, null, fileKey, null, mimeType, params, headers, callback);
	}

	public HttpRequest(String method, String url, Map<String,String> params, List<File> files,
					   String fileKey, String mimeType, Map<String,String> headers, ResponseCallback callback){
		this(method, url, null, null, files, fileKey, null, mimeType, params, headers, callback);
	}

	public HttpRequest(String method, String url, Map<String,String> params, Map<String,File> maps,
					   String mimeType, Map<String,String> headers, ResponseCallback callback){
		this(method, url, null, null, null, null, maps, mimeType, params, headers, callback);
	}

	public HttpRequest(String method, String url, String json, File file, List<File> files, String fileKey, Map<String,File> maps, String mimeType, Map<String,String> params, Map<String,String> headers, ResponseCallback callback){
		this.method = method;
		this.url=url;
		this.jsonBody=json;
		this.file=file;
		this.files=files;
		this.fileKey=fileKey;
		this.fileMap=maps;
		this.mimeType=mimeType;
		this.params=params;
		this.headers=headers;
		this.callback=callback;

		build();
	}

	public void build(){
		client=new OkHttpClient();
		requestBuilder = new Request.Builder();

		if(file != null || files != null || fileMap != null){//如果有文件上传，那么必须是post()
			prepareBody();
		}else{
			// For GET, params only reshape url, so the builder keeps its default GET method.
			switch(method){
				case HttpHelper.METHOD_GET:
					buildQuery();
					break;
				case HttpHelper.METHOD_POST:
					requestBuilder.post(buildBody());
					break;
				case HttpHelper.METHOD_PUT:
					requestBuilder.put(buildBody());
					break;
				case HttpHelper.METHOD_DELETE:
					requestBuilder.delete(buildBody());
					break;
				default:
					break;
			}

		}

		// Set after the body step because buildQuery appends the query string to url; setting it
		// earlier would drop GET parameters.
		requestBuilder.url(url);

		if(headers != null)
			applyHeaders();

		this.request=requestBuilder.build();
	}


	/**
	 * OkHttp invokes both methods on a background thread; with a null callback the outcome is
	 * simply dropped.
	 */
	public void enqueue(){
		client.newCall(request).enqueue(new Callback(){
			@Override
			public void onFailure(Call call, IOException e){
				if(callback != null){
					callback.handleFailure(call, e);
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException{
				if(callback != null){
					callback.handleResponse(call, response);
				}
			}
		});
	}

	/**
	 * A single file takes precedence over files and fileMap; it becomes multipart when params are
	 * present and the raw body otherwise.
	 */
	public void prepareBody(){
		if(file != null){
			if(params == null)
				buildFileBody();
			else
				buildMultipartForm();
		}else if(files != null){
			buildMultipartFiles();
		}else if(fileMap != null){
			buildMultipartMap();
		}
	}

	public void buildFileBody(){
		// A missing file fails when the body is written, which reaches onFailure.
		if(file != null){
			RequestBody fileRb=RequestBody.create(MediaType.parse(mimeType), file);
			// Wrapped so that writing the body reports upload progress to the callback.
			requestBuilder.post(new ProgressRequestBody(fileRb, callback));
		}
	}


	public void buildMultipartForm(){
		if((params != null) && (file != null)){
			MultipartBody.Builder builder=new MultipartBody.Builder();
			builder.setType(MultipartBody.FORM);
			// Text parts come before the file part, in the map's iteration order.
			for(String key:params.keySet()){
				builder.addFormDataPart(key, params.get(key));
			}
			RequestBody fileRb=RequestBody.create(MediaType.parse(mimeType), file);
			// The part's filename is the file's own name, e.g. key "avatar" and /x/a.png give
			// field avatar with filename a.png.
			builder.addFormDataPart(fileKey, file.getName(), fileRb);

			MultipartBody mpb=builder.build();
			requestBuilder.post(new ProgressRequestBody(mpb, callback));
		}
	}


	public void buildMultipartFiles(){
		if(files != null){
			MultipartBody.Builder builder=new MultipartBody.Builder();
			builder.setType(MultipartBody.FORM);
			if(params != null){
				for(String key:params.keySet())
					builder.addFormDataPart(key, params.get(key));
			}
			// Every file is added under the same fileKey, so the server receives that field
			// repeated.
			for(File oneFile:files){
				RequestBody fileRb=RequestBody.create(MediaType.parse(mimeType), oneFile);
				builder.addFormDataPart(fileKey, oneFile.getName(), fileRb);
			}

			MultipartBody mpb=builder.build();
			requestBuilder.post(mpb);
		}
	}


	public void buildMultipartMap(){
		if(fileMap != null){
			MultipartBody.Builder builder=new MultipartBody.Builder();
			builder.setType(MultipartBody.FORM);
			if(params != null)
				for(String key:params.keySet())
					builder.addFormDataPart(key, params.get(key));
			// Each map key is the field name; the file is looked up by key for both its name and
			// its body.
			for(String key:fileMap.keySet()){
				RequestBody fileRb=RequestBody.create(MediaType.parse(mimeType), fileMap.get(key));
				builder.addFormDataPart(key, fileMap.get(key).getName(), fileRb);
			}

			MultipartBody mpb=builder.build();
			requestBuilder.post(mpb);
		}
	}


	public void buildQuery(){
		if(params != null){
			// Keys and values are percent-encoded as UTF-8; the trailing "&" is trimmed, e.g.
			// {a=1} gives "?a=1" and {q=x y&z} gives "?q=x%20y%26z".
			url += "?";
			for(String key:params.keySet()){
				url += Uri.encode(key) + "=" + Uri.encode(params.get(key)) + "&";
			}
			// With an empty map this removes the "?" itself, leaving url unchanged.
			url = url.substring(0, url.length() - 1);
		}
	}


	public RequestBody buildBody()
	{
		// A non-empty jsonBody wins and params are ignored; otherwise params become a URL-encoded
		// form, empty when params is null.
		if(!(TextUtils.isEmpty(jsonBody)))
		{
			return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody);
		}
		FormBody.Builder builder=new FormBody.Builder();
		if(params != null){
			for(String key:params.keySet()){
				builder.add(key, params.get(key));
			}
		}
		return builder.build();
	}


	public void applyHeaders()
	{
		if(headers != null)
		{
			for(String key:headers.keySet())
			{
				// addHeader appends rather than replacing a value already set on the builder.
				requestBuilder.addHeader(key, headers.get(key));
			}
		}
	}

	/**
	 * Forwards type and length to the wrapped body so the declared size stays exact, and only
	 * intercepts writing to count bytes.
	 */
	public static class ProgressRequestBody extends RequestBody
	{
		public final RequestBody delegate;
		public ResponseCallback callback;
		public BufferedSink bufferedSink;

		public ProgressRequestBody(RequestBody delegate, ResponseCallback callback){
			this.delegate=delegate;
			this.callback = callback;
		}

		@Override
		public MediaType contentType(){
			return delegate.contentType();
		}
		//文件的字节长度
		@Override
		public long contentLength() throws IOException{
			return delegate.contentLength();
		}

		@Override
		public void writeTo(BufferedSink sink) throws IOException{
			// The sink is wrapped again on each write, so a retried or redirected write goes to
			// its own request.
			//用带进度回调的sink包一层缓冲
			bufferedSink = Okio.buffer(wrapSink(sink));
			//写入
			delegate.writeTo(bufferedSink);
			//把缓冲中剩余的数据写出
			bufferedSink.flush();
		}

		/**
		 * Each call gives a fresh ProgressSink whose byte count starts at zero.
		 */
		public Sink wrapSink(BufferedSink out)
		{
			return new ProgressSink(this, out);
		}
	}

}
