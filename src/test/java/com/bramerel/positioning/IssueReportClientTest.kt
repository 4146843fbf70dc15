package com.bramerel.positioning

import android.os.Looper
import com.bramerel.positioning.api.issuereport.BramerelIssueReportClient
import com.bramerel.positioning.api.issuereport.BramerelIssueReportListener
import com.bramerel.positioning.api.issuereport.Record
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.LocalDate
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The issue-report client lists the dates with local records and uploads one to the map server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = PositioningApp::class)
class IssueReportClientTest {
    @Test
    fun uploadsADatesRecordsAndArchivesThem() {
        // online (the SDK's offline check asks for a network with internet), with the map server's stand-in
        Device().use { device ->
            device.online(true)
            val context = device.app
            val server = device.server
            val oldArchive = File(context.filesDir, "bramerel/archive/2020-01-01").apply { mkdirs() }
            // the singleton outlives Robolectric's application: an earlier test's one holds its old files folder
            BramerelIssueReportClient::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
            // a log kept from earlier today: with the key file of the client's logger it makes today's record, whether or
            // not the logger's worker has written its first line yet
            val today = Record(LocalDate.now())
            File(context.filesDir, "bramerel/3.1.0/logs/${today.date}").apply { mkdirs() }.resolve("earlier.log").writeText("earlier")
            val client = BramerelIssueReportClient.getInstance(context)
            assertFalse(oldArchive.exists())
            // the client's start uploads today's record; one upload runs at a time
            val todayUploaded = File(server.uploads, "positioning/3.1.0/logs/${today.date}")
            device.await("today's record uploaded") { todayUploaded.exists() && today !in client.listLocalRecords() }
            val day = File(context.filesDir, "bramerel/3.1.0/logs/2024-01-02").apply { mkdirs() }
            File(day, "a.log").writeText("first")
            File(day, "b.log").writeText("second")
            assertEquals(Record(LocalDate.of(2024, 1, 2)), client.listLocalRecords().last())

            val uploaded = CountDownLatch(1)
            val failures = ArrayList<String>()
            // held here: the client holds its listeners weakly
            val listener = object : BramerelIssueReportListener {
                override fun onRecordUploadSuccess(record: Record) {
                    if (record.date == LocalDate.of(2024, 1, 2)) uploaded.countDown()
                }
                override fun onRecordUploadFailed(record: Record, errorMessage: String) {
                    failures.add(errorMessage)
                }
            }
            client.addIssueReportListener(listener)
            client.uploadRecord(Record(LocalDate.of(2024, 1, 2)))
            val deadline = System.currentTimeMillis() + 20_000
            while (uploaded.count > 0 && failures.isEmpty() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                uploaded.await(50, TimeUnit.MILLISECONDS)
            }
            assertEquals(listOf<String>(), failures)
            assertEquals(0, uploaded.count)

            val stored = File(server.uploads, "positioning/3.1.0/logs/2024-01-02")
                .walk().filter { it.isFile }.associate { it.name to it.readText() }
            assertEquals(mapOf("a.log" to "first", "b.log" to "second"), stored)
            assertFalse(day.exists())
            assertEquals("first", File(context.filesDir, "bramerel/archive/2024-01-02/3.1.0/logs/a.log").readText())
            assertFalse(client.listLocalRecords().contains(Record(LocalDate.of(2024, 1, 2))))
            assertTrue(client.removeIssueReportListener(listener))
        }
    }
}
