/*
 * Sends a request through the App's shared Volley queue and turns the JSON reply into a typed
 * object with Gson. The caller chooses POST with form parameters or GET with a ready URL, and
 * passes the reply class plus, for generic replies, the element class. Parsing happens on Volley's
 * worker thread in GsonRequest. The listener receives the result on the main thread, and a JSON or
 * charset failure goes to the error listener instead.
 */
package com.bm.zhengpinmao.http;

import android.content.Context;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bm.zhengpinmao.App;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * Volley网络请求：POST(表单参数)或GET，返回的JSON用Gson解析为clazz，
 * subClazz不为空时解析为clazz&lt;subClazz&gt;(如BaseData&lt;Product&gt;)，结果在主线程回调。
 */
public class HttpVolleyRequest<T> {

	/**
	 * One Gson instance is shared by all requests.
	 */
	private static final Gson gson = new Gson();

	/**
	 * 是否使用Volley的缓存
	 */
	private boolean shouldCache = true;

	public HttpVolleyRequest() {
	}

	/**
	 * @param context
	 * @param shouldCache
	 *            false时不使用缓存，每次都从服务器获取
	 */
	public HttpVolleyRequest(Context context, boolean shouldCache) {
		this.shouldCache = shouldCache;
	}

	/**
	 * POST请求，params作为表单参数提交(可为null)
	 */
	public void HttpVolleyRequestPost(String url, Map<String, String> params, Class<T> clazz, Class<?> subClazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		// The type is built once here and kept in the request for parsing later.
		GsonRequest request = new GsonRequest(Request.Method.POST, url, params, getType(clazz, subClazz), listener,
				errorListener);
		request.setShouldCache(shouldCache);
		// App.onCreate must have run, since the queue comes from App's instance.
		App.getInstance().getRequestQueue().add(request);
	}

	/**
	 * GET请求，参数已拼接在url中
	 */
	public void HttpVolleyRequestGet(String url, Class<T> clazz, Class<?> subClazz, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		// Query values such as a city name are written into the URL as they are: encode what a URL can't hold.
		GsonRequest request = new GsonRequest(Request.Method.GET, Uri.encode(url, ":/?&=%#+"), null, getType(clazz, subClazz), listener,
				errorListener);
		request.setShouldCache(shouldCache);
		App.getInstance().getRequestQueue().add(request);
	}

	private Type getType(Class<T> clazz, Class<?> subClazz) {
		if (subClazz == null) {
			return clazz;
		}
		// Gson needs the full generic type: BaseData with Product gives BaseData<Product>, so
		// values typed by the parameter become Product objects rather than generic maps.
		return TypeToken.getParameterized(clazz, subClazz).getType();
	}

	private class GsonRequest extends Request<T> {
		private Map<String, String> params;
		private Type type;
		private Response.Listener<T> listener;

		public GsonRequest(int method, String url, Map<String, String> params, Type type,
				Response.Listener<T> listener, Response.ErrorListener errorListener) {
			super(method, url, errorListener);
			this.params = params;
			this.type = type;
			this.listener = listener;
		}

		@Override
		protected Map<String, String> getParams() {
			// The form body that Volley posts comes from here, and GET passes null.
			return params;
		}

		@Override
		protected Response<T> parseNetworkResponse(NetworkResponse response) {
			try {
				// The charset comes from the Content-Type header, and is UTF-8 when the header
				// names none.
				String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
				T result = gson.fromJson(json, type);
				// The cache entry follows the reply's HTTP cache headers and is used only when
				// shouldCache is true.
				return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				return Response.error(new ParseError(e));
			} catch (JsonSyntaxException e) {
				return Response.error(new ParseError(e));
			}
		}

		@Override
		protected void deliverResponse(T response) {
			listener.onResponse(response);
		}
	}
}
