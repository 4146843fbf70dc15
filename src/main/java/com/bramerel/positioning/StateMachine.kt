/*
 * Guards one ServiceState with a read-write lock and reports each real change to onChange.
 * Transitions check and set the state under the write lock, so only one of several concurrent
 * callers wins.
 */
package com.bramerel.positioning

import java.util.concurrent.locks.ReentrantReadWriteLock

class StateMachine(private var current: ServiceState) {

    private val lock = ReentrantReadWriteLock()

	@Volatile
	@JvmField var onChange: (ServiceState) -> Unit = ::noOpListener

	private fun noOpListener(new: ServiceState) {
        // default no-op
    }

    /**
     * onChange runs only when the value differs, so setting the same state twice notifies once.
     * When setState is called from the try methods below, the caller still holds the write lock
     * while onChange runs.
     */
    fun setState(s: ServiceState) {
        var changed = false
        val writeLock = lock.writeLock()
        writeLock.lock()
        try {
            if (current != s) {
                current = s
                changed = true
            }
        } finally {
            writeLock.unlock()
        }
        if (changed) {
            onChange(s)
        }
    }

    fun tryStartInitializing(): Boolean {
        val from = ServiceState.STOPPED
        val to = ServiceState.INITIALIZING

        val readLock = lock.readLock()
        var readHolds = 0

        // A read lock cannot be upgraded to the write lock. The calling thread's read holds are
        // therefore released first, so it does not block on itself, and restored in finally before
        // the write lock is released. A thread that already holds the write lock keeps its read
        // holds untouched.
        if (lock.writeHoldCount == 0) {
            readHolds = lock.readHoldCount
        }

        repeat(readHolds) { readLock.unlock() }

        val writeLock = lock.writeLock()
        writeLock.lock()
        try {
            if (current == from) {
                setState(to)
                return true
            }
            return false
        } finally {
            repeat(readHolds) { readLock.lock() }
            writeLock.unlock()
        }
    }

    /**
     * Moves to STOPPING from any state not in except; passing STOPPING and STOPPED, as
     * LifecycleComponent does, makes a repeated stop request return false.
     */
    fun tryBeginStopping(except: List<ServiceState>): Boolean {
        val to = ServiceState.STOPPING

        val readLock = lock.readLock()
        var readHolds = 0

        if (lock.writeHoldCount == 0) {
            readHolds = lock.readHoldCount
        }

        repeat(readHolds) { readLock.unlock() }

        val writeLock = lock.writeLock()
        writeLock.lock()
        try {
            if (except.contains(current)) {
                return false
            }
            setState(to)
            return true
        } finally {
            repeat(readHolds) { readLock.lock() }
            writeLock.unlock()
        }
    }

    val state: ServiceState
        get() {
            val readLock = lock.readLock()
            readLock.lock()
            try {
                return current
            } finally {
                readLock.unlock()
            }
        }
}
