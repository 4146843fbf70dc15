/*
 * Provides synchronous java.io.File helpers: a recursive search by name fragment, a move that
 * copies and then deletes, and a splitter that cuts a text file into numbered chunk files made of
 * whole lines.
 */
package com.bramerel.positioning

import java.io.File
import java.io.FileFilter
import java.io.FilenameFilter

object FileUtils {

    /**
     * A plain file matches if its own name contains the fragment, or if its directory's path does.
     * For example, with the fragment log, every file under /data/logs matches. The search then
     * recurses into every subdirectory.
     */
    fun findFiles(directory: File, nameFragment: String): ArrayList<File> {
        val files = ArrayList<File>()

        val matchedFiles = directory.listFiles(FilenameFilter { dir, name ->
            name.contains(nameFragment) || dir.path.contains(nameFragment)
        })
        // listFiles returns null for an unreadable path or one that is not a directory, and the
        // safe calls turn that into no matches.
        matchedFiles?.filter { it.isFile }?.forEach { files.add(it) }

        val subDirs = directory.listFiles(FileFilter { it.isDirectory })
        subDirs?.forEach { subDir ->
            val subMatches: ArrayList<File> = findFiles(subDir, nameFragment)
            if (subMatches.isNotEmpty()) {
                files.addAll(subMatches)
            }
        }

        return files
    }

    /**
     * A missing source does nothing. A directory has each child moved to des/childName depth
     * first, and then its source tree is deleted. A file dropped onto an existing directory keeps
     * its own name, and an existing target file is overwritten.
     */
    fun moveFiles(src: String, des: String) {
        val srcFile = File(src)
        var desFile = File(des)

        if (!srcFile.exists()) return

        if (srcFile.isDirectory) {
            val files = srcFile.listFiles()
            // An empty source directory is simply deleted, and des is not created.
            if (files.isNullOrEmpty()) {
                srcFile.delete()
                return
            }
            if (!desFile.exists()) {
                desFile.mkdirs()
            }
            for (file in files) {
                val desFilePath = File(desFile, file.name).absolutePath
                moveFiles(file.absolutePath, desFilePath)
            }
            srcFile.deleteRecursively()
        } else {
            if (desFile.isDirectory) {
                desFile = File(desFile, srcFile.name)
            }
            srcFile.copyTo(desFile, overwrite = true)
            srcFile.delete()
        }
    }

    /**
     * Starts a new chunk when the buffer is non-empty and appending the next line would exceed
     * maxChars. For example, maxChars 10 with lines abcd, efgh, ij gives two chunks. The first
     * line makes a length of 5, since its newline is counted once it is buffered. The second line
     * passes, because 5+4=9, which brings the buffer to 10. The third line fails, because 10+2=12,
     * so it starts chunk 2. The files are named name_1.ext, name_2.ext and so on. An empty file
     * gives an empty list.
     */
    fun splitFileByLines(file: File, maxChars: Int): ArrayList<File> {
        val result: ArrayList<File> = arrayListOf()
        var currentIndex = 1
        val sb = StringBuilder()
        val directory: String? = file.parent
        val rawFileName: String = file.nameWithoutExtension
        val extension: String = file.extension

        file.useLines { lines ->
            for (line in lines) {
                if (sb.isNotEmpty() && sb.length + line.length > maxChars) {
                    val newFile = File(directory, "${rawFileName}_$currentIndex.$extension")
                    newFile.writeText(sb.toString())
                    result.add(newFile)
                    sb.clear()
                    currentIndex++
                }
                sb.append(line).append("\n")
            }
        }

        if (sb.isNotEmpty()) {
            val newFile = File(directory, "${rawFileName}_$currentIndex.$extension")
            newFile.writeText(sb.toString())
            result.add(newFile)
        }

        return result
    }
}
