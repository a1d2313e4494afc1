/*
 * A callable that releases one permit on the given semaphore each time it is invoked.
 */
package com.jetbrains.swift.sourcekitd.handlers

import java.util.concurrent.Semaphore

class ReleaseSemaphore(private val semaphore: Semaphore) : () -> Unit {
    override fun invoke() {
        releaseSemaphore()
    }

    fun releaseSemaphore() {
        semaphore.release()
    }
}
