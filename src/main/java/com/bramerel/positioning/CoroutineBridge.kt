@file:JvmName("CoroutineBridge")

package com.bramerel.positioning

import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.runBlocking

/**
 * The two coroutine calls the Java classes make that Java can't name: runBlocking (which declares
 * InterruptedException there) and SendChannel.trySend (a mangled name there).
 */
fun <T> blocking(block: suspend () -> T): T = runBlocking { block() }

fun <E> trySend(channel: SendChannel<E>, element: E): Boolean = channel.trySend(element).isSuccess
