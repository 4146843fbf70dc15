/*
 * Declares the Retrofit service for generic HTTP calls: every method takes its address through
 * @Url, which replaces the base URL, so one interface serves any endpoint. Query, form-field and
 * header maps are typed Object, and Retrofit turns each value into text with its string form;
 * bodies and parts are built by the caller.
 */
package com.ralritia.library.network;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.OPTIONS;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface JCNetworkRequestApi {
    // GET 查询
    @GET
    Call<ResponseBody> getUrlData(@Url String url, @QueryMap Map<String, Object> queryMap, @HeaderMap Map<String, Object> options);

    // POST 添加
    @POST
    Call<ResponseBody> postRequestBodyData(@Url String url, @Body RequestBody body, @HeaderMap Map<String, Object> options);

    // PUT 更新
    @PUT
    Call<ResponseBody> putRequestBodyData(@Url String url, @Body RequestBody body, @HeaderMap Map<String, Object> options);

    // DELETE 删除
    @DELETE
    Call<ResponseBody> deleteUrlData(@Url String url, @QueryMap Map<String, Object> queryMap, @HeaderMap Map<String, Object> options);

    // 表单形式
    @FormUrlEncoded
    @POST
    Call<ResponseBody> postUrlData(@Url String url, @FieldMap Map<String, Object> body, @HeaderMap Map<String, Object> options);

    /**
     * Form body sent with PUT instead of POST; fields are URL-encoded just as in postUrlData.
     */
    @FormUrlEncoded
    @PUT
    Call<ResponseBody> putUrlData(@Url String url, @FieldMap Map<String, Object> body, @HeaderMap Map<String, Object> options);

    /**
     * The same form encoding, sent as a PATCH.
     */
    @FormUrlEncoded
    @PATCH
    Call<ResponseBody> patchUrlData(@Url String url, @FieldMap Map<String, Object> body, @HeaderMap Map<String, Object> options);

    // OPTIONS 自述文档
    @OPTIONS
    Call<ResponseBody> optionsUrlData(@Url String url, @QueryMap Map<String, Object> queryMap, @HeaderMap Map<String, Object> options);

    /**
     * HEAD responses carry no body, so the call is typed Void and only the status and headers are
     * usable.
     */
    @HEAD
    Call<Void> headUrlData(@Url String url, @QueryMap Map<String, Object> queryMap, @HeaderMap Map<String, Object> options);

    // 单个文件上传
    @Multipart
    @POST
    Call<ResponseBody> uploadSingleFileByMultiPart(@Url String url, @Part MultipartBody.Part part);

    // 多个文件上传（key值去重）
    @Multipart
    @POST
    Call<ResponseBody> uploadFilesByMultiPart(@Url String url, @PartMap Map<String, RequestBody> fileMap);

    // 文件下载
    @Streaming
    @GET
    Call<ResponseBody> downloadUrlFile(@Url String url);

    /**
     * Streaming leaves the body unbuffered, so the caller reads it as a stream and must close it;
     * this overload adds request headers.
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadUrlFile(@Url String url, @HeaderMap Map<String, Object> options);
}
