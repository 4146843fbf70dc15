/*
 * Declares Retrofit GET endpoints that fetch per-building data by a buildingId path segment. The
 * data covers elevators, ramps, gates, stairs and escalators, level and indoor-outdoor outlines,
 * building and pressure-info state, and restriction and barrier tiles. Most methods return a raw
 * ResponseBody that the caller parses itself. getBuilding, getIoOutlineIds and the state and
 * pressure-info calls are decoded into typed responses by the Retrofit instance's converter. Each
 * method returns an unexecuted Call, so the caller chooses execute or enqueue.
 */
package com.bramerel.positioning

import com.bramerel.positioning.core.remote.pojo.BuildingResponse
import com.bramerel.positioning.core.remote.pojo.PiStateResponse
import com.bramerel.positioning.core.remote.pojo.PressureInfoResponseBody
import com.bramerel.positioning.core.remote.pojo.SiStateResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface BuildingApi {

    @GET("api/v1/elevators/{buildingId}")
    fun getElevators(
        @Path("buildingId") buildingId: String
    ): Call<ResponseBody>

    @GET("api/v1/ramps/{buildingId}")
    fun getRamps(
        @Path("buildingId") buildingId: String
    ): Call<ResponseBody>

    @GET("api/v1/gates/{buildingId}")
    fun getGates(
        @Path("buildingId") buildingId: String
    ): Call<ResponseBody>

    @GET("api/v1/stairs/{buildingId}")
    fun getStairs(
        @Path("buildingId") buildingId: String
    ): Call<ResponseBody>

    @GET("api/v1/escalators/{buildingId}")
    fun getEscalators(
        @Path("buildingId") buildingId: String
    ): Call<ResponseBody>

    /**
     * Both path segments are required, so an outline is always fetched for one level of one
     * building rather than for the whole building.
     */
    @GET("api/v1/building/outlines/level/{buildingId}/{levelId}")
    fun getOutlineByLevel(
        @Path("buildingId") buildingId: String,
        @Path("levelId") levelId: String
    ): Call<ResponseBody>

    @GET("api/v1/building/{buildingId}")
    fun getBuilding(
        @Path("buildingId") buildingId: String
    ): Call<BuildingResponse>

    /**
     * The bounding box goes as one query string instead of a path segment, and the reply is
     * decoded straight into a list of building id strings.
     */
    @GET("api/v1/building/io-outlines/ids")
    fun getIoOutlineIds(
        @Query("bbox") bbox: String
    ): Call<List<String>>

    @GET("api/v1/building/io-outlines/{buildingId}")
    fun getIoOutline(
        @Path("buildingId") buildingId: String
    ): Call<ResponseBody>

    @GET("api/v2/si-buildings/{buildingId}/state")
    fun getSiBuildingState(
        @Path("buildingId") buildingId: String
    ): Call<SiStateResponse>

    @GET("api/v1/pressure-infos/{buildingId}/state")
    fun getPressureInfoState(
        @Path("buildingId") buildingId: String
    ): Call<PiStateResponse>

    @GET("api/v1/pressure-infos/{buildingId}")
    fun getPressureInfo(
        @Path("buildingId") buildingId: String
    ): Call<PressureInfoResponseBody>

    /**
     * The path takes z, x and y in that order and then the level id; for example z=18, x=5, y=9
     * requests restriction-tiles/18/5/9/ followed by the level id.
     */
    @GET("api/v1/restriction-tiles/{z}/{x}/{y}/{levelId}")
    fun getRestrictionTile(
        @Path("z") z: Int,
        @Path("x") x: Int,
        @Path("y") y: Int,
        @Path("levelId") levelId: String
    ): Call<ResponseBody>

    /**
     * Uses the same z/x/y/level path layout as getRestrictionTile, so both tile kinds can be
     * requested with the same coordinates.
     */
    @GET("api/v1/barrier-tiles/{z}/{x}/{y}/{levelId}")
    fun getBarrierTile(
        @Path("z") z: Int,
        @Path("x") x: Int,
        @Path("y") y: Int,
        @Path("levelId") levelId: String
    ): Call<ResponseBody>
}
