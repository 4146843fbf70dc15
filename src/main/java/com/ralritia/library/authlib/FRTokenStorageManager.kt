/*
 * Builds encrypted token stores from the ForgeRock SDK for OIDC access tokens, cookies and SSO
 * tokens. Each getter wraps a SecretKeyEncryptor, built from the given React context and key
 * alias, in an EncryptorDelegate and hands it to the store. No state is kept between calls, so
 * every call builds a new encryptor and a new store.
 */
package com.ralritia.library.authlib

import com.facebook.react.bridge.ReactApplicationContext
import org.forgerock.android.auth.AccessToken
import org.forgerock.android.auth.SSOToken
import org.forgerock.android.auth.encrypt.EncryptorDelegate
import org.forgerock.android.auth.encrypt.SecretKeyEncryptor
import org.forgerock.android.auth.storage.CookiesStorage
import org.forgerock.android.auth.storage.SSOTokenStorage
import org.forgerock.android.auth.storage.StorageDelegate
import org.forgerock.android.auth.storage.TokenStorage

class FRTokenStorageManager {

    /**
     * The alias names the key that encrypts this store, so passing the same alias to two getters
     * makes both encryptors use the same key alias.
     */
    fun getOidcStorage(ct: ReactApplicationContext, alias: String): StorageDelegate<AccessToken> =
        TokenStorage(
            encryptorDelegate = EncryptorDelegate(
                SecretKeyEncryptor {
                    context = ct
                    keyAlias = alias
                    // False means the StrongBox hardware keystore is not requested for the key;
                    // the cookie and SSO getters set it the same way.
                    strongBoxPreferred = false
                }
            )
        )

    fun getCookieTokenStorage(ct: ReactApplicationContext, alias: String): StorageDelegate<Collection<String>> =
        CookiesStorage(
            encryptorDelegate = EncryptorDelegate(
                SecretKeyEncryptor {
                    context = ct
                    keyAlias = alias
                    strongBoxPreferred = false
                }
            )
        )

    fun getSSOTokenStorage(ct: ReactApplicationContext, alias: String): StorageDelegate<SSOToken> =
        SSOTokenStorage(
            encryptorDelegate = EncryptorDelegate(
                SecretKeyEncryptor {
                    context = ct
                    keyAlias = alias
                    strongBoxPreferred = false
                }
            )
        )

}
