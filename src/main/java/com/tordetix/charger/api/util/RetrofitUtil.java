/*
 * Builds and caches two Retrofit clients that both implement APIService. getAPIService targets
 * Constants.BASEURL and trusts a key store built from six bundled certificate resources.
 * getHTTPAPIService targets Constants.BASEHTTPURL through a plain OkHttp client. Both use one Gson
 * setup and add the same four fixed parameters (platform, versionCode, versionName, serial)
 * through BasicParamsInterceptor. The pinned client starts from getOkHttpClient, which adds a disk
 * cache and offline cache handling, and then only its TLS settings are swapped. Every cached
 * object lives in a static field that is filled on first use without locking.
 */
package com.tordetix.charger.api.util;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jkyeo.basicparamsinterceptor.BasicParamsInterceptor;
import com.tordetix.charger.AppApplication;
import com.tordetix.charger.Constants;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIService;
import com.tordetix.common.util.FileUtils;
import com.tordetix.common.util.NetUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtil {

    private static final String API_HOST = Constants.BASEURL;
    private static final String API_HTTP_HOST = Constants.BASEHTTPURL;
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, the size limit of the on-disk OkHttp cache created in
     * getOkHttpClient.
     */
    private static final int cacheSize = 10 * 1024 * 1024;
    /**
     * Static, so every subclass instance such as APIWrapper shares the same Retrofit object once
     * getRetrofit has filled it.
     */
    private static Retrofit mRetrofit;
    private static APIService mAPIService;
    private static Retrofit mHTTPRetrofit;
    private static APIService mHTTPAPIService;

    private static Retrofit getRetrofit() {
        if (mRetrofit == null) {

            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);

            SSLContext sslContext = null;
            X509TrustManager trustManager = null;
            try {

                // Each raw resource stream is read once by generateCertificate in the loop below
                // and then closed, so the array cannot be reused.
                InputStream[] certificates = new InputStream[]{
                        AppApplication.getInstance().getResources().openRawResource(R.raw.chargeapi_telluspowersales_com),
                        AppApplication.getInstance().getResources().openRawResource(R.raw.chargeapi_telluspowersales_com_),
                        AppApplication.getInstance().getResources().openRawResource(R.raw.grayapi_paikerush_cn),
                        AppApplication.getInstance().getResources().openRawResource(R.raw.xychargeapi_paikerush_cn),
                        AppApplication.getInstance().getResources().openRawResource(R.raw.zuche_telluspowersales_com),
                        AppApplication.getInstance().getResources().openRawResource(R.raw.zucheceshi_paikerush_cn)
                };

                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());

                // load(null) initialises an empty in-memory key store; setCertificateEntry throws
                // KeyStoreException on a store that was never loaded.
                keyStore.load(null);
                int index = 0;
                for (InputStream certificate : certificates) {
                    // Aliases run "0" to "5" in array order; they only need to be unique within
                    // this store.
                    keyStore.setCertificateEntry(Integer.toString(index++), certificateFactory.generateCertificate(certificate));

                    // A failed close is ignored because the certificate has already been parsed
                    // into the store.
                    try {
                        if (certificate != null)
                            certificate.close();
                    } catch (IOException e) {
                    }
                }


                sslContext = SSLContext.getInstance("TLS");

                TrustManagerFactory trustManagerFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

                // Seeding the factory with this store instead of null replaces the platform CA set
                // with just the six loaded entries.
                trustManagerFactory.init(keyStore);
                // OkHttp's sslSocketFactory(factory, trustManager) overload needs the
                // X509TrustManager itself, and the first manager from the default algorithm is
                // that type.
                trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

                // Null key managers mean the client presents no certificate of its own during the
                // handshake.
                sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());

            } catch (Exception e) {
                e.printStackTrace();
            }

            //外层设置套接字工厂类
            BasicParamsInterceptor commonParamsInterceptor = new BasicParamsInterceptor.Builder()
                    .addParam("platform", "android")
                    .addParam("versionCode", "90")
                    .addParam("versionName", "2.2.0")
                    .addParam("serial", Build.SERIAL)
                    .build();
            builder.sslSocketFactory(sslContext.getSocketFactory())
                    .addInterceptor(commonParamsInterceptor).addInterceptor(logging).build();

            // getOkHttpClient() supplies the cache, interceptors and offline handling, and
            // newBuilder() keeps all of them while replacing only the socket factory and trust
            // manager.
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(API_HOST)
                    .addConverterFactory(GsonConverterFactory.create(buildGson()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    // The client trusts only the certificates loaded above.
                    .client(getOkHttpClient().newBuilder().sslSocketFactory(sslContext.getSocketFactory(), trustManager).build())
                    .build();
        }

        return mRetrofit;
    }

    /**
     * Retrofit.create builds a proxy for the APIService interface. It is made once here and then
     * returned from the static field on later calls.
     */
    public static APIService getAPIService() {
        if (mAPIService == null) {
            mAPIService = getRetrofit().create(APIService.class);
        }

        return mAPIService;
    }

    /**
     * Backed by getHttpOkHttpClient, so this service has full body logging but no disk cache, no
     * offline handling and no custom socket factory.
     */
    private static Retrofit getHTTPRetrofit() {
        if (mHTTPRetrofit == null) {
            mHTTPRetrofit = new Retrofit.Builder()
                    .baseUrl(API_HTTP_HOST) // 设置服务器路径
                    .addConverterFactory(GsonConverterFactory.create(buildGson())) // 可以接收返回类型为Gson类型（自动将json字符串转成JavaBean返回)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(getHttpOkHttpClient())
                    .build();
        }
        return mHTTPRetrofit;
    }


    public static APIService getHTTPAPIService() {
        if (mHTTPAPIService == null) {
            mHTTPAPIService = getHTTPRetrofit().create(APIService.class);
        }
        return mHTTPAPIService;
    }

    /**
     * Gson picks adapters by exact type, so IntegerDefaultAdapter is registered for both
     * Integer.class and int.class to cover boxed and primitive fields. Date fields are parsed and
     * written with the "yyyy-MM-dd HH:mm:ss" pattern.
     */
    private static Gson buildGson() {

        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .registerTypeAdapter(String.class, new StringDefaultAdapter())
                .registerTypeAdapter(Integer.class, new IntegerDefaultAdapter())
                .registerTypeAdapter(int.class, new IntegerDefaultAdapter())
                .create();
    }


    /**
     * A new client is built on every call; getHTTPRetrofit calls this only once because it caches
     * the Retrofit that wraps it.
     */
    private static OkHttpClient getHttpOkHttpClient() {
        BasicParamsInterceptor commonParamsInterceptor = new BasicParamsInterceptor.Builder()
                .addParam("platform", "android")
                .addParam("versionCode", "90")
                .addParam("versionName", "2.2.0")
                .addParam("serial", Build.SERIAL)
                .build();


        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return new OkHttpClient.Builder()
                .addInterceptor(commonParamsInterceptor)
                .addInterceptor(httpLoggingInterceptor)
                .build();
    }


    /**
     * Logging is set to NONE here, unlike the plain client, so the installed logger prints nothing
     * for this cache-backed client.
     */
    private static OkHttpClient getOkHttpClient() {

        BasicParamsInterceptor commonParamsInterceptor = new BasicParamsInterceptor.Builder()
                .addParam("platform", "android")
                .addParam("versionCode", "90")
                .addParam("versionName", "2.2.0")
                .addParam("serial", Build.SERIAL)
                .build();

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        // Takes the application context so the interceptor, which lives as long as the client,
        // holds no shorter-lived context.
        final Context context = AppApplication.getInstance().getApplicationContext();
        Interceptor httpCacheInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
               /* CacheControl.FORCE_CACHE ：只能用缓存，代表不见网络，直接读取缓存
                CacheControl.FORCE_NETWORK：只能用网络，跳过缓存，直接请求网络*/
                //如果网络可用
                if (NetUtil.isNetConnected(context)) {
                    //直接从网络取数据
                    okhttp3.Request request = chain.request();
                    okhttp3.Response response = chain.proceed(request);
                    //沿用请求的缓存控制
                    String cacheControl = request.cacheControl().toString();
                    return response.newBuilder()
                            .header("Cache-Control", cacheControl)
                            .removeHeader("Pragma")
                            .build();
                } else {
                    //如果网络不可用,直接从缓存取数据
                    okhttp3.Request request = chain.request()
                            .newBuilder()
                            .cacheControl(CacheControl.FORCE_CACHE)
                            .build();
                    // FORCE_CACHE means only-if-cached with unlimited staleness. On a cache miss
                    // OkHttp returns a 504 response instead of using the network. The rewritten
                    // header allows 60 * 60 * 24 * 28 = 2,419,200 seconds, which is 28 days, of
                    // staleness.
                    okhttp3.Response response = chain.proceed(request);

                    //这里的缓存时间设置为最大（4周），，意味着数据取自缓存
                    return response.newBuilder()
                            .header("Cache-Control", "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 28)
                            .removeHeader("Pragma")
                            .build();
                }
            }
        };

        // The cache lives in an app_cache directory under FileUtils.getSDCachePath(context) and is
        // limited to cacheSize bytes.
        File cacheFile = new File(FileUtils.getSDCachePath(context), "app_cache");
        Cache cache = new Cache(cacheFile, cacheSize);

        X509TrustManager xtm = null;
        SSLSocketFactory sslSocketFactory = null;
        try {
            // 使用系统默认的证书校验
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing null to init selects the platform's installed CA certificates, so on its own
            // this client is not pinned; getRetrofit swaps these TLS settings for its own.
            trustManagerFactory.init((KeyStore) null);
            xtm = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{xtm}, new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The cache interceptor is added twice. As an application interceptor it can force cache
        // reads when offline, and as a network interceptor it rewrites headers on network
        // responses before they reach the cache.
        return new OkHttpClient.Builder().sslSocketFactory(sslSocketFactory, xtm)
                .cache(cache)
                .addInterceptor(commonParamsInterceptor)
                .addInterceptor(httpLoggingInterceptor)
                .addNetworkInterceptor(httpCacheInterceptor)
                .addInterceptor(httpCacheInterceptor)
                .build();
    }

}
