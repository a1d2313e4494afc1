/*
 * Exercises SourceKitCache.cacheOrGet, which takes a key and a request lambda, counting how often
 * the lambda runs. A non-null result is kept per key until drop removes it, a null result is not
 * kept, and failures thrown in the lambda reach the caller.
 */
package com.jetbrains.swift.sourcekitd.handlers

import com.intellij.openapi.util.TextRange
import com.jetbrains.swift.sourcekitd.wrapper.SourceKitException
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTimeoutPreemptively
import org.junit.jupiter.api.Test
import java.time.Duration
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicInteger

/**
 * The request lambda runs on another thread, so the tests record that thread and count calls in an
 * AtomicInteger.
 */
class SourceKitCacheTest {
  @Test
  fun `a request runs on the SourceKit executor once and its result is cached, a null result is not`() {
    val cache = SourceKitCache<String, Map<TextRange, String>>()
    val calls = AtomicInteger()
    val caller = Thread.currentThread()
    var requestThread: Thread? = null
    val request = {
      calls.incrementAndGet()
      requestThread = Thread.currentThread()
      mapOf(TextRange(4, 9) to "Int")
    }
    assertEquals(mapOf(TextRange(4, 9) to "Int"), cache.cacheOrGet("/a.swift", request))
    assertEquals(mapOf(TextRange(4, 9) to "Int"), cache.cacheOrGet("/a.swift", request))
    // The second lookup was served from the cache, so the request ran once.
    assertEquals(1, calls.get())
    assert(requestThread != caller) { "the request ran on the caller's thread" }

    assertNull(cache.cacheOrGet("/b.swift") { calls.incrementAndGet(); null })
    assertNull(cache.cacheOrGet("/b.swift") { calls.incrementAndGet(); null })
    // Null is not cached, so both lookups of /b.swift ran the request: 1 + 2 = 3.
    assertEquals(3, calls.get())

    cache.drop("/a.swift")
    cache.cacheOrGet("/a.swift", request)
    // After drop the next lookup runs the request again, making 4.
    assertEquals(4, calls.get())
  }

  @Test
  fun `a SourceKit failure in the request reaches the waiting caller`() {
    val cache = SourceKitCache<String, String>()
    // A SourceKitException comes out as itself, not wrapped.
    assertThrows(SourceKitException::class.java) {
      cache.cacheOrGet("/c.swift") { throw SourceKitException(1, "sourcekitd crashed") }
    }
  }

  @Test
  fun `another failure in the request reaches the waiting caller at once, with its cause`() {
    val cache = SourceKitCache<String, String>()
    // The 30-second limit turns a caller that waits forever into a failure instead of a hung test.
    val e = assertTimeoutPreemptively<ExecutionException>(Duration.ofSeconds(30)) {
      assertThrows(ExecutionException::class.java) {
        cache.cacheOrGet("/d.swift") { throw IllegalStateException("no module") }
      }
    }
    // Other exceptions arrive wrapped in ExecutionException, with the original type and message
    // kept as its cause.
    assertEquals(IllegalStateException::class.java to "no module", e.cause?.javaClass to e.cause?.message)
  }
}
