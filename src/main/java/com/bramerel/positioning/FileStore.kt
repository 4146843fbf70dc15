/*
 * Appends text lines or writes raw key bytes to per-session files in the background. The public
 * writers return at once unless the component is running. launchWrite then drops the request
 * unless both sessionPath and sessionDate are set; otherwise it launches a FileLoadCoroutine on a
 * single-thread dispatcher chosen by file name. releaseTaskProcessor clears the session, closes
 * those dispatchers and cancels pending writes, so a new session must be set before writes take
 * effect again.
 */
package com.bramerel.positioning

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

class FileStore(registry: ServiceRegistry, counter: ThrottledEventCounter) :
    LifecycleComponent(FileStore::class.java.simpleName, registry, counter) {

    val files = ConcurrentHashMap<String, File>()

    @Volatile
    var sessionPath: String? = null
    @Volatile
    var sessionDate: String? = null
    @Volatile
    var sessionStart: Long = 0L
    private val jobs = ConcurrentHashMap<String, ExecutorCoroutineDispatcher>()
    /**
     * Supervisor job plus an empty exception handler: a failing write is discarded without
     * cancelling other writes or the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, _ -> })

    fun writeText(dir: String, name: String, data: String) {
        if (!isRunning) {
            return
        }
        launchWrite(
            dir,
            name,
            "txt",
        ) { writeTo(it, data) }
    }

    fun storeWrappedKey(key: ByteArray) {
        if (isRunning) {
            launchWrite(
                "PositioningBehaviors",
                "aesKey",
                "bin",
            ) { writeTo(it, key) }
        }
    }

    private fun launchWrite(
        dir: String,
        name: String,
        fileType: String,
        writer: (File) -> Unit
    ) {
        val root = sessionPath ?: return
        val session = sessionDate ?: return

        // One single-threaded dispatcher per file name keeps writes to it in order
        val job = jobs.computeIfAbsent(name) {
            // Keyed by name only, so the same name under different dirs shares one thread.
            newSingleThreadContext(it)
        }

        scope.launch(
            job,
        ) {
            FileLoadCoroutine(
                this@FileStore,
                name,
                root,
                dir,
                session,
                fileType,
                writer
            ).load()
        }
    }

    /**
     * Creates missing parent dirs and the file, then appends a String plus a line break, or
     * replaces the whole file with a ByteArray; any other type, or a null file, writes nothing.
     */
    private fun writeTo(desFile: File?, data: Any?) {
        desFile ?: return
        if (!desFile.exists()) {
            desFile.parentFile?.mkdirs()
            desFile.createNewFile()
        }
        when (data) {
            is String -> {
                FileOutputStream(desFile, true).bufferedWriter().use { writer ->
                    writer.append(data)
                    writer.newLine()
                }
            }

            is ByteArray -> desFile.writeBytes(data)
            else -> return
        }
    }

    fun buildPath(
        rootDir: String,
        dir: String,
        dir2: String,
        sdk: String,
        session: Long,
        suffix: String
    ): File {
        // Example: ("/r", "logs", "acc", "sdk1", 42, "txt") gives /r/logs/sdk1/acc/acc_42.txt,
        // with sdk placed before dir2.
        return File("$rootDir/$dir/$sdk/${dir2}/${dir2}_$session.$suffix")
    }

    override fun releaseTaskProcessor() {
        super.releaseTaskProcessor()
        sessionPath = null
        sessionDate = null
        sessionStart = 0L
        // Closing each dispatcher stops its thread; launchWrite creates new ones on demand.
        jobs.values.forEach { it.close() }
        jobs.clear()
        files.clear()
        // Cancels writes still pending; the scope itself stays usable for later writes.
        scope.coroutineContext.cancelChildren()
    }
}
