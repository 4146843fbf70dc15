/*
 * Calls the verification endpoint through Retrofit over an OkHttp client whose interceptors use
 * the PublicKeyManager. It turns the result into a UserVerificationInfo stamped with the
 * elapsedRealtime at which the response was handled. The blocking getVerification runs the call on
 * a three-thread pool and returns null on any failure. The callback overload enqueues the call and
 * reports through onSuccess or onFailed. Both paths convert through generateUserVerificationInfo,
 * which multiplies expiresIn by 1000 to get the validity in milliseconds.
 */
package com.bramerel.map.auth.user

import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.bramerel.map.auth.InjectVersionInterceptor
import com.bramerel.map.auth.R
import com.bramerel.map.auth.ReplaceUAInterceptor
import com.bramerel.map.auth.crypto.EncryptBodyInterceptor
import com.bramerel.map.auth.crypto.InvalidateCacheInterceptor
import com.bramerel.map.auth.crypto.PublicKeyManager
import java.net.SocketTimeoutException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class UserRemoteDataSource(
  context: Context, publicKeyManager: PublicKeyManager
) {
  /**
   * Only the synchronous getVerification uses this pool, so at most three of those calls run at
   * once.
   */
  private val networkIO: Executor = Executors.newFixedThreadPool(3)

  /**
   * Application interceptors run in the order they are added, so EncryptBodyInterceptor handles
   * each request before InvalidateCacheInterceptor. The two network interceptors run only for
   * requests that reach the network. The connect, write and read timeouts are each 3 seconds.
   */
  private val userRemoteService: UserRemoteService =
    Retrofit.Builder()
      .client(
        OkHttpClient.Builder()
          .dispatcher(Dispatcher().apply {
            // This raises OkHttp's default of 5. It limits only enqueued calls; calls run with
            // execute do not pass through this limit.
            maxRequestsPerHost = 20
          })
          .addInterceptor(HttpLoggingInterceptor().apply {
            // At NONE this interceptor logs nothing.
            level = HttpLoggingInterceptor.Level.NONE
          })
          .addInterceptor(EncryptBodyInterceptor(publicKeyManager))
          .addInterceptor(
            InvalidateCacheInterceptor(PublicKeyManager.formPkCacheDir(context.cacheDir))
          )
          .addNetworkInterceptor(InjectVersionInterceptor())
          .addNetworkInterceptor(ReplaceUAInterceptor())
          .connectTimeout(3, TimeUnit.SECONDS)
          .writeTimeout(3, TimeUnit.SECONDS)
          .readTimeout(3, TimeUnit.SECONDS)
          .build()
      )
      .baseUrl(context.getString(R.string.verification_server)) // 获取appidUrl
      .addConverterFactory(GsonConverterFactory.create())
      .build()
      .create(UserRemoteService::class.java)

  /* 同步调验证接口 */
  fun getVerification(request: UserVerificationRequest): UserVerificationInfo? {
    // Exceptions are caught inside the task, so the future normally completes with a value: the
    // info on a 2xx response, or null after the error has been logged.
    val bramerelTokenIdRequest = FutureTask<UserVerificationInfo?> {
      try {
        val validateAppidCall = userRemoteService.verification(request)
        val validateAppidResponse = validateAppidCall.execute()
        if (validateAppidResponse.isSuccessful) {
          return@FutureTask generateUserVerificationInfo(validateAppidResponse.body())
        } else {
          Log.e("UserRemoteDataSource", "call: " + validateAppidResponse.errorBody())
        }
      } catch (e: Exception) {
        Log.e("UserRemoteDataSource", "call: ", e)
      }
      Log.e("UserRemoteDataSource", "run: acme validate appid  fail")
      return@FutureTask null
    }
    networkIO.execute(bramerelTokenIdRequest)

    try {
      // get() blocks the caller and has no timeout of its own; the wait is bounded only by the
      // call itself.
      return bramerelTokenIdRequest.get()
    } catch (e: ExecutionException) {
      Log.e("UserRemoteDataSource", "getVerification: ", e)
    } catch (e: InterruptedException) {
      Log.e("UserRemoteDataSource", "getVerification: ", e)
      // Restores the interrupt flag that InterruptedException cleared, so the calling thread can
      // still see that it was interrupted.
      Thread.currentThread().interrupt()
    }
    return null
  }

  fun getVerification(
    request: UserVerificationRequest,
    onSuccess: (UserVerificationInfo) -> Unit,
    onFailed: (Exception) -> Unit
  ) {
    userRemoteService.verification(request).enqueue(object : Callback<UserVerificationResult> {
      override fun onResponse(
        call: Call<UserVerificationResult>,
        response: Response<UserVerificationResult>
      ) {
        if (response.isSuccessful) {
          val info = generateUserVerificationInfo(response.body())
          // A successful response with a null body is reported through onFailed.
          if (info != null) {
            onSuccess(info)
          } else {
            "acme validate appid fail , empty body".apply {
              Log.e("UserRemoteDataSource", this)
              onFailed(Exception(this))
            }
          }
        } else {
          "acme validate appid fail , code: ${response.code()}".apply {
            Log.e("UserRemoteDataSource", this)
            onFailed(Exception(this))
          }
        }
      }

      override fun onFailure(call: Call<UserVerificationResult>, t: Throwable) {
        Log.e(
          "UserRemoteDataSource",
          if (t is SocketTimeoutException) " Connection timeout." else " Canceled by user."
        )
        // The Throwable is wrapped because onFailed accepts only Exception.
        onFailed(Exception(t))
        Log.e("UserRemoteDataSource", "run: acme validate appid  fail")
      }
    })
  }

  private fun generateUserVerificationInfo(
    mapServerResult: UserVerificationResult?
  ): UserVerificationInfo? {
    // A null result gives null. Otherwise, for example, expiresIn 3600 gives a validityTime of
    // 3,600,000 ms.
    mapServerResult?.run {
      return UserVerificationInfo(
        idToken, expiresIn * 1000, SystemClock.elapsedRealtime()
      )
    }
    return null
  }
}
