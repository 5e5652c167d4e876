/*
 * Static entry points that turn a URL plus optional parameters, headers, JSON text or files into
 * an HttpRequest and enqueue it at once, so each call returns before any network work and the
 * result arrives later through the given callback. Shorter overloads forward to longer ones with
 * null for what they omit. HttpRequest then picks the body from whichever fields are non-null: GET
 * parameters become the query string, other methods get a form or JSON body, and any file forces a
 * multipart or raw POST.
 */
package app.http;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * okhttp封装
 */
public class HttpHelper
{
    /**
     * HttpRequest.build matches the method against these strings in a switch, so a name outside
     * these four gets no body and stays a GET.
     */
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    public static final String METHOD_PUT = "PUT";
    public static final String METHOD_DELETE = "DELETE";


    /**
     * Passed as the mimeType of uploads and parsed with MediaType.parse; every file in one call is
     * sent with this same type.
     */
    public static final String MIME_FILE = "file/*";
    public static final String MIME_IMAGE = "image/*";
    public static final String MIME_AUDIO = "audio/*";
    public static final String MIME_VIDEO = "video/*";


    public static void get(String url,ResponseCallback cb){
        // The cast selects the params-map constructor; a bare null would match both it and the
        // JSON-string constructor and not compile.
        new HttpRequest(METHOD_GET,url,(Map<String,String>)null,null,cb).enqueue();
    }

    public static void get(String url,Map<String,String> params,ResponseCallback cb){
        new HttpRequest(METHOD_GET,url,params,null,cb).enqueue();
    }

    public static void get(String url,Map<String,String> params,Map<String,String> headers,ResponseCallback cb){
        new HttpRequest(METHOD_GET,url,params,headers,cb).enqueue();
    }


    public static void post(String url,ResponseCallback cb){
        post(url,null,cb);
    }

    /**
     * Parameters go in a URL-encoded form body; with null params an empty form body is still sent.
     */
    public static void post(String url,Map<String,String> params, ResponseCallback cb){
        new HttpRequest(METHOD_POST,url,params,null,cb).enqueue();
    }

    public static void post(String url, Map<String,String> params, Map<String,String> headers, ResponseCallback cb){
        new HttpRequest(METHOD_POST,url,params,headers,cb).enqueue();
    }


    /**
     * A null or empty json string falls back to a form body built from params, which are null
     * here, so an empty form is sent.
     */
    public static void postJson(String url, String json, ResponseCallback cb){
        new HttpRequest(METHOD_POST,url,json,null,cb).enqueue();
    }

    public static void postJson(String url, String json, Map<String,String> headers, ResponseCallback cb){
        new HttpRequest(METHOD_POST,url,json,headers,cb).enqueue();
    }


    public static void put(String url,ResponseCallback cb){
        put(url,null,cb);
    }

    public static void put(String url, Map<String,String> params, ResponseCallback cb){
        new HttpRequest(METHOD_PUT,url,params,null,cb).enqueue();
    }

    public static void put(String url, Map<String,String> params, Map<String,String> headers, ResponseCallback cb){
        new HttpRequest(METHOD_PUT,url,params,headers,cb).enqueue();
    }


    public static void delete(String url, ResponseCallback cb){
        delete(url,null,cb);
    }

    public static void delete(String url, Map<String,String> params,ResponseCallback cb){
        new HttpRequest(METHOD_DELETE,url,params,null,cb).enqueue();
    }

    public static void delete(String url, Map<String,String> params, Map<String,String> headers,ResponseCallback cb){
        new HttpRequest(METHOD_DELETE,url,params,headers,cb).enqueue();
    }


    /**
     * Without params the file itself is the whole request body and key is not sent; upload
     * progress reaches cb.onProgress.
     */
    public static void postFile(String url, File file, String key, String mimeType, ResponseCallback cb){
        postFile(url,file,key,mimeType,null,null,cb);
    }

    /**
     * With params the file becomes a multipart part named key beside the params, still with upload
     * progress.
     */
    public static void postFile(String url, File file, String key, String mimeType, Map<String,String> params, ResponseCallback cb){
        postFile(url,file,key,mimeType,params,null,cb);
    }

    public static void postFile(String url, File file, String key, String mimeType, Map<String,String> params, Map<String,String> headers, ResponseCallback cb){
        new HttpRequest(METHOD_POST,url,params,file,key,mimeType,headers,cb).enqueue();
    }


    /**
     * Each file becomes its own part under the same field name key; these multi-file uploads
     * report no progress.
     */
    public static void postFiles(String url, List<File> files, String key, String mimeType, ResponseCallback cb){
        postFiles(url,null,files,key,mimeType,null,cb);
    }

    public static void postFiles(String url, Map<String,String> params, List<File> files, String key, String mimeType, ResponseCallback cb){
        postFiles(url,params,files,key,mimeType,null,cb);
    }

    public static void postFiles(String url, Map<String,String> params, List<File> files, String key, String mimeType, Map<String,String> headers, ResponseCallback cb){
        new HttpRequest(METHOD_POST,url,params,files,key,mimeType,headers,cb).enqueue();
    }


    /**
     * Each map key is the form field name for its file.
     */
    public static void postFiles(String url, Map<String,File> fileMap, String mimeType, ResponseCallback cb){
        postFiles(url,fileMap,mimeType,null,cb);
    }

    public static void postFiles(String url, Map<String,File> fileMap, String mimeType, Map<String,String> params, ResponseCallback cb){
        new HttpRequest(METHOD_POST,url,params,fileMap,mimeType,null,cb).enqueue();
    }

    public static void postFiles(String url, Map<String,File> fileMap, String mimeType,Map<String,String> params,  Map<String,String> headers, ResponseCallback cb){
        new HttpRequest(METHOD_POST,url,params,fileMap,mimeType,headers,cb).enqueue();
    }


    /**
     * Overload resolution sends get(url, null, cb) to the FileCallback overload below, as the more
     * specific callback type.
     */
    public static void get(String url, ResponseCallback.FileCallback cb){
        get(url,null,cb);
    }

    public static void get(String url, ResponseCallback.BitmapCallback cb){
        get(url,null,cb);
    }

    public static void get(String url, Map<String,String> params, ResponseCallback.FileCallback cb){
        new HttpRequest(METHOD_GET,url,params,null,cb).enqueue();
    }

    public static void get(String url, Map<String,String> params, ResponseCallback.BitmapCallback cb){
        new HttpRequest(METHOD_GET,url,params,null,cb).enqueue();
    }
}
