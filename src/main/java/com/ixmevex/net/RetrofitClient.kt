/*
 * create builds a new OkHttp client and Retrofit instance on every call, then returns the
 * generated service for clazz. Requests carry the token header, use Gson for bodies and return
 * RxJava 2 types. The base url passes through local, which may swap its host. getService is the
 * same call under another name.
 */
package com.ixmevex.net

import com.ixmevex.basemodule.config.UPLOAD_HOST
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the Retrofit services. The login token travels on every request in the "token" header;
 * an empty host stands for the file upload host.
 */
object RetrofitClient {

    @JvmStatic
    fun <T> create(baseUrl: String, token: String, clazz: Class<T>): T {
        // Allows 15 s to connect and 30 s to read. The interceptor sets the token header on every
        // request, replacing any token header the call already carries.
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().header("token", token).build())
            }
            .build()
        // Retrofit rejects a base url that does not end in a slash, so both the host and
        // UPLOAD_HOST must end in one.
        return Retrofit.Builder()
            .baseUrl(local(if (baseUrl.isEmpty()) UPLOAD_HOST else baseUrl))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(clazz)
    }

    /** With the system property xiaowei.host set, an outside host (the weather's) is this machine too. */
    private fun local(url: String): String {
        val host = System.getProperty("xiaowei.host")
        return if (host.isNullOrBlank()) url else url.replace(Regex("^https?://[^/]+/"), "http://$host/")
    }

    @JvmStatic
    fun <T> getService(baseUrl: String, token: String, clazz: Class<T>): T = create(baseUrl, token, clazz)
}
