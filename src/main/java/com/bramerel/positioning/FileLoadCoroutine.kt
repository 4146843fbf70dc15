/*
 * Resolves a File for a key at most once per store, then hands that File to onFileReady.
 */
package com.bramerel.positioning

import java.io.File

internal class FileLoadCoroutine(
    private val store: FileStore,
    private val key: String,
    private val directory: String,
    private val subdirectory: String,
    private val prefix: String,
    private val suffix: String,
    private val onFileReady: (File) -> Unit
) {
    fun load() {
        // The path is built only the first time a key is seen, and later calls with the same key
        // reuse the stored File even if the other arguments differ.
        val computeIfAbsent = store.files.computeIfAbsent(key) {
            store.buildPath(directory, subdirectory, key, prefix, store.sessionStart, suffix)
        }
        onFileReady(computeIfAbsent)
    }
}
