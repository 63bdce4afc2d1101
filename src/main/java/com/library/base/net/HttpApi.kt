/*
 * Retrofit service with one call per HTTP verb plus a multipart upload. Each call puts its path
 * into {path} unescaped, so the path may hold slashes. Each returns the raw ResponseBody as an
 * Observable and leaves parsing to the caller.
 */
package com.library.base.net

import io.reactivex.rxjava3.core.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface HttpApi {
  @GET("{path}")
  fun getRequest(@Path(value = "path", encoded = true) path : String,
                 @QueryMap params : Map<String, @JvmSuppressWildcards Any>) : Observable<ResponseBody>

  @POST("{path}")
  fun postRequest(@Path(value = "path", encoded = true) path : String,@Body body : RequestBody) : Observable<ResponseBody>

  @HTTP(method = "DELETE", path = "{path}", hasBody = true)
  fun deleteRequest(@Path(value = "path", encoded = true) path : String,@Body body : RequestBody) : Observable<ResponseBody>

  @PUT("{path}")
  fun putRequest(@Path(value = "path", encoded = true) path : String,@Body body : RequestBody) : Observable<ResponseBody>

  @Multipart
  @POST("{path}")
  fun uploadMultipart(@Path(value = "path", encoded = true) path : String,
                      @Part body : MultipartBody.Part) : Observable<ResponseBody>
}
