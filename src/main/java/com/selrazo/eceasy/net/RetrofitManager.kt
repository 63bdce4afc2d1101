/*
 * Builds the app's HTTP access on Retrofit and OkHttp and hands it out through a lazily created
 * shared instance. Callers either take a raw Observable of the response body from get, post, put,
 * delete or uploadFile, or call request or requestByCoroutine, which check connectivity, fire
 * onComplete, run the call blockingly and pass the body to parseResponse. parseResponse unwraps a
 * WrapModel envelope, converts its data to the callback's declared type argument and sends
 * success, business-error and failure callbacks on the main thread. Constructing an instance
 * rebuilds the companion's retrofit, which every request path except uploads reads.
 */
package com.selrazo.eceasy.net

import android.annotation.SuppressLint
import com.alibaba.fastjson.JSON
import com.library.base.app.AppGlobals
import com.library.base.model.WrapModel
import com.library.base.net.HttpApi
import com.library.base.net.RequestMethod
import com.library.base.net.RequestParams
import com.library.base.utils.Logger
import com.library.base.utils.NetworkUtils
import io.reactivex.rxjava3.core.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ConnectionPool
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import java.io.File
import java.lang.reflect.ParameterizedType
import java.util.concurrent.TimeUnit

class RetrofitManager private constructor() {
    companion object {

        @get:SuppressLint("StaticFieldLeak") @get:JvmName("instance")
        val instance: RetrofitManager get() = getInstance()
        /**
         * Cached singleton, assigned only by ensureInstance, which getInstance calls under the
         * companion's lock.
         */
        private var created: RetrofitManager? = null
        /**
         * Shared across the companion, not per instance: the init block of each constructed
         * RetrofitManager overwrites it, and executeRequest and request read it directly or
         * through getRetrofit.
         */
        private var retrofit: Retrofit? = null

        /**
         * Gain retrofitManager instance.
         */
        @Synchronized
        fun getInstance(): RetrofitManager {
            return ensureInstance() ?: RetrofitManager()
        }

        private fun ensureInstance(): RetrofitManager? {
            if (created == null) {
                created = RetrofitManager()
            }
            return created
        }
    }

    /**
     * One interceptor object, used by the main client only; initCacheRetrofit builds its own for
     * the upload client.
     */
    private val interceptor: HeaderInterceptor = HeaderInterceptor()

    /**
     * Declared before init, so it is already built when init passes it to Retrofit. Keeps up to 20
     * idle connections for 60 seconds and does not retry on connection failure, so a dropped
     * connection reaches the caller as an error. Reassigning this var later does not change the
     * client retrofit already captured.
     */
    var okHttpClient: OkHttpClient = OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .connectionPool(ConnectionPool(20, 60, TimeUnit.SECONDS))
            .retryOnConnectionFailure(false)
            .build()

    private var cacheRetrofit: Retrofit? = null

    private fun getBackupBaseUrl(): String = AppGlobals.apiUrl

    private fun getBaseUrl(): String = AppGlobals.baseUrl

    init {
        retrofit = Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(getBaseUrl())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build()
    }

    // Client with shorter timeouts, used for file uploads.
    private fun initCacheRetrofit() {
        // Built on the first upload and reused afterwards; it points at AppGlobals.apiUrl instead
        // of baseUrl and keeps at most 3 idle connections for 10 seconds.
        if (null == cacheRetrofit) {
            val okHttpClient = OkHttpClient.Builder()
                    .addInterceptor(HeaderInterceptor())
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .connectionPool(ConnectionPool(3, 10, TimeUnit.SECONDS))
                    .retryOnConnectionFailure(false)
                    .build()
            cacheRetrofit = Retrofit.Builder()
                    .client(okHttpClient)
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .baseUrl(getBackupBaseUrl())
                    .build()
        }
    }

    /**
     * Request http and retrofit.
     */
    private fun executeRequest(requestType: String, requestParams: RequestParams): Observable<ResponseBody>? = let {
        // A new HttpApi proxy is created on every call; if retrofit is null the whole method
        // yields null instead of throwing.
        val apiInterface = retrofit?.run {
            this.create(HttpApi::class.java)
        }
        when (requestType) {
            "GET" -> {
                // GET sends the parameter map as query values, while PUT, POST and DELETE
                // serialize the same params to a JSON body.
                apiInterface?.getRequest(requestParams.path, requestParams.getRequestParamMap())
            }
            "PUT" -> {
                apiInterface?.putRequest(requestParams.path, requestParams.toJsonString()
                        .toRequestBody("application/json".toMediaType()))
            }
            "POST" -> {
                apiInterface?.postRequest(requestParams.path, requestParams.toJsonString()
                        .toRequestBody("application/json".toMediaType()))
            }
            "DELETE" -> {
                apiInterface?.deleteRequest(requestParams.path, requestParams.toJsonString()
                        .toRequestBody("application/json".toMediaType()))
            }
            else -> throw IllegalArgumentException("RequestMethod cannot be null")
        }
    }

    fun delete(requestParam: RequestParams): Observable<ResponseBody>? = this.executeRequest("DELETE", requestParam)

    operator fun get(requestParam: RequestParams): Observable<ResponseBody>? = this.executeRequest("GET", requestParam)

    fun getRetrofit(): Retrofit? = retrofit

    /**
     * Parse from json to entity class.
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun <T> parseResponse(string: String, callback: BaseObserver<T>?) {
        // First parse from string to WrapModel.
        val wrapModel: WrapModel<*> = try {
            // Only the envelope is parsed here; data stays as whatever fastjson produced and is
            // converted later against the callback's type.
            JSON.parseObject(string, WrapModel::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            withContext(Dispatchers.Main) {
                callback?.onError(RuntimeException("json parse to wrapModel error"))
                Logger.error("json parse to wrapModel error---" + e.message)
            }
            // Returning here also skips the g_code handling at the end.
            return
        }
        with(wrapModel) {
            when (this.code) {
                0 -> {
                    // Then,convert from json string to entity class.
                    val dataString = this.data.toString()
                    try {
                        // The target type comes from the callback's generic superclass, so it is
                        // known only when the callback is a subclass with a concrete type
                        // argument, e.g. object : BaseObserver<User>(). A null callback, or one
                        // whose superclass is not parameterized, gets neither onSuccess nor
                        // onError.
                        val pt = (callback?.javaClass?.genericSuperclass)
                        // If is String then return directly.
                        if (pt is ParameterizedType) {
                            // A type argument whose name contains java.lang.String receives
                            // dataString unparsed.
                            if (pt.actualTypeArguments[0].toString().contains("java.lang.String")) {
                                withContext(Dispatchers.Main) {
                                    callback?.onSuccess(dataString as T)
                                }
                            } else {
                                // The others convert to type T.
                                val t = JSON.parseObject<T>(dataString, pt.actualTypeArguments[0])
                                withContext(Dispatchers.Main) {
                                    callback?.onSuccess(t)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        withContext(Dispatchers.Main) {
                            callback?.onError(RuntimeException("json parse to T error"))
                            Logger.error("json parse to T error---" + e.message)
                        }
                        // Also skips the g_code handling below.
                        return
                    }
                }
                else -> {
                    withContext(Dispatchers.Main) {
                        // Handle the special error codes.
                        ApiRequests.handleSpecialCode(this@with.code)
                        // onBusinessError returning true consumes the code; false falls through to
                        // onFailure. With a null callback the comparison is null == false, which
                        // is false, so nothing further runs.
                        if (callback?.onBusinessError(this@with.code, this@with.msg) == false) {
                            // These codes are not reported to onFailure.
                            if (!(this@with.code == 110002 || this@with.code == 110010
                                        || this@with.code == 110011 || this@with.code == 110006)) {
                                callback?.onFailure(this@with.code, this@with.msg)
                            }
                        }
                    }
                }
            }
            // Runs after both branches, so g_code is handled even on success, unless a parse error
            // returned early.
            withContext(Dispatchers.Main) {
                // Again about the special error codes.
                ApiRequests.handleSpecialCode(this@with.g_code)
            }
        }
    }

    fun post(requestParam: RequestParams): Observable<ResponseBody>? = this.executeRequest("POST", requestParam)

    fun put(requestParam: RequestParams): Observable<ResponseBody>? = this.executeRequest("PUT", requestParam)

    /**
     * 协程写法，异步请求封装
     */
    fun <T> requestByCoroutine(param: RequestParams, method: RequestMethod, callback: BaseObserver<T>?) {
        // GlobalScope ties the request to no lifecycle, so it keeps running, and may invoke the
        // callback, after the caller is gone. IO is needed because request blocks its thread.
        GlobalScope.launch(Dispatchers.IO) {
            request(param, method, callback)
        }
    }

    /**
     * Sync http request based on coroutine, single request.
     */
    suspend fun <T> request(requestParams: RequestParams, requestType: RequestMethod, callback: BaseObserver<T>?) {
        // An unavailable network triggers only onNetworkError. The request is skipped.
        val netWorkAvailable = NetworkUtils.isNetworkAvailable(AppGlobals.context)
        // Network access error.
        if (!netWorkAvailable) {
            withContext(Dispatchers.Main) {
                callback?.onNetworkError()
            }
            // onComplete is not called on this path.
            return
        }
        // Implement onComplete().
        withContext(Dispatchers.Main) {
            // onComplete fires before the call is made, so it comes before onSuccess, onFailure or
            // onError instead of after them.
            callback?.onComplete()
        }
        try {
            getRetrofit()?.create(HttpApi::class.java)?.let { api ->
                val observable = when (requestType) {
                    RequestMethod.GET -> api.getRequest(requestParams.path, requestParams.getRequestParamMap())
                    RequestMethod.POST -> api.postRequest(requestParams.path,
                            requestParams.toJsonString().toRequestBody("application/json".toMediaType()))
                    RequestMethod.PUT -> api.putRequest(requestParams.path,
                            requestParams.toJsonString().toRequestBody("application/json".toMediaType()))
                    RequestMethod.DELETE -> api.deleteRequest(requestParams.path,
                            requestParams.toJsonString().toRequestBody("application/json".toMediaType()))
                }
                // blockingFirst blocks the current thread until the response arrives, which is why
                // requestByCoroutine runs this on Dispatchers.IO. The body is read fully into a
                // string before parsing.
                parseResponse(observable.blockingFirst().string(), callback)
            }
        } catch (e: Exception) {
            // Catches network failures, including the HttpException the RxJava3 adapter raises for
            // non-2xx responses, and any exception thrown by the callbacks inside parseResponse.
            e.printStackTrace()
            withContext(Dispatchers.Main) {
                callback?.onError(e)
            }
        }
    }

    fun uploadFile(netPath: String, file: File?): Observable<ResponseBody>? {
        // A null file skips all work and returns null.
        file?.let {
            initCacheRetrofit()
            val requestFile = it.asRequestBody("multipart/form-data".toMediaType())
            // The part is named file and carries the file's own name as its filename.
            val requestPart = MultipartBody.Part.createFormData("file", it.name, requestFile)
            return cacheRetrofit?.create(HttpApi::class.java)?.uploadMultipart(netPath, requestPart)
        }
        return null
    }

}
