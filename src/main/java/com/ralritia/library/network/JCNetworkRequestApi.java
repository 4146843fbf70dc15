package com.ralritia.library.network;

import j3.a_2;
import j3.b_2;
import j3.d_2;
import j3.e;
import j3.f;
import j3.g;
import j3.j_2;
import j3.l_2;
import j3.m_2;
import j3.n_2;
import j3.o_2;
import j3.p_2;
import j3.q_2;
import j3.r_2;
import j3.u;
import j3.w_2;
import j3.y_2;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Each call takes its target as a full url string and returns the raw ResponseBody, so callers do
 * their own parsing.
 */
public interface JCNetworkRequestApi {
    // GET 查询
    @f
    Call<ResponseBody> getUrlData(@y_2 String url, @u Map<String, Object> queryMap, @j_2 Map<String, Object> options);

    // POST 添加
    @o_2
    Call<ResponseBody> postRequestBodyData(@y_2 String url, @a_2 RequestBody body, @j_2 Map<String, Object> options);

    // PUT 更新
    @p_2
    Call<ResponseBody> putRequestBodyData(@y_2 String url, @a_2 RequestBody body, @j_2 Map<String, Object> options);

    // DELETE 删除
    @b_2
    Call<ResponseBody> deleteUrlData(@y_2 String url, @u Map<String, Object> queryMap, @j_2 Map<String, Object> options);

    // 表单形式
    @e
    @o_2
    Call<ResponseBody> postUrlData(@y_2 String url, @d_2 Map<String, Object> body, @j_2 Map<String, Object> options);

    @e
    @p_2
    Call<ResponseBody> putUrlData(@y_2 String url, @d_2 Map<String, Object> body, @j_2 Map<String, Object> options);

    @e
    @n_2
    Call<ResponseBody> patchUrlData(@y_2 String url, @d_2 Map<String, Object> body, @j_2 Map<String, Object> options);

    // OPTIONS 自述文档
    @m_2
    Call<ResponseBody> optionsUrlData(@y_2 String url, @u Map<String, Object> queryMap, @j_2 Map<String, Object> options);

    @g
    Call<ResponseBody> headUrlData(@y_2 String url, @u Map<String, Object> queryMap, @j_2 Map<String, Object> options);

    // 单个文件上传
    @l_2
    @o_2
    Call<ResponseBody> uploadSingleFileByMultiPart(@y_2 String url, @q_2 MultipartBody.Part part);

    // 多个文件上传（key值去重）
    @l_2
    @o_2
    Call<ResponseBody> uploadFilesByMultiPart(@y_2 String url, @r_2 Map<String, RequestBody> fileMap);

    // 文件下载
    @w_2
    @f
    Call<ResponseBody> downloadUrlFile(@y_2 String url);

    @w_2
    @f
    Call<ResponseBody> downloadUrlFile(@y_2 String url, @j_2 Map<String, Object> options);
}
