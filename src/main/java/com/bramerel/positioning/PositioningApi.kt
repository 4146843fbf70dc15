/*
 * Declares three Retrofit endpoints for positioning. Two are POST calls that send a request body
 * and get a typed response body. The third is a GET that passes buildingId as a query parameter
 * and returns a list of strings. Each method only builds a Call, and nothing is sent until the
 * caller executes or enqueues it. Paths are relative to the Retrofit base URL.
 */
package com.bramerel.positioning

import com.bramerel.positioning.core.remote.pojo.GivenFloorsFixRequestBody
import com.bramerel.positioning.core.remote.pojo.GivenFloorsFixResponseBody
import com.bramerel.positioning.core.remote.pojo.GlobalLocateRequestBody
import com.bramerel.positioning.core.remote.pojo.GlobalLocateResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface PositioningApi {
    @POST("v4/sdk/given-floors")
    fun fetchGivenFloors(
        @Body
        positioningRequestBody: GivenFloorsFixRequestBody,
    ): Call<GivenFloorsFixResponseBody>

    // 全局定位
    @POST("v4/sdk/positioning")
    fun locate(@Body globalLocateRequestBody: GlobalLocateRequestBody): Call<GlobalLocateResponseBody>

    // 获取室内定位可用性
    @GET("v1/indoor-positioning-availability")
    fun fetchIndoorAvailability(@Query("buildingId") buildingId: String): Call<List<String>>
}
