package com.bramerel.positioning

import android.app.Application
import com.bramerel.positioning.api.positioning.BramerelFloor
import com.bramerel.positioning.api.positioning.BramerelLocation
import com.bramerel.positioning.api.positioning.LatLng
import com.bramerel.positioning.core.remote.pojo.FloorResponse
import com.bramerel.positioning.core.remote.pojo.LatLonProb
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The rules that the positioning jobs rest on: where a given location belongs, and a Wi-Fi fix from the server's candidates. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PositioningRulesTest {
    private val floor = BramerelFloor("f1", 1, "1F", BramerelFloor.Type.FLOOR)
    private val shared = BramerelFloor("f1", 1, "1F", BramerelFloor.Type.SHARED_FLOOR)
    private fun at(venue: String?, building: String?, floor: BramerelFloor?) =
        BramerelLocation(venue, building, floor, LatLng(22.3, 114.2), 5f, 0)

    @Test
    fun aGivenLocationBelongsToABuildingsFloorASharedFloorOrOutdoors() {
        assertEquals(IndoorFloorId("f1", "b1"), PositioningHub.resolveSourceKey(at("v1", "b1", floor)))
        assertEquals(IndoorFloorId("f1", "virtual_f1"), PositioningHub.resolveSourceKey(at("v1", null, shared)))
        assertEquals(OutdoorFloorId(), PositioningHub.resolveSourceKey(at(null, null, null)))
        assertNull(PositioningHub.resolveSourceKey(at("v1", "b1", null)))
        assertNull(PositioningHub.resolveSourceKey(at("v1", "b1", shared)))
        assertNull(PositioningHub.resolveSourceKey(at(null, "b1", floor)))
    }

    @Test
    fun aWifiFixIsTheWeightedMeanWithinThreeDeviations() {
        val ground = FloorResponse("f-g", 0, "G", "FLOOR")
        val fix = PositioningHelpers.estimatePosition(
            listOf(LatLonProb(22.0, 114.0, 0.25), LatLonProb(22.2, 114.2, 0.75)), "b1", ground)
        assertEquals(IndoorFloorId("f-g", "b1"), fix.floorId)
        assertEquals(22.15, fix.center.latitude(), 1e-9)
        assertEquals(114.15, fix.center.longitude(), 1e-9)
        // deviation sqrt(0.25 * 0.15^2 + 0.75 * 0.05^2) on both axes; accuracy spans three of them
        val deviation = Math.sqrt(0.25 * 0.15 * 0.15 + 0.75 * 0.05 * 0.05)
        assertEquals(deviation, fix.latLonStd.first, 1e-9)
        assertEquals(GeoMath.haversine(0.0, 0.0, 0.0, 3 * deviation), fix.accuracy.toDouble(), 1.0)

        // axes more than two orders of magnitude apart both take the larger spread
        val line = PositioningHelpers.estimatePosition(
            listOf(LatLonProb(22.0, 114.0, 0.5), LatLonProb(22.2, 114.0, 0.5)), "b1", ground)
        assertEquals(0.1, line.latLonStd.first, 1e-9)
        assertEquals(0.1, line.latLonStd.second, 1e-9)
    }

    @Test
    fun aStateRequestErrorStopsOnlyTheSyncOfItsBuilding() {
        val app = RuntimeEnvironment.getApplication()
        val registry = ServiceRegistry()
        val scheduler = ThrottledEventCounter()
        val loader = BuildingStateLoader(registry, scheduler, BuildingStateCache(app), NetworkRequestManager(registry, OkHttpClient(), app))
        val errors = mapOf("b1" to CopyOnWriteArrayList<ErrorKind>(), "b2" to CopyOnWriteArrayList())
        val (b1, b2) = errors.keys.map { id ->
            BuildingStateSync(registry, scheduler, IndoorBuildingId(id), loader, { _, _ -> }, { errors[id]!!.add(it) })
        }
        // started before their loader runs: each registers with it, and no SI request goes out.
        // b1 first: the syncs share one name, and a stopping sync releases the processor filed under it
        b1.startOrchestrator(); b2.startOrchestrator()
        loader.requestStart {}
        fun within(condition: () -> Boolean) = (1..250).any { condition() || run { Thread.sleep(20); false } }
        assertTrue(within { loader.isRunning() })

        BuildingSiStateCallback(loader, IndoorBuildingId("b1"), loader.name).onRequestError(ErrorKind.CONNECTION_TIMEOUT, "timed out")
        within { b1.isStopped() }
        // the loader's queue, then b2's, run through: whatever the error brought b2 has been handled
        val drained = listOf(loader, b2).all { queue ->
            CountDownLatch(1).also { done -> queue.execute { done.countDown() } }.await(5, TimeUnit.SECONDS)
        }
        assertEquals(mapOf("b1" to listOf(ErrorKind.CONNECTION_TIMEOUT), "b2" to emptyList()), errors)
        assertTrue("b1 stopped, b2 still runs its queue", b1.isStopped() && drained && b2.isRunning())
    }
}
