/*
 * Runs CognitoContext against a local AuthServer that knows one app id and its secret. Each test
 * points the app's verification_server string at that server, calls initCognito with an id and
 * secret, and then reads the id token and its validity. The first test decodes the token's claims
 * and checks the unique WorkManager job that init enqueues. The second test covers a refused
 * secret and the recovery after the server rotates its key. setUp must initialize WorkManager
 * before any init, and tearDown undoes it so the next test can initialize again.
 */
package com.bramerel.map.auth

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.bramerel.server.AuthServer
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class CognitoContextTest {
    /**
     * Kept so tearDown can close the server even when an assertion fails; it stays null if a test
     * never creates one.
     */
    private var server: AuthServer? = null

    @Before
    fun setUp() {
        // what the merged manifest's androidx.startup provider does in an app build
        WorkManager.initialize(RuntimeEnvironment.getApplication(), Configuration.Builder().build())
    }

    @After
    fun tearDown() {
        // Closes only the server this test started, if there was one.
        server?.close()
        // Clearing the delegate drops the WorkManager singleton, so setUp's WorkManager.initialize
        // can run again in the next test rather than finding one already set.
        WorkManagerImpl.setDelegate(null)
    }

    /** The app's context with its verification_server setting pointing at the local stand-in. */
    private fun contextFor(auth: AuthServer): Context {
        val app: Context = RuntimeEnvironment.getApplication()
        // Only the verification_server id resolves to the server's URL; every other string id
        // falls through to the app's own resources.
        val resources = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
            override fun getString(id: Int): String =
                if (id == R.string.verification_server) auth.url else super.getString(id)
        }
        // Every call other than getResources goes to the real application context, so init sees
        // the app unchanged apart from that one setting.
        return object : ContextWrapper(app) {
            override fun getResources(): Resources = resources
        }
    }

    @Test
    fun verifiesTheAppAndHoldsItsToken() {
        val auth = AuthServer(mapOf("app-1" to "secret-1")).also { server = it }
        val context = contextFor(auth)
        // The id and secret match the map given to the server, so verification succeeds and a
        // token is held.
        CognitoContext.initCognito(context, "app-1", "secret-1")

        val token = CognitoContext.getIdToken()

        assertTrue(CognitoContext.isTokenValid())
        // The token's second dot-separated segment is Base64url-decoded into JSON, which must name
        // the app as sub and carry the same identifier the client reports.
        val claims = JSONObject(String(Base64.getUrlDecoder().decode(token.split(".")[1])))
        assertEquals("app-1", claims.getString("sub"))
        assertEquals(CognitoContext.getIdentifier(), claims.getString("identifier"))
        // single() fails if init enqueued no job under this unique name or more than one, and the
        // job must still be waiting in ENQUEUED.
        val refresh = WorkManager.getInstance(context).getWorkInfosForUniqueWork("RefreshPublicKeyTask").get()
        assertEquals(WorkInfo.State.ENQUEUED, refresh.single().state)
    }

    @Test
    fun refusedSecretGivesNoTokenAndAStaleKeyIsFetchedAgain() {
        val auth = AuthServer(mapOf("app-1" to "secret-1"), tokenSeconds = 0).also { server = it }
        CognitoContext.initCognito(contextFor(auth), "app-1", "wrong")
        // With a refused secret, getIdToken gives the empty string rather than throwing, and
        // isTokenValid is false.
        assertEquals("", CognitoContext.getIdToken())
        assertFalse(CognitoContext.isTokenValid())

        // Initializing again with the right secret against the same server must recover without a
        // new process.
        CognitoContext.initCognito(contextFor(auth), "app-1", "secret-1")
        assertTrue(CognitoContext.getIdToken().isNotEmpty())
        // After the server changes its key, the first request fails and the second one succeeds.
        auth.rotateKey()
        // the cached key no longer decrypts: the server's 401 (7001005) clears the key cache ...
        assertEquals("", CognitoContext.getIdToken())
        // ... so the next request downloads the new key
        assertTrue(CognitoContext.getIdToken().isNotEmpty())
    }
}
