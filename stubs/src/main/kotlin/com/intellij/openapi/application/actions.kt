// Stand-in for the IDE platform: read/write action helpers (the stand-in application runs them directly).
package com.intellij.openapi.application

inline fun <T> runReadAction(block: () -> T): T = Application.underReadLock(block)

inline fun <T> runWriteAction(block: () -> T): T = Application.underWriteLock(block)

/** Runs the block later on the event thread (the stand-in application's event queue). */
fun invokeLater(modalityState: ModalityState? = null, runnable: () -> Unit) = ApplicationManager.getApplication().invokeLater(Runnable(runnable))

/** Runs the block on the event thread; the stand-in application has one thread, so at once. */
fun runInEdt(modalityState: ModalityState? = null, runnable: () -> Unit) = runnable()

/** The suspending write action; the stand-in application runs it at once. */
suspend fun <T> writeAction(block: () -> T): T = Application.underWriteLock(block)

/** The suspending read action; the stand-in application runs it at once. */
suspend fun <T> readAction(block: () -> T): T = Application.underReadLock(block)
