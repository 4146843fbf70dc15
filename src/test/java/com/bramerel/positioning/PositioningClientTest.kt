package com.bramerel.positioning

import com.bramerel.positioning.api.positioning.BramerelPositioningClient
import com.bramerel.positioning.api.positioning.PositioningState
import com.bramerel.positioning.api.positioning.UserMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The positioning SDK's entry point builds its engine hub (issue 6); issue 7 runs the jobs. */
@RunWith(RobolectricTestRunner::class)
class PositioningClientTest {
    @Test
    fun getInstanceBuildsTheHubOnce() {
        val context = RuntimeEnvironment.getApplication()
        val client = BramerelPositioningClient.getInstance(context)
        assertSame(client, BramerelPositioningClient.getInstance(context))
        assertEquals(PositioningState.STOPPED, client.getState())
        assertEquals(UserMode.PEDESTRIAN, client.getUserMode())
    }
}
