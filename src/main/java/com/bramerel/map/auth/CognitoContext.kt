package com.bramerel.map.auth

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import android.util.Log
import com.bramerel.map.auth.crypto.PublicKeyManager
import com.bramerel.map.auth.user.Product
import com.bramerel.map.auth.user.UserRemoteDataSource
import com.bramerel.map.auth.user.UserVerificationInfo
import com.bramerel.map.auth.user.UserVerificationRequest
import java.security.MessageDigest

/**
 * The map SDKs' sign-in: holds the app's credentials from initCognito and the id token that the
 * verification server gives for them. The token is fetched again, on the calling thread, whenever
 * it is asked for while missing or expired.
 */
object CognitoContext {
    private const val TAG = "CognitoContext"

    private var remoteDataSource: UserRemoteDataSource? = null
    private var request: UserVerificationRequest? = null
    private var verification: UserVerificationInfo? = null
    private var identifier = ""

    /**
     * Keeps the app id and secret for the verification requests of this app and device. The
     * context's resources name the verification server; its cache directory holds the public key.
     */
    @JvmStatic
    @Synchronized
    fun initCognito(context: Context, appId: String, secret: String) {
        identifier = deviceIdentifier(context)
        request = UserVerificationRequest(
            appId = appId,
            packageName = context.packageName,
            secret = secret,
            products = setOf(Product.CORE_SDK, Product.UI_SDK),
            identifier = identifier,
            sha1 = signingCertificateSha1(context)
        )
        remoteDataSource = UserRemoteDataSource(context, PublicKeyManager(context, context.cacheDir))
        verification = null
    }

    /**
     * The id token, fetched first when there is none or it has expired; "" before initCognito or
     * when the server refuses.
     */
    @JvmStatic
    @Synchronized
    fun getIdToken(): String {
        if (!isTokenValid()) {
            val source = remoteDataSource ?: return ""
            val req = request ?: return ""
            verification = source.getVerification(req.copy(timeStamp = System.currentTimeMillis()))
            if (verification == null) Log.e(TAG, "getIdToken: app verification failed")
        }
        return verification?.idToken ?: ""
    }

    /** This device's identifier, as sent in the verification request. */
    @JvmStatic
    fun getIdentifier(): String = identifier

    /** Whether an id token is held and has not expired. */
    @JvmStatic
    fun isTokenValid(): Boolean = verification?.isExpire() == false

    @SuppressLint("HardwareIds")
    private fun deviceIdentifier(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    @Suppress("DEPRECATION")
    @SuppressLint("PackageManagerGetSignatures")
    private fun signingCertificateSha1(context: Context): String = runCatching {
        context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            .signatures?.firstOrNull()
            ?.let { signature ->
                MessageDigest.getInstance("SHA-1").digest(signature.toByteArray())
                    .joinToString(":") { "%02X".format(it) }
            }
    }.getOrNull() ?: ""
}
