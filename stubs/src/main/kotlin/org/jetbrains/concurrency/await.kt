// Stand-in for the IDE platform: waits in a coroutine for a promise's result (its error is thrown).
package org.jetbrains.concurrency

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

suspend fun <T> Promise<T>.await(): T = suspendCancellableCoroutine { continuation ->
  onSuccess { continuation.resume(it) }
  onError { continuation.resumeWithException(it) }
}
