/*
 * Sends asynchronous OkHttp GET and POST requests and keeps response bodies in a disk cache keyed
 * by URL plus extra parameters. The caller's CachePolicy decides whether the cache, the network,
 * or both in some order serve a request. Network results reach the ResponseCallback on the main
 * thread, and its onSuccess return value decides whether the body is cached. init must run before
 * any request or cache read, because it creates the shared OkHttp client, the main-thread handler
 * and the disk cache.
 */
package com.uc.tudoo.http;

import android.os.Handler;
import android.os.Looper;

import com.uc.tudoo.common.AppConfig;
import com.uc.tudoo.mediaplayer.util.LogUtil;
import com.uc.tudoo.util.EmptyUtils;
import com.uc.tudoo.util.NoOpInitializer;
import com.uc.tudoo.util.cache.Cache.CacheEntry;
import com.uc.tudoo.util.cache.DiskCache;
import com.uc.tudoo.util.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {

  /**
   * Static and built in init; every request method dereferences it, so a request before init fails
   * with a NullPointerException.
   */
  private static OkHttpClient client = null;

  /**
   * Delivers every network outcome to callbacks on the main looper.
   */
  private Handler mainHandler;

  private DiskCache diskCache;

  private static HttpClient instance = null;

  /**
   * Lazily creates the single instance; the constructor does nothing, so the instance cannot serve
   * requests until init is called.
   */
  public static HttpClient getInstance() {
    if (instance == null) {
      synchronized (HttpClient.class) {
        if (instance == null) {
          instance = new HttpClient();
        }
      }
    }
    return instance;
  }

  private HttpClient() {

  }

  /**
   * Connect, read and write timeouts are 12 seconds each; the cache directory comes from the
   * "gPathCache" config value.
   */
  public void init() {
    mainHandler = new Handler(Looper.getMainLooper());
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    builder.connectTimeout(12, TimeUnit.SECONDS);
    builder.readTimeout(12, TimeUnit.SECONDS);
    builder.writeTimeout(12, TimeUnit.SECONDS);
    NoOpInitializer.init(builder);
    client = builder.build();
    initCache();
  }

  private void initCache() {
    String cacheDirPath = AppConfig.getConfig("gPathCache");
    File cacheDir = new File(cacheDirPath);
    diskCache = new DiskCache(cacheDir);
    diskCache.initialize();
  }

  /**
   * Returns the cached body, or null when there is no entry, its data is empty, or it is expired
   * for the given age. A maxAgeInHour of zero or less accepts an entry of any age. Otherwise the
   * age is converted to milliseconds, so 2 hours passes 7,200,000 to isExpired. The key comes from
   * cachePath, so only extra parameters, not defaults, tell entries apart.
   */
  public String readCache(String url, RequestParams requestParams, int maxAgeInHour) {
    String cacheKey = requestParams.cachePath(url);
    CacheEntry cacheEntry = diskCache.get(cacheKey);
    if (cacheEntry != null && !EmptyUtils.isEmpty(cacheEntry.data)) {
      if (maxAgeInHour <= 0) {
        return new String(cacheEntry.data);
      }
      if (!cacheEntry.isExpired(maxAgeInHour * 3600 * 1000)) {
        return new String(cacheEntry.data);
      }
    }
    return null;
  }


  public void getWithPolicy(final String url,
                            final RequestParams requestParams,
                            final CachePolicy policy,
                            final ResponseCallback callback) {
    // Cache-served paths call the callback synchronously on the caller's thread; network paths
    // call it later on the main thread.
    switch (policy) {
      case ONLY_CACHE_NO_NETWORK:
        loadCache(url, requestParams, policy.maxAgeHours, callback);
        break;
      case CACHE_FIRST_NETWORK_AFTER:
        // A cache hit ends here with no network call, so the cached body is not refreshed.
        String cache = readCache(url, requestParams, policy.maxAgeHours);
        if (!EmptyUtils.isEmpty(cache)) {
          if (callback != null) {
            callback.onSuccess(cache);
          }
        } else {
          // The wrapper only forwards, so its onSuccess result still controls whether the fresh
          // body is cached.
          getRequest(url, requestParams, new ResponseCallback() {
            @Override
            public void onError(HttpException error) {
              if (callback != null) {
                callback.onError(error);
              }
            }

            @Override
            public boolean onSuccess(String response) {
              if (callback != null) {
                return callback.onSuccess(response);
              } else {
                return false;
              }
            }
          });
        }
        break;
      case NETWORK_FIRST_CACHE_AFTER:
        // On a network failure the error is logged and the cache is tried instead, so the caller
        // sees onError only if the cache is also empty or expired. That fallback runs on the main
        // thread because onError is posted there.
        getRequest(url, requestParams, new ResponseCallback() {
          @Override
          public void onError(HttpException error) {
            Logger.error(this, "submitRequest error mode:NETWORK_FIRST_CACHE_AFTER", error);
            loadCache(url, requestParams, policy.maxAgeHours, callback);
          }

          @Override
          public boolean onSuccess(String response) {
            if (callback != null) {
              return callback.onSuccess(response);
            } else {
              return false;
            }
          }
        });
        break;
      case NO_CACHE_ONLY_NETWORK:
        getRequest(url, requestParams, callback);
        break;
    }

  }

  public void getRequest(final String url,
                         final RequestParams requestParams,
                         final ResponseCallback callback) {
    // appendToUrl puts the parameters into the URL, and its result depends on the RequestParams
    // subclass.
    String paramUrl = requestParams.appendToUrl(url);
    LogUtil.logInfo("OKHttp", "submitRequest paramUrl = " + paramUrl);
    Request request = new Request.Builder().url(paramUrl).build();
    // enqueue returns at once and OkHttp calls back on a background thread; both branches hand off
    // to the private handlers that post to the main thread.
    client.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        HttpClient.this.onFailure(e, callback);
      }

      @Override
      public void onResponse(Call call, Response response) {
        HttpClient.this.onResponse(response, url, requestParams, callback);
      }
    });
  }


  /**
   * Synchronous: the callback runs before this method returns, with an HttpException "no cache
   * data" on a miss.
   */
  public void loadCache(final String url,
                        RequestParams requestParams,
                        int maxAgeInHour,
                        ResponseCallback callback) {
    String cache = readCache(url, requestParams, maxAgeInHour);
    if (!EmptyUtils.isEmpty(cache)) {
      if (callback != null) {
        callback.onSuccess(cache);
      }
    } else {
      if (callback != null) {
        callback.onError(new HttpException("no cache data"));
      }
    }
  }


  /**
   * Unlike readCache, this does not test for empty data, so an entry holding empty data comes back
   * as an empty string; loadPostCache and postWithPolicy still treat that as a miss.
   */
  public String readPostCache(String url, RequestParams requestParams, int maxAgeInHour) {
    String cacheKey = requestParams.cachePath(url);
    CacheEntry cacheEntry = diskCache.get(cacheKey);
    if (cacheEntry != null) {
      if (maxAgeInHour <= 0) {
        return new String(cacheEntry.data);
      }
      if (!cacheEntry.isExpired(maxAgeInHour * 3600 * 1000)) {
        return new String(cacheEntry.data);
      }
    }
    return null;
  }

  /**
   * Mirrors getWithPolicy, but uses the POST request and the POST cache reader.
   */
  public void postWithPolicy(final String url,
                             final RequestParams requestParams,
                             final CachePolicy policy,
                             final ResponseCallback callback) {

    switch (policy) {
      case ONLY_CACHE_NO_NETWORK:
        loadPostCache(url, requestParams, policy.maxAgeHours, callback);
        break;
      case CACHE_FIRST_NETWORK_AFTER:
        String cache = readPostCache(url, requestParams, policy.maxAgeHours);
        if (!EmptyUtils.isEmpty(cache)) {
          if (callback != null) {
            callback.onSuccess(cache);
          }
        } else {
          postRequest(url, requestParams, new ResponseCallback() {
            @Override
            public void onError(HttpException error) {
              if (callback != null) {
                callback.onError(error);
              }
            }

            @Override
            public boolean onSuccess(String response) {
              if (callback != null) {
                return callback.onSuccess(response);
              } else {
                return false;
              }
            }
          });
        }
        break;
      case NETWORK_FIRST_CACHE_AFTER:
        postRequest(url, requestParams, new ResponseCallback() {
          @Override
          public void onError(HttpException error) {
            Logger.error(this, "submitRequest error mode:NETWORK_FIRST_CACHE_AFTER", error);
            loadPostCache(url, requestParams, policy.maxAgeHours, callback);
          }

          @Override
          public boolean onSuccess(String response) {
            if (callback != null) {
              return callback.onSuccess(response);
            } else {
              return false;
            }
          }
        });
        break;
      case NO_CACHE_ONLY_NETWORK:
        postRequest(url, requestParams, callback);
        break;
    }

  }

  public void postRequest(final String url,
                          final RequestParams requestParams,
                          final ResponseCallback callback) {

    // Every parameter travels in the form body and the URL is sent without a query, yet the cache
    // key still comes from cachePath(url). For SignedParams, getParams computes a fresh sign at
    // this point.
    FormBody.Builder builder = new FormBody.Builder();
    for (Map.Entry<String, String> entry : requestParams.getParams().entrySet()) {
      builder.add(entry.getKey(), entry.getValue());
    }
    Request request = new Request.Builder().url(url).post(builder.build()).build();
    LogUtil.logInfo("OKHttp", "submitPostRequest url = " + url);

    client.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        HttpClient.this.onFailure(e, callback);
      }

      @Override
      public void onResponse(Call call, Response response) {
        HttpClient.this.onResponse(response, url, requestParams, callback);
      }
    });
  }

  public void loadPostCache(final String url,
                            RequestParams requestParams,
                            int maxAgeInHour,
                            ResponseCallback callback) {
    String cache = readPostCache(url, requestParams, maxAgeInHour);
    if (!EmptyUtils.isEmpty(cache)) {
      if (callback != null) {
        callback.onSuccess(cache);
      }
    } else {
      if (callback != null) {
        callback.onError(new HttpException("no cache data"));
      }
    }
  }


  private void onFailure(IOException e, final ResponseCallback callback) {
    final HttpException error = new HttpException(e);
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (callback != null) {
          callback.onError(error);
        }
      }
    });
  }

  /**
   * Runs on OkHttp's callback thread, so the body is read here and only the callback is posted to
   * the main thread. string() consumes and closes the body, so it can be read only once.
   */
  private void onResponse(Response response,
                          final String url,
                          final RequestParams requestParams,
                          final ResponseCallback callback) {
    if (response.isSuccessful()) {
      try {
        final String body = response.body().string();
        if (callback != null) {
          mainHandler.post(new Runnable() {
            @Override
            public void run() {
              if (callback != null) {
                // A true result stores the body under the same cachePath key that readCache uses,
                // with a five-minute expiry.
                boolean needCache = callback.onSuccess(body);
                if (needCache) {
                  String cacheKey = requestParams.cachePath(url);
                  saveCache(cacheKey, body);
                }
              }
            }
          });
        }
      } catch (final IOException e) {
        // A failed body read keeps the HTTP status code in the resulting exception.
        final HttpException error = new HttpException(response.code(), e);
        if (callback != null) {
          mainHandler.post(new Runnable() {
            @Override
            public void run() {
              if (callback != null) {
                callback.onError(error);
              }
            }
          });
        }
      }
    } else {
      // Non-2xx responses carry the status code and reason phrase; the response is closed because
      // its body is never read.
      final HttpException error = new HttpException(response.code(), response.message());
      response.close();
      if (callback != null) {
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            if (callback != null) {
              callback.onError(error);
            }
          }
        });
      }
    }
  }

  /* 通用网络请求返回回调 */
  public interface ResponseCallback {

    void onError(HttpException error);

    /**
     * Return true to have the body written to the disk cache; only network responses are ever
     * written, never cache hits.
     */
    boolean onSuccess(String response);

  }

  public enum CachePolicy {
    NO_CACHE_ONLY_NETWORK,

    ONLY_CACHE_NO_NETWORK,

    CACHE_FIRST_NETWORK_AFTER,

    NETWORK_FIRST_CACHE_AFTER;

    /**
     * Stored on the shared enum constant, so withMaxAgeHours changes the value for every later use
     * of that constant until it is set again. The default 0 accepts cached data of any age.
     */
    public int maxAgeHours = 0;

    public CachePolicy withMaxAgeHours(int maxAgeHours) {
      this.maxAgeHours = maxAgeHours;
      return this;
    }
  }

  /**
   * setTextBody must have been called first; otherwise getTextBody returns null and building the
   * body fails. Only the text is sent, not the parameters.
   */
  public void postStringRequest(final String url,
                                final RequestParams requestParams,
                                final ResponseCallback callback) {
    RequestParams.TextBody textBody = requestParams.getTextBody();
    RequestBody body = RequestBody.create(MediaType.parse(textBody.contentType), textBody.content);
    Request request = new Request.Builder().url(url).post(body).build();
    LogUtil.logInfo("OKHttp", "submitPostStringRequest url = " + url);
    client.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        HttpClient.this.onFailure(e, callback);
      }

      @Override
      public void onResponse(Call call, Response response) {
        HttpClient.this.onResponse(response, url, requestParams, callback);
      }
    });
  }

  /**
   * Same as postStringRequest, but the body comes from setJsonBody, which must have been called
   * first.
   */
  public void postJsonRequest(final String url,
                              final RequestParams requestParams,
                              final ResponseCallback callback) {
    RequestParams.JsonBody jsonBody = requestParams.getJsonBody();
    RequestBody body = RequestBody.create(MediaType.parse(jsonBody.contentType), jsonBody.content);
    Request request = new Request.Builder().url(url).post(body).build();
    LogUtil.logInfo("OKHttp", "submitPostJsonRequest url = " + url);

    client.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        HttpClient.this.onFailure(e, callback);
      }

      @Override
      public void onResponse(Call call, Response response) {
        HttpClient.this.onResponse(response, url, requestParams, callback);
      }
    });
  }

  private void saveCache(String key, String content) {
    // 5 * 60 * 1000 = 300,000 ms, so entries written after a successful callback get five-minute
    // hard and soft expiry times.
    saveCacheWithExpiry(key, content, 5 * 60 * 1000);
  }

  private void saveCacheWithExpiry(String key, String content, long expiry) {
    CacheEntry cacheEntry = new CacheEntry();
    // size counts characters, which can differ from the byte length of data for non-ASCII text;
    // getBytes uses the platform default charset.
    cacheEntry.size = content.length();
    cacheEntry.createTime = System.currentTimeMillis();
    cacheEntry.expireTime = System.currentTimeMillis() + expiry;
    cacheEntry.softExpireTime = System.currentTimeMillis() + expiry;
    cacheEntry.data = content.toString().getBytes();
    diskCache.put(key, cacheEntry);
  }

}
