/*
 * Sends HTTP GET and POST requests through one shared, lazily built Apache HttpClient and returns
 * each 200 response body as a string, gunzipping it when the server says it is gzip. Each request
 * method first checks a stored network-access flag, then builds the request from either an
 * AsyncHttpRequest or a RequestVo, overlays per-request timeouts and headers, and either reads the
 * body or drains it on a non-200 status. The AsyncHttpRequest variants store the status and body
 * back on the request, while the RequestVo variants hand the body and headers to an optional
 * callback. Separate helpers fetch raw bytes over HttpURLConnection and report Wi-Fi or
 * active-network state.
 */
package com.pelnerix.android.common.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.util.Log;

import com.pelnerix.android.common.job.AsyncHttpRequest;
import com.pelnerix.android.common.utils.Logger;
import com.pelnerix.android.common.utils.SharedPreferencesUtility;
import com.pelnerix.android.common.utils.SystemUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class NetUtils {
	/**
	 * Charset used to encode POST form fields; response bodies are decoded with HttpClient's UTF-8
	 * constant instead.
	 */
	private static final String CHARSET_UTF8 = "UTF-8";
	/**
	 * Built once by getNewHttpClient and then shared by every request; volatile so the
	 * unsynchronized first null check in the double-checked lock sees a fully constructed client.
	 */
	private static volatile HttpClient customerHttpClient;
	private static final String TAG = NetUtils.class.getSimpleName();
	// 最大连接数
	public static final int MAX_TOTAL_CONNECTION_NUM = 200;
	// 获取连接的最大等待时间
	public static final int CONNECTION_TIMEOUT = 20000;
	// 读取数据的最大超时时间
	public static final int SO_TIMEOUT = 20000;
	/**
	 * Stores the flag under key "ACCESS" in the private preference file "NETACCESS", the same
	 * place both getNetworkAccess overloads read.
	 */
	public static void setNetworkAccess(Context context,boolean isAccess){
		new SharedPreferencesUtility(context, "NETACCESS", Context.MODE_PRIVATE)
		.putBoolean("ACCESS",isAccess);
	}
	
	/**
	 * A flag that was never written reads as true, so requests are allowed by default; the
	 * preference is read twice, once for the log line and once for the result.
	 */
	public static boolean getNetworkAccess(Context context) {
		SharedPreferencesUtility spu = new SharedPreferencesUtility(context, "NETACCESS", Context.MODE_PRIVATE);
		Logger.d("NetAccess" , spu.getBoolean("ACCESS", true)+"");
		return spu.getBoolean("ACCESS",true);
	}

	/**
	 * Every path returns true, whatever the stored flag or arguments; the only effect is a side
	 * effect on the stored flag.
	 */
	public static boolean getNetworkAccess(Context context, boolean fromUser, boolean isResume){
		// Only a user-triggered call with the flag currently off goes on to consult the system
		// setting.
		if(!getNetworkAccess(context)&&fromUser){
			try {
				// Turns the stored flag back on only when the system integer "UpdateStrangers"
				// equals 1 and isResume is true; if the setting does not exist, getInt throws
				// SettingNotFoundException, which is printed and leaves the flag unchanged.
				if(Settings.System.getInt(context.getContentResolver(), "UpdateStrangers")==1&&isResume){
					setNetworkAccess(context,true);
				}
			} catch (SettingNotFoundException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	/**
	 * 发起HTTP POST请求
	 *
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public static String post(final AsyncHttpRequest request) throws ClientProtocolException, IOException {
		String html = null;
		InputStream inputStream = null;
		// When access is off no request is made and the method returns null, the same value a
		// non-200 response yields.
		if (!getNetworkAccess(request.getContext())) {

		} else {
			HttpClient httpClient = getNewHttpClient(request.getContext());
			Logger.i(TAG, "post AsyncHttpRequest URL:" + request.getReqUrl());
			HttpPost httpPost = new HttpPost(request.getReqUrl());

			// Timeouts above zero are set on this request's own parameters, which HttpClient
			// consults before the shared client defaults; zero or negative leaves the defaults
			// from getNewHttpClient in force.
			BasicHttpParams params = new BasicHttpParams();
			if (request.getConnectionTimeout() > 0) {
				HttpConnectionParams.setConnectionTimeout(params, request.getConnectionTimeout());
			}

			if (request.getSoTimeout() > 0) {
				HttpConnectionParams.setSoTimeout(params, request.getSoTimeout());
			}

			httpPost.setParams(params);

			// Set before the caller's headers, so a caller header named Accept-Encoding replaces
			// this value, because setHeader overwrites any header of the same name.
			httpPost.setHeader("Accept-Encoding", "gzip");

			if (request.getHeaders() != null && request.getHeaders().size() > 0) {
				for (Map.Entry<String, String> headerEntry : request.getHeaders().entrySet()) {
					httpPost.setHeader(headerEntry.getKey(), headerEntry.getValue());
				}
			}

			// A null map sends no body; an empty map sends an empty form entity encoded as UTF-8
			// URL-encoded name/value pairs.
			if (request.getRequestDataMap() != null) {
				List<NameValuePair> postParams = new ArrayList<NameValuePair>();
				for (Entry<String, String> dataEntry : request.getRequestDataMap().entrySet()) {
					postParams.add(new BasicNameValuePair(dataEntry.getKey(), dataEntry.getValue()));
				}
				httpPost.setEntity(new UrlEncodedFormEntity(postParams, CHARSET_UTF8));
			}

			// Connection and protocol failures from execute propagate to the caller as IOException
			// or ClientProtocolException.
			HttpResponse response = httpClient.execute(httpPost);
			int state = response.getStatusLine().getStatusCode();
			Logger.i(TAG, "状态码："+ state);
			// The status is recorded on the request before the body is read, so callers see it
			// even when the response is not 200.
			request.setStatus(state);
			if (state == HttpStatus.SC_OK) {
				try {
					// If the GZIP constructor throws while reading the gzip header, inputStream
					// still holds the raw stream, so the finally block closes that one.
					inputStream = response.getEntity().getContent();
					Header contentEncoding = response	.getFirstHeader("Content-Encoding");
					if (contentEncoding != null	&& contentEncoding.getValue().equalsIgnoreCase(	"gzip")) {
						Logger.i(TAG, "gzip InputStream in post");
						inputStream = new GZIPInputStream(inputStream);
					}
					html = getHTMLContent(inputStream);
					Logger.i(TAG, html);
					request.setResponseContent(html);
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				if (response.getEntity() != null) {
					// Draining the unread body releases the pooled connection; with only 20
					// connections per route, undrained responses would leave later requests
					// waiting for a free connection up to the pool timeout.
					response.getEntity().consumeContent();
				}
				processNetErrorCode(state, request.getContext());
			}
		}
		return html;
	}

	/**
	 * 发起HTTP GET请求
	 *
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public static String get(final AsyncHttpRequest request) throws ClientProtocolException, IOException {
		String html = null;
		InputStream inputStream = null;
		Log.i("BOB", "===> get called");

		if (!getNetworkAccess(request.getContext())) {
			Log.i("BOB", "network access not");
		} else {
			HttpClient httpClient = getNewHttpClient(request.getContext());
			Log.i("BOB", "get AsyncHttpRequest URL:" + request.getReqUrl());
			HttpGet httpGet = new HttpGet(request.getReqUrl());

			BasicHttpParams params = new BasicHttpParams();
			if (request.getConnectionTimeout() > 0) {
				HttpConnectionParams.setConnectionTimeout(params, request.getConnectionTimeout());
			}

			if (request.getSoTimeout() > 0) {
				HttpConnectionParams.setSoTimeout(params, request.getSoTimeout());
			}

			httpGet.setParams(params);

			httpGet.setHeader("Accept-Encoding", "gzip");

			if (request.getHeaders() != null && request.getHeaders().size() > 0) {
				for (Map.Entry<String, String> headerEntry : request.getHeaders().entrySet()) {
					httpGet.setHeader(headerEntry.getKey(), headerEntry.getValue());
				}
			}

			HttpResponse response = httpClient.execute(httpGet);
			Log.i("BOB", " get = " + response.toString());
			int state = response.getStatusLine().getStatusCode();
			Logger.i(TAG, "状态码："+ state);
			// Same flow as the AsyncHttpRequest POST, except that no entity is attached and the
			// status is logged twice.
			request.setStatus(state);
			if (state == HttpStatus.SC_OK) {
				try {
					inputStream = response.getEntity().getContent();
					Header contentEncoding = response	.getFirstHeader("Content-Encoding");
					if (contentEncoding != null	&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {
						Logger.i(TAG, "gzip InputStream in get");
						inputStream = new GZIPInputStream(inputStream);
					}
					html = getHTMLContent(inputStream);
					Logger.i(TAG, html);
					request.setResponseContent(html);
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			} else {
				if (response.getEntity() != null) {
					response.getEntity().consumeContent();
				}
				processNetErrorCode(state, request.getContext());
			}
		}
		return html;
	}

	/*
	 * 内部使用的回调vo
	 */
	public static interface AsyncHttpResponseHandler {
		/**
		 * Called only for 200 responses from the RequestVo variants, with the decoded body, before
		 * processHeaders.
		 */
		public void onSuccess(final String html);

		/**
		 * Receives all headers of the same 200 response, after onSuccess has returned.
		 */
		public void processHeaders(final Header[] headers);
	}


	/**
	 * 发起HTTP POST请求
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public static String post(final RequestVo vo) throws ClientProtocolException, IOException {
		// Same flow as the AsyncHttpRequest POST, but the status is not stored anywhere; the body
		// reaches the caller only through the return value and the optional callback.
		String html = null;
		InputStream inputStream = null;
		if (!getNetworkAccess(vo.context)) {

		} else {
			HttpClient httpClient = getNewHttpClient(vo.context);
			Logger.i(TAG, "post RequestVo URL:" + vo.requestUrl);
			HttpPost httpPost = new HttpPost(vo.requestUrl);

			BasicHttpParams params = new BasicHttpParams();
			if (vo.connectionTimeout > 0) {
				HttpConnectionParams.setConnectionTimeout(params, vo.connectionTimeout);
			}

			if (vo.soTimeout > 0) {
				HttpConnectionParams.setSoTimeout(params, vo.soTimeout);
			}

			httpPost.setParams(params);

			httpPost.setHeader("Accept-Encoding", "gzip");

			if (vo.headers != null && vo.headers.size() > 0) {
				for (Map.Entry<String, String> headerEntry : vo.headers.entrySet()) {
					httpPost.setHeader(headerEntry.getKey(), headerEntry.getValue());
				}
			}

			if (vo.requestDataMap != null) {
				List<NameValuePair> postParams = new ArrayList<NameValuePair>();
				for (Entry<String, String> dataEntry : vo.requestDataMap.entrySet()) {
					postParams.add(new BasicNameValuePair(dataEntry.getKey(), dataEntry.getValue()));
				}
				httpPost.setEntity(new UrlEncodedFormEntity(postParams, CHARSET_UTF8));
			}

			HttpResponse response = httpClient.execute(httpPost);
			int state = response.getStatusLine().getStatusCode();
			Logger.i(TAG, "状态码："+ state);
			if (state == HttpStatus.SC_OK) {
				try {
					inputStream = response.getEntity().getContent();
					Header contentEncoding = response	.getFirstHeader("Content-Encoding");
					if (contentEncoding != null	&& contentEncoding.getValue().equalsIgnoreCase(	"gzip")) {
						Logger.i(TAG, "gzip InputStream in post");
						inputStream = new GZIPInputStream(inputStream);
					}
					html = getHTMLContent(inputStream);
					// The callbacks run inside the try, so the stream is still closed if either
					// one throws; the exception then propagates to the caller.
					if(vo.callback != null) {
						vo.callback.onSuccess(html);
						vo.callback.processHeaders(response.getAllHeaders());
					}
					Logger.i(TAG, html);
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				if (response.getEntity() != null) {
					response.getEntity().consumeContent();
				}
				processNetErrorCode(state, vo.context);
			}
		}
		return html;
	}

	/**
	 * 发起HTTP GET请求
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public static String get(final RequestVo vo) throws ClientProtocolException, IOException {
		// GET counterpart of the RequestVo POST, sending no entity.
		String html = null;
		InputStream inputStream = null;

		if (!getNetworkAccess(vo.context)) {
			Log.i("BOB", "network access not");
		} else {
			HttpClient httpClient = getNewHttpClient(vo.context);
			Log.i("BOB", "get RequestVo URL:" + vo.requestUrl);
			HttpGet httpGet = new HttpGet(vo.requestUrl);

			BasicHttpParams params = new BasicHttpParams();
			if (vo.connectionTimeout > 0) {
				HttpConnectionParams.setConnectionTimeout(params, vo.connectionTimeout);
			}

			if (vo.soTimeout > 0) {
				HttpConnectionParams.setSoTimeout(params, vo.soTimeout);
			}

			httpGet.setParams(params);

			httpGet.setHeader("Accept-Encoding", "gzip");

			if (vo.headers != null && vo.headers.size() > 0) {
				for (Map.Entry<String, String> headerEntry : vo.headers.entrySet()) {
					httpGet.setHeader(headerEntry.getKey(), headerEntry.getValue());
				}
			}

			HttpResponse response = httpClient.execute(httpGet);
			int state = response.getStatusLine().getStatusCode();
			Log.i("BOB", "状态码："+ state);
			if (state == HttpStatus.SC_OK) {
				try {
					inputStream = response.getEntity().getContent();
					Header contentEncoding = response	.getFirstHeader("Content-Encoding");
					if (contentEncoding != null	&& contentEncoding.getValue().equalsIgnoreCase(	"gzip")) {
						Log.i("BOB", "gzip InputStream in get");
						inputStream = new GZIPInputStream(inputStream);
					}
					html = getHTMLContent(inputStream);
					if(vo.callback != null) {
						vo.callback.onSuccess(html);
						vo.callback.processHeaders(response.getAllHeaders());
					}
					Log.i("BOB", html);
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			} else {
				if (response.getEntity() != null) {
					response.getEntity().consumeContent();
				}
				processNetErrorCode(state, vo.context);
			}
		}
		return html;
	}



    /**
     * 读取并转化成String的
     *
     * @param inputstream
     * @return
     */
	private static String getHTMLContent(InputStream inputstream) throws IOException {
		// readLine drops line terminators, so a body "a\nb\n" comes back as "ab"; newlines in the
		// response are not preserved.
		StringBuffer sb = new StringBuffer();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(inputstream, HTTP.UTF_8));
			String tempLine;
			while ((tempLine = in.readLine()) != null) {
				sb.append(tempLine);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A body cut off in the middle is a failed request, not a shorter answer.
			throw e;
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return sb.toString();
	}

	/**
	 * Uses HttpURLConnection directly, not the shared client, with fixed 10-second connect and
	 * read timeouts and no gzip handling.
	 */
	public static byte[] getImageData(String url) {
		try {
			URL u = new URL(url);
			HttpURLConnection httpConnection = (HttpURLConnection) u.openConnection();
			httpConnection.setConnectTimeout(10 * 1000);
			httpConnection.setReadTimeout(10 * 1000);
			httpConnection.setRequestMethod("GET");
			httpConnection.setDoInput(true);
			httpConnection.connect();

			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = httpConnection.getInputStream();
				try {
				// Pre-sizes the buffer from Content-Length when it is positive; an unknown length
				// (-1) starts at 0 and grows. For example, 5000 bytes are read as four 1024-byte
				// chunks and one of 904.
				ByteArrayOutputStream baos = new ByteArrayOutputStream(httpConnection.getContentLength() > 0 ? httpConnection.getContentLength() : 0);
				byte[] buf = new byte[1024];
				int hasReadNum;
				while ((hasReadNum = inputStream.read(buf)) != -1) {
					baos.write(buf,0, hasReadNum);
				}
				return baos.toByteArray();
				} finally {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The connection is disconnected only on the 200 path; other statuses skip
					// straight to the empty result.
					httpConnection.disconnect();
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached for non-200 responses, malformed URLs and I/O errors, so an empty array cannot
		// be told apart from an empty image.
		return new byte[0];
	}



	/**
	 * The context matters only on the first call, when it decides the timeouts; later calls return
	 * the same client whatever context they pass.
	 */
	private static HttpClient getNewHttpClient(Context ctx) {
		if(customerHttpClient == null) {
			synchronized(NetUtils.class) {
				if(customerHttpClient == null) {
					BasicHttpParams params = new BasicHttpParams();
					HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
					HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

					String userAgent = SystemUtils.getDeviceInfo();
					Logger.d("userAgent", userAgent);
					HttpProtocolParams.setUserAgent(params, userAgent);

					// 设置获取连接的最大等待时间
					ConnManagerParams.setTimeout(params, CONNECTION_TIMEOUT);
					// 设置整个连接池中最大连接数
					ConnManagerParams.setMaxTotalConnections(params, MAX_TOTAL_CONNECTION_NUM);
					// 设置每个主机的最大连接数
					ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(20));

					// The Wi-Fi check runs once, at creation, so its result fixes the defaults for
					// the life of the process: on Wi-Fi both timeouts are 20000 ms; otherwise both
					// are 20000 - 5000 = 15000 ms.
					int connTimeout = CONNECTION_TIMEOUT;
					int soTimeout = SO_TIMEOUT;
					if (!isWifiDataEnable(ctx)){
						connTimeout = CONNECTION_TIMEOUT - 5000;
						soTimeout = SO_TIMEOUT - 5000;
					}
					// 请求超时
					HttpConnectionParams.setConnectionTimeout(params, connTimeout);
					// 读取超时
					HttpConnectionParams.setSoTimeout(params, soTimeout);


					// Maps http to plain sockets on port 80 and https to the default SSL socket
					// factory on port 443; URLs with any other scheme cannot be executed.
					SchemeRegistry schemeRegistry = new SchemeRegistry();
					schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
					schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

					// The thread-safe manager lets the one client serve concurrent requests, up to
					// 200 connections in total and 20 per host.
					ClientConnectionManager ccm = new ThreadSafeClientConnManager(params,schemeRegistry);
					customerHttpClient = new DefaultHttpClient(ccm, params);
				}
			}
		}
		return customerHttpClient;
	}

	/**
	 * Returns false for a null context or a missing ConnectivityManager; a Wi-Fi network that is
	 * still connecting counts as enabled.
	 */
	public static boolean isWifiDataEnable(Context context){
		boolean isWifiDate = false;
		if (context==null){
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager==null){
			return false;
		}
		NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		isWifiDate = networkInfo != null && networkInfo.isConnectedOrConnecting();
		return isWifiDate;
	}


	/**
	 * 检测是否能用
	 *
	 * @param ctx
	 * @return
	 */
	public static boolean hasNetwork(Context ctx) {
		boolean hasNetType = false;

		if (ctx == null) {
			Logger.e(TAG, "context is null");
		} else {
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return false;
			}
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) {
				hasNetType = info.isAvailable();
			}
		}
		return hasNetType;
	}


	/**
	 * Called by all four request methods with the non-200 status and the request's context, after
	 * the response body has been drained.
	 */
	private static void processNetErrorCode(int state, Context context) {
	}

}
