/*
 * Keeps one shared OkHttp client behind a lazily created singleton. The client gets an in-memory
 * cookie store keyed by host, 10-second connect and read timeouts, and TLS checked with the
 * system's default trust manager. getInstance creates the manager under double-checked locking on
 * a private lock object. reset drops both the client and the singleton, so the next getInstance
 * builds a fresh client. cancelCalls cancels every queued or running call whose request tag equals
 * the given tag.
 */
package com.lanveno.common.channel.net;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class HttpClientManager {
	/**
	 * 单例
	 */
	public static volatile HttpClientManager instance = null;

	/**
	 * A zero-length array used only as the monitor for getInstance and reset.
	 */
	private static final byte[] lock = new byte[0];
	
    public static HttpClientManager getInstance(){
    	// The outer check skips locking once the instance exists. The inner check, made under the
    	// lock, stops two threads that both saw null from building two clients. volatile makes the
    	// fully built manager visible to other threads.
    	if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					// Passing null makes the constructor build its own client through
					// createBuilder.
					instance = new HttpClientManager(null);
				}
			}
		}
		return instance;
	}
    
    //************************************************
	//	Client对象
	//************************************************
    private OkHttpClient client;

    private HttpClientManager() {
	}

    private HttpClientManager(OkHttpClient client) {
    	if (client == null) {
    		this.client = createBuilder().build();
    	} else {
    		this.client = client;
    	}
	}
    
    public OkHttpClient getClient() {
		return client;
	}
    
    private OkHttpClient.Builder createBuilder() {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		//基本参数设置
		builder.cookieJar(new CookieJar() {
			// Keyed by host only, so one host shares its cookies across ports and paths. Each
			// response replaces that host's whole list rather than merging into it.
			HashMap<String, List<Cookie>> cookies = new HashMap<>();
			@Override
			public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookieList) {
				cookies.put(url.host(), cookieList);
			}

			@Override
			public synchronized List<Cookie> loadForRequest(HttpUrl url) {
				List<Cookie> retList = cookies.get(url.host());
				// Returns an empty list when nothing is stored for the host, so OkHttp never
				// receives null.
				return retList == null ? new ArrayList<Cookie>() : retList;
			}
		}).connectTimeout(10, TimeUnit.SECONDS)
		.readTimeout(10, TimeUnit.SECONDS);

		//设置证书校验
		configureSsl(builder);

		return builder;
	}

	private void configureSsl(OkHttpClient.Builder builder) {
		X509TrustManager trustManager = createTrustManager();
		// Without a trust manager OkHttp keeps its own platform default.
		if (trustManager != null) {
			SSLSocketFactory sslSocketFactory = createSslSocketFactory(trustManager);
			if (sslSocketFactory != null) {
				builder.sslSocketFactory(sslSocketFactory, trustManager);
			}
		}
	}

	// The system's default trust manager, which the default TLS context uses.
	private X509TrustManager createTrustManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the system's default trusted certificates.
			factory.init((KeyStore) null);
			// The first X509 manager found is returned. The method returns null if there is none
			// or if any step throws.
			for (TrustManager tm : factory.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds a TLS context with only the given trust manager and no client keys. It returns null
	 * if the context cannot be created or initialised, and configureSsl then leaves OkHttp's
	 * defaults in place.
	 */
	private SSLSocketFactory createSslSocketFactory(X509TrustManager trustManager) {
		SSLSocketFactory sslSocketFactory = null;

		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			// 使用系统默认的证书校验
			sc.init(null, new TrustManager[] { trustManager }, new SecureRandom());
			sslSocketFactory = sc.getSocketFactory();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sslSocketFactory;
	}
	
	/**
     * 统一取消HTTP请求
     */
    public void cancelCalls(Object tag) {
    	if (client != null) {
			// Queued and running calls are matched: the channel's calls run synchronously, so they
			// are running. tag must be non-null, since equals is called on it.
			List<Call> calls = new ArrayList<Call>(client.dispatcher().queuedCalls());
			calls.addAll(client.dispatcher().runningCalls());
			// Both dispatcher lists are merged into one copy and checked together.
			for (Call call : calls) {
				if (tag.equals(call.request().tag())) {
					call.cancel();
				}
			}
		}
    }
    
    /**
     * Clears the client and the shared instance under the lock. A caller still holding this
     * manager then gets null from getClient, and its cancelCalls does nothing.
     */
    public void reset() {
		if (instance != null) {
			synchronized (lock) {
				client = null;
				instance = null;
			}
		}
    }
}
