// Stand-in for the sign-in SDK (org.forgerock.android.auth.storage, not served by any registry): written from its
// callers in com/ralritia/library/authlib. StorageDelegate, and the three stores the SDK keeps its state in (OAuth
// tokens, cookies, the session token): each a JSON record in private preferences, encrypted by its EncryptorDelegate.
package org.forgerock.android.auth.storage

import android.content.Context
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.forgerock.android.auth.AccessToken
import org.forgerock.android.auth.SSOToken
import org.forgerock.android.auth.encrypt.EncryptorDelegate
import java.lang.reflect.Type

interface StorageDelegate<T> {
    fun save(item: T)

    fun get(): T?

    fun delete()
}

open class EncryptedStorage<T>(
    private val name: String,
    private val type: Type,
    private val encryptorDelegate: EncryptorDelegate,
) : StorageDelegate<T> {
    private val preferences get() = encryptorDelegate.context.getSharedPreferences(name, Context.MODE_PRIVATE)

    @Synchronized
    override fun save(item: T) {
        val data = encryptorDelegate.encrypt(Gson().toJson(item, type).toByteArray())
        preferences.edit().putString(KEY, Base64.encodeToString(data, Base64.NO_WRAP)).commit()
    }

    @Synchronized
    override fun get(): T? {
        val stored = preferences.getString(KEY, null) ?: return null
        val data = encryptorDelegate.decrypt(Base64.decode(stored, Base64.NO_WRAP)) ?: return null
        return Gson().fromJson(String(data), type)
    }

    @Synchronized
    override fun delete() {
        preferences.edit().remove(KEY).commit()
    }

    private companion object {
        const val KEY = "record"
    }
}

class TokenStorage(encryptorDelegate: EncryptorDelegate) :
    EncryptedStorage<AccessToken>("FRTokenStorage", AccessToken::class.java, encryptorDelegate)

class CookiesStorage(encryptorDelegate: EncryptorDelegate) :
    EncryptedStorage<Collection<String>>("FRCookiesStorage", object : TypeToken<List<String>>() {}.type, encryptorDelegate)

class SSOTokenStorage(encryptorDelegate: EncryptorDelegate) :
    EncryptedStorage<SSOToken>("FRSSOTokenStorage", SSOToken::class.java, encryptorDelegate)
