/*
 * Fetches a public key over HTTP from the verification server and keeps a WorkManager job
 * refreshing it in the background. The OkHttp client keeps responses in an on-disk cache of
 * 10,485,760 bytes. Constructing the manager schedules the refresh job and passes it the cache
 * directory and URL as input data. getPublicKey builds its client lazily on first use and
 * downloads through it. The companion helpers are shared with RefreshPublicKeyTask, which rebuilds
 * an equivalent client over the same directory. An X-Retry-In response header overwrites the
 * task's shared refresh interval, so every later schedule uses that delay.
 */
package com.bramerel.map.auth.crypto

import android.content.Context
import android.util.Log
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.bramerel.map.auth.R
import com.bramerel.map.auth.ReplaceUAInterceptor
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Request

private const val TAG = "PublicKeyManager"

internal class PublicKeyManager(context: Context, applicationCacheDir: File) {

  /**
   * This must stay equal to formPkCacheDir's result, because UserRemoteDataSource passes that path
   * to its InvalidateCacheInterceptor.
   */
  private val publicKeyCacheDir = applicationCacheDir.absolutePath + PUBLIC_KEY_CACHE_PATH

  /**
   * The key is published by the verification server that the app's resources name.
   */
  private val publicKeyUrl = context.getString(R.string.verification_server) + PUBLIC_KEY_PATH

  init {
    Log.d(TAG, "init: start RefreshPublicKeyTask")
    // The work is enqueued with REPLACE under one unique name, so creating another manager
    // restarts the pending refresh timer rather than adding a second chain.
    scheduleRefreshPublicKeyTask(
      context,
      workDataOf(PUBLIC_KEY_CACHE_PATH_KEY to publicKeyCacheDir, PUBLIC_KEY_URL_KEY to publicKeyUrl)
    )
  }

  private val publicKeyClient by lazy {
    getPublicKeyOkHttpClient(publicKeyCacheDir)
  }

  fun getPublicKey() : String? {
    Log.d(TAG, "getPublicKey")
    return publicKeyClient.getPublicKey(publicKeyUrl)
  }

  companion object {
    private const val PUBLIC_KEY_PATH = "prod/static/resources/manifest-bd3u4v.dat"
    private const val PUBLIC_KEY_CACHE_PATH = "/AcmePK"

    const val PUBLIC_KEY_CACHE_PATH_KEY = "publicKeyCachePath"
    const val PUBLIC_KEY_URL_KEY = "publicKeyUrl"

    internal fun formPkCacheDir(applicationCacheDir: File): String {
      return applicationCacheDir.absolutePath + PUBLIC_KEY_CACHE_PATH
    }

    /**
     * Returns the body text on a 2xx response, or an empty string when that body is null. Returns
     * null on any other status and on any exception, including a non-numeric X-Retry-In value,
     * whose toLong throws inside the try.
     */
    internal fun OkHttpClient.getPublicKey(url: String): String? {
      try {
        val call = this.newCall(Request.Builder().url(url).build())

        return call.execute().use { response ->
          response.header("X-Retry-In")?.let {
            // For example, "X-Retry-In: 30" makes the next scheduled refresh wait 30 seconds
            // instead of the default 15 minutes.
            RefreshPublicKeyTask.PUBLIC_KEY_UPDATE_INTERVAL = it.toLong() to TimeUnit.SECONDS
          }

          if (response.isSuccessful) {
            response.body?.string() ?: ""
          } else {
            null
          }
        }
      } catch (e: Exception) {
        Log.e(TAG, "Error downloading public key", e)
        return null
      }
    }

    internal fun getPublicKeyOkHttpClient(cacheDir: String): OkHttpClient {
      val builder = OkHttpClient.Builder()

      // use app share cache
      val pkCacheDir = File(cacheDir)
      if (!pkCacheDir.exists()) {
        pkCacheDir.mkdirs()
      }
      val cacheSize = 10 * 1024 * 1024.toLong() // 10 MiB
      val cache = Cache(pkCacheDir, cacheSize)
      builder.cache(cache)
      builder.addNetworkInterceptor(ReplaceUAInterceptor())

      return builder.build()
    }

    internal fun scheduleRefreshPublicKeyTask(context: Context, inputData: Data) {
      // The interval is read at call time, so it reflects the last X-Retry-In header seen by any
      // client.
      val (delay, unit) = RefreshPublicKeyTask.PUBLIC_KEY_UPDATE_INTERVAL

      WorkManager.getInstance(context.applicationContext).enqueueUniqueWork(
        RefreshPublicKeyTask.TAG, ExistingWorkPolicy.REPLACE,
        OneTimeWorkRequestBuilder<RefreshPublicKeyTask>()
          .addTag(RefreshPublicKeyTask.TAG)
          .setInitialDelay(delay, unit)
          .setInputData(inputData)
          .build()
      )
    }
  }
}
