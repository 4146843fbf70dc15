/*
 * Wraps XLog in extension functions that log any value at debug, info, warn or error level under
 * an optional tag. setupLog initialises XLog with the shared configuration, an Android console
 * printer, and either a file printer or a console printer. The level helpers read that same
 * configuration for its JSON and XML formatters. Each helper builds a fresh tagged logger on every
 * call and runs inside runCatching, so a failure comes back as a failed Result instead of being
 * thrown.
 */
package com.bramerel.dropin.core.utils

import com.elvishew.xlog.LogConfiguration
import com.elvishew.xlog.LogLevel
import com.elvishew.xlog.Logger
import com.elvishew.xlog.XLog
import com.elvishew.xlog.printer.AndroidPrinter
import com.elvishew.xlog.printer.ConsolePrinter
import com.elvishew.xlog.printer.file.FilePrinter
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator

/**
 * Shared by setupLog and by every level helper; LogLevel.ALL lets all levels through.
 */
private val config = LogConfiguration.Builder()
    .logLevel(LogLevel.ALL)             // Specify log level, logs under this level won't be printed
    .tag("UISDK")
    .build()


fun setupLog(filePath: String) {
    XLog.init(
        config, // 配置
        AndroidPrinter(true), // 打印日志到 Android 控制台
        if (filePath.isNotEmpty()) FilePrinter
            .Builder(filePath)                                          // Specify the path to save log file
            .fileNameGenerator(DateFileNameGenerator())
            .build() else ConsolePrinter()
    )
}

/**
 * Formatting is applied only when the receiver is a String and a flag is set; isJson wins if both
 * flags are set, and any other receiver is handed to XLog as an object.
 */
fun Any.logD(tag: String? = null, isJson: Boolean = false, isXml: Boolean = false) = runCatching {
    val log = XLog.tag(tag).build()
    if (this is String && isJson) {
        log.d(config.jsonFormatter.format(this))
    } else if(this is String && isXml) {
        log.d(config.xmlFormatter.format(this))
    }else {
        log.d(this)
    }
}

fun Any.logI(tag: String? = null, isJson: Boolean = false, isXml: Boolean = false) = runCatching {
    val log = XLog.tag(tag).build()
    if (this is String && isJson) {
        log.i(config.jsonFormatter.format(this))
    } else if(this is String && isXml) {
        log.i(config.xmlFormatter.format(this))
    }else {
        log.i(this)
    }
}

fun Any.logW(tag: String? = null, t: Throwable? = null, isJson: Boolean = false, isXml: Boolean = false) = runCatching {
    val log = XLog.tag(tag).build()
    if (this is String && isJson) {
        log.w(config.jsonFormatter.format(this))
    } else if(this is String && isXml) {
        log.w(config.xmlFormatter.format(this))
    }else {
        log.w(this)
    }
    // A non-null throwable is logged as a second warning entry after the message.
    t.printThrowable(log)
}

private fun Throwable?.printThrowable(log: Logger) =
    this?.run {
        log.w("Throwable:", this)
    }

fun Any.logE(tag: String? = null, t: Throwable? = null, isJson: Boolean = false, isXml: Boolean = false) = runCatching {
    val log = XLog.tag(tag).build()
    if (this is String && isJson) {
        log.e(config.jsonFormatter.format(this))
    } else if(this is String && isXml) {
        log.e(config.xmlFormatter.format(this))
    }else {
        log.e(this)
    }
    // Same flow as logW, but the throwable goes out as a second entry at error level.
    t.printThrowableError(log)
}

private fun Throwable?.printThrowableError(log: Logger) =
    this?.run {
        log.e("Throwable:", this)
    }
