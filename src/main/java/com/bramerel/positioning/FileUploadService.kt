/*
 * Declares a Retrofit multipart POST that sends every map entry as a named part and returns the
 * raw response.
 */
package com.bramerel.positioning

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap

interface FileUploadService {
    @Multipart
    @POST("api/v1/files")
    fun uploadFiles(@PartMap fileMap: Map<String, @JvmSuppressWildcards RequestBody>): Call<ResponseBody>
}
