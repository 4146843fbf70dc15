/*
 * Uploads the log, behaviour and sensor files for a record's date. Oversized ParticlesChanges
 * files are trimmed and zipped, other files at or above chunkSize are split by lines, and the
 * remaining small files are grouped into multipart batches kept under chunkSize. Each batch is
 * sent through uploader with a callback that shares one counter and the full batch list. The
 * uploading flag allows only one upload at a time. Archive paths are rebuilt by splitting file
 * paths on the literal "3.1.0" segment and the date. Construction deletes archive folders older
 * than seven days.
 */
package com.bramerel.positioning

import android.content.Context
import android.os.Build
import com.bramerel.positioning.api.issuereport.Record
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody

class RecordUploader2(
    tag: String,
    val context: Context,
    services: ServiceRegistry,
    listeners: EmptyCallbacks,
    @JvmField val uploader: NetworkRequestManager
) : LifecycleComponent(tag, services, listeners) {

    /**
     * 50 MiB (52,428,800 bytes): files at or above it are split, and pending groups are flushed
     * before reaching it.
     */
    val chunkSize = 50 * 1024 * 1024
    /**
     * 30 MiB: ParticlesChanges files above this are trimmed to it.
     */
    val largeFileThreshold = 30 * 1024 * 1024
    val logsDir = AppLogger.getDataDirPath(context) + "/logs"
    val behaviorsDir = AppLogger.getDataDirPath(context) + "/positioning/PositioningBehaviors"
    val sensorDir = AppLogger.getDataDirPath(context) + "/positioning/SensorData"
    val dirs = listOf(logsDir, behaviorsDir, sensorDir)
    /**
     * Captured once at construction; the age check in init measures against it.
     */
    val now = Date()
    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    /**
     * Cleared by releaseTaskProcessor and when a record yields no batches.
     */
    @JvmField val uploading = AtomicBoolean(false)
    val archiveDir = context.filesDir.absolutePath + "/bramerel/archive"
    /**
     * trimFile divides the excess bytes by this to get how many leading lines to drop.
     */
    val bytesPerLine = 35840
    /**
     * Spaces are removed from the model so the id can sit inside each part key's path.
     */
    val clientId = "${context.packageName}-${ClientInfo.identifier(context)}-${Build.MODEL.replace(" ", "")}"
    /**
     * Matched case-insensitively in archiveFiles to send a file to behaviorsDir.
     */
    val filterKeywords = listOf("aesKey", "Metrics", "ParticlesChanges", "BluePointsChanges")

    override fun releaseTaskProcessor() {
        super.releaseTaskProcessor()
        uploading.set(false)
    }

    private fun uploadRecord(record: Record) {
        // Returns at once if another upload holds the flag.
        if (!uploading.compareAndSet(false, true)) return
        val fileList = collectBatches(record)
        // With no batches, the flag is released, listeners are told, and the date's files are
        // archived; the loop below then sends nothing.
        if (fileList.isEmpty()) {
            uploading.set(false)
            eventListeners.forEach { (it as RecordUploader).notifyUploadFailed(record, "uploadRecord fileList empty") }
            moveToArchive(record)
        }
        // One counter and one copy of the batch list are shared by every callback of this upload.
        val counter = AtomicInteger(0)
        fileList.forEach { batch ->
            uploader.requestWithMap(batch.second.toMutableMap(), RecordRequestCallback(this, batch, record, counter, ArrayList(fileList), name))
        }
    }

    fun collectBatches(record: Record): MutableList<Pair<List<String>, MutableMap<String, RequestBody>>> {
        val batches = mutableListOf<Pair<List<String>, MutableMap<String, RequestBody>>>()
        val pending = mutableListOf<File>()
        val allFiles = FileUtils.findFiles(File(AppLogger.getDataDirPath(context)), record.date.toString())
        LogManager.instance.initLogger(context)
        for (file in allFiles) {
            // Measured before the current file is added.
            val totalSize = totalLength(pending)
            val fileSize = file.length()
            // Case-insensitive match; such files become a batch of their own.
            if (fileSize > largeFileThreshold && file.name.contains("ParticlesChanges", true)) {
                trimFile(file)
                var zipFile = file
                // A name already containing "zip" is sent as it stands after trimming.
                if (!zipFile.name.contains("zip", true)) {
                    // The zip takes the name up to its first dot, e.g. "x_ParticlesChanges.log"
                    // becomes "x_ParticlesChanges.zip".
                    zipFile = File(zipFile.parent, "${zipFile.name.split(".").first()}.zip")
                    ZipOutputStream(BufferedOutputStream(FileOutputStream(zipFile))).use { zos ->
                        FileInputStream(file).use { fis ->
                            zos.putNextEntry(ZipEntry(file.name))
                            val buffer = ByteArray(1024 * 1024 * 1)
                            var len: Int
                            // Copies in 1 MiB reads until read returns -1.
                            while (fis.read(buffer).also { len = it } > 0) { zos.write(buffer, 0, len) }
                            zos.closeEntry()
                        }
                    }
                    // Only the zip is kept and uploaded.
                    file.delete()
                }
                val fileBatch = buildParts(listOf(zipFile), record.date)
                batches.add(Pair(listOf(zipFile.name), fileBatch))
            } else if (fileSize >= chunkSize) {
                // Each split part becomes its own batch.
                val parts = if (file.exists() && file.isFile) FileUtils.splitFileByLines(file, chunkSize) else emptyList()
                for (part in parts) {
                    val fileBatch = buildParts(listOf(part), record.date)
                    batches.add(Pair(listOf(part.name), fileBatch))
                }
            } else {
                // E.g. 40 MiB pending plus a 15 MiB file reaches 55 MiB, so the 40 MiB is flushed
                // and the new file starts the next group.
                if (totalSize + fileSize >= chunkSize) {
                    val fileBatch = buildParts(pending, record.date)
                    val fileNames = pending.map { it.name }
                    pending.clear()
                    batches.add(Pair(fileNames, fileBatch))
                }
                pending.add(file)
            }
        }
        // Leftover files form the last batch.
        if (pending.isNotEmpty()) {
            val fileBatch = buildParts(pending, record.date)
            val fileNames = pending.map { it.name }
            pending.clear()
            batches.add(Pair(fileNames, fileBatch))
        }
        return batches
    }


    fun trimFile(file: File) {
        // Leading lines to drop, rounded up so that every pass shortens the file
        val ceil = ((file.length() - largeFileThreshold + bytesPerLine - 1) / bytesPerLine).toInt()
        val tmpFile = File(file.parent, file.name + ".temp")
        if (!tmpFile.exists()) {
            tmpFile.parentFile?.mkdirs()
            tmpFile.createNewFile()
        }
        try {
            file.bufferedReader().useLines { lines ->
                lines.filterIndexed { index, string -> index >= ceil }.forEach {
                    // Each kept line reopens tmpFile in append mode, so earlier lines stay.
                    FileOutputStream(tmpFile, true).bufferedWriter().use { writer ->
                        writer.append(it)
                        writer.newLine()
                    }
                }
            }
            file.delete()
            // Recurses while lines longer than bytesPerLine still leave the file above the
            // threshold.
            tmpFile.renameTo(file)
            if (file.length() > largeFileThreshold) {
                trimFile(file)
            }
        } catch (e: Exception) {
            // On failure the temp file is removed and the stack trace is logged under name.
            tmpFile.delete()
            AppLogger.logError(e.stackTraceToString(), name)
        }
    }

    fun archiveFiles(batch: List<String>, record: Record) {
        for (file in batch) {
            // "log" is checked first, so a log name containing a keyword still goes to logsDir.
            val sources = when {
                file.contains("log", true) -> "${logsDir}/${record.date}"
                filterKeywords.any { file.contains(it, true) } -> "${behaviorsDir}/${record.date}"
                else -> "${sensorDir}/${record.date}"
            }
            val completeSource = when {
                file.contains("log", true) -> "${sources}/${file}"
                else -> "${sources}/${file.split("_").first()}/${file}"
            }
            // The path must contain "3.1.0" and then the date, or indexing throws; the text
            // between them and the text after the date rebuild the target under archiveDir.
            val splitFiles = completeSource.split("3.1.0")[1].split(record.date.toString())
            val target = "${archiveDir}/${record.date}/3.1.0${splitFiles[0]}/${splitFiles[1]}"
            FileUtils.moveFiles(completeSource, target)
        }
    }

    // Keys carry the form-data part name followed by the file name
    fun buildParts(files: List<File>, date: LocalDate): LinkedHashMap<String, RequestBody> {
        // A LinkedHashMap keeps the files in batch order.
        val parts = files.associateTo(LinkedHashMap<String, RequestBody>()) { file: File ->
            val splitPath = file.absolutePath.split("3.1.0")
            val paths = splitPath[1].split(date.toString())
            Pair(
                "positioning/3.1.0${paths[0]}${date}/${clientId}${paths[1]}" +
                        "\"; filename=\"${file.name}",
                RequestBody.create(
                    "multipart/form-data".toMediaType(), file
                )
            )
        }
        return parts
    }


    fun loadRecords(): List<Record> {
        // Only date folders holding more than one entry count; a folder name that is not an ISO
        // date makes LocalDate.parse throw.
        val records = File(logsDir).listFiles()
            ?.filter { (it.listFiles()?.size ?: 0) > 1 }
            ?.map {Record(LocalDate.parse(it.name)) }.orEmpty()
        // Duplicate dates are dropped before ordering with RecordDateComparator.
        return records.distinctBy { it.date }.sortedWith(RecordDateComparator())
    }

    fun moveToArchive(upload: Record) {
        for (dir in dirs) {
            // Splits on "3.1.0" and the date as archiveFiles does, but moves each whole date
            // folder.
            val tempStr = "${dir}/${upload.date}".split("3.1.0")[1]
            val temp = tempStr.split(upload.date.toString())
            FileUtils.moveFiles("${dir}/${upload.date}", "${archiveDir}/${upload.date}/3.1.0${temp[0]}${temp[1]}")
        }
    }

    fun submitRecord(record: Record) {
        // uploadRecord still returns early while the flag is set.
        manager.launchSequential { uploadRecord(record) }
    }

    init {
        // Deletes archive folders older than seven days
        File(archiveDir).listFiles()?.filter { file ->
            val logDate = dateFormat.parse(file.name)
                ?: throw ParseException("Invalid date format in file name: ${file.name}", 0)
            val difference = now.time - logDate.time
            // Integer division by 86,400,000 ms: 7 days 23 hours gives 7, which is kept; deletion
            // needs 8 full days.
            val diffInDays = difference / (1000 * 60 * 60 * 24)
            diffInDays > 7
        }?.forEach { file ->
            file.deleteRecursively()
        }
    }

    companion object {
        // Total size of the files, walking into directories
        @JvmStatic
        fun totalLength(files: List<File>): Long {
            var total = 0L
            for (file in files) {
                total += if (file.isFile) {
                    file.length()
                } else {
                    // Directories are summed recursively; a null listing counts as empty.
                    totalLength(file.listFiles()?.toList() ?: emptyList())
                }
            }
            return total
        }
    }
}
