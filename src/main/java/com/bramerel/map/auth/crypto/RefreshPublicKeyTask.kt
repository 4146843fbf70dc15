/*
 * Runs as a WorkManager worker that re-downloads the public key and re-enqueues itself, so
 * refreshes follow one another. It reads the cache path and URL from its input data and builds a
 * client over that cache. It schedules the next run before returning success, retry or failure.
 * Input without both keys gives failure and schedules nothing.
 */
package com.bramerel.map.auth.crypto

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.bramerel.map.auth.crypto.PublicKeyManager.Companion.PUBLIC_KEY_CACHE_PATH_KEY
import com.bramerel.map.auth.crypto.PublicKeyManager.Companion.PUBLIC_KEY_URL_KEY
import java.util.concurrent.TimeUnit

internal class RefreshPublicKeyTask(context: Context, params: WorkerParameters) :
  Worker(
    context, params
  ) {

  override fun doWork(): Result = try {
    Log.d(TAG, "doWork: ")
    val publicKeyCachePath = inputData.getString(PUBLIC_KEY_CACHE_PATH_KEY)
    val publicKeyUrl = inputData.getString(PUBLIC_KEY_URL_KEY)
    if (publicKeyCachePath != null && publicKeyUrl != null) {
      val publicKey = with(PublicKeyManager) {
        getPublicKeyOkHttpClient(publicKeyCachePath).getPublicKey(publicKeyUrl)
      }

      PublicKeyManager.scheduleRefreshPublicKeyTask(applicationContext, inputData)
      (if (publicKey != null) Result.success() else handleRetry()) ?: Result.failure()
    } else {
      Result.failure()
    }
  } catch (e: Exception) {
    handleRetry(e)
  }

  /**
   * Attempts with runAttemptCount 0, 1 and 2 ask WorkManager to retry; the attempt with count 3
   * returns failure.
   */
  private fun handleRetry(e: Exception? = null): Result {
    Log.e(TAG, "getPublicKey, failure", e)
    return if (runAttemptCount < MAX_RETRY_COUNT) {
      Log.d(TAG, "Retry count: ${runAttemptCount}")
      Result.retry()
    } else {
      Log.d(TAG, "Reach max retry count")
      Result.failure()
    }
  }

  companion object {
    private const val MAX_RETRY_COUNT = 3

    /**
     * This is mutable shared state, written from PublicKeyManager.getPublicKey whenever a response
     * carries X-Retry-In.
     */
    var PUBLIC_KEY_UPDATE_INTERVAL = 15L to TimeUnit.MINUTES
    const val TAG = "RefreshPublicKeyTask"
  }
}
