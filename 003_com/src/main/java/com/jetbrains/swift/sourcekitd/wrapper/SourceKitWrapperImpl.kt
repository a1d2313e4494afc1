/*
 * Wraps the native SourceKit framework through JNA. It builds request dictionaries from Kotlin
 * key/value pairs, sends them synchronously, and converts responses and notifications back into
 * Kotlin maps, lists, longs, strings and booleans. Construction initializes the framework and
 * installs a notification callback. A StampedLock acts as a gate: a connection-interrupted error
 * takes its write lock, so sendRequest waits on the read lock until an empty notification releases
 * it. Two concurrent maps cache string/UID pointer conversions in both directions.
 */
package com.jetbrains.swift.sourcekitd.wrapper

import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.util.ShutDownTracker
import com.intellij.util.containers.MultiMap
import com.intellij.util.text.trimMiddle
import com.jetbrains.cidr.ObjCHelper
import com.jetbrains.swift.sourcekitd.Completion
import com.jetbrains.swift.sourcekitd.SourceKitKey.Companion.KEY_NOTIFICATION
import com.jetbrains.swift.sourcekitd.SourceKitService.Companion.LOG
import com.jetbrains.swift.sourcekitd.SourceKitServiceManager
import com.jetbrains.swift.sourcekitd.wrapper.SourceKitFramework.size_t
import com.jetbrains.swift.sourcekitd.wrapper.SourceKitFramework.sourcekitd_variant_t
import com.sun.jna.Memory
import com.sun.jna.Native
import com.sun.jna.Pointer
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.StampedLock

class SourceKitWrapperImpl(frameworkPath: String) : SourceKitWrapper {
  private val framework = SourceKitFramework.getInstance(frameworkPath)
  /**
   * Held in a field so the callback object stays reachable for as long as the wrapper, because the
   * native block created from it may call it at any time.
   */
  private val notificationHandler = ObjCHelper.MyCallback { handleNotification(it) }
  /**
   * Keyed by the notification name that KEY_NOTIFICATION reads from the notification data; one
   * name may have several handlers.
   */
  private val notificationSubscribers = MultiMap.createConcurrent<String, (Map<String, Any?>) -> Unit>()
  private val disconnectSubscribers = Collections.synchronizedList(mutableListOf<() -> Unit>())
  /**
   * Filled only by convertUid, which also fills stringToUid so a later uid() call for the same
   * string hits the cache.
   */
  private val uidToString = ConcurrentHashMap<Pointer, String>()
  private val stringToUid = ConcurrentHashMap<String, Pointer>()
  private val connectionInterrupted = StampedLock()
  /**
   * Only meaningful while the write lock is held; pauseRequests sets it and resumeRequests passes
   * it back to unlockWrite.
   */
  private var connectionInterruptedStamp: Long = 0
  /**
   * Byte length of the length prefix that starts the completion result buffer read in
   * parseCompletionResult.
   */
  private val INT_SIZE = 4L

  init {
    framework.sourcekitd_initialize()
    framework.sourcekitd_set_notification_handler(ObjCHelper.create_block(ObjCHelper.getNextCallbackID(), notificationHandler))

    // The shutdown task closes the request gate first, so requests arriving during shutdown wait
    // on the read lock instead of reaching sourcekitd_send_request_sync.
    if (SourceKitServiceManager.isOutOfProcess) ShutDownTracker.getInstance().registerShutdownTask {
      pauseRequests()
      framework.sourcekitd_shutdown()
    }
  }

  /**
   * An empty notification map is treated as "connection restored" and reopens the gate. Any other
   * map is passed to the handlers registered for its name. Kind 1 errors are not logged, because
   * extractResponseValueOrThrow has already paused requests and notified disconnect handlers. The
   * notification is disposed in every case.
   */
  private fun handleNotification(notification: Pointer) {
    try {
      convertToMap(extractResponseValueOrThrow(notification))?.let { data ->
        if (data.isEmpty()) {
          LOG.debug("Connection restored")
          resumeRequests()
        }
        else {
          LOG.debug("Notification:\n", data)
          notificationSubscribers[KEY_NOTIFICATION[data]].forEach { it(data) }
        }
      }
    }
    catch (e: SourceKitException) {
      // error kind 1: connection interrupted
      if (e.errorKind != 1) {
        LOG.error(e)
      }
    }
    finally {
      framework.sourcekitd_response_dispose(notification)
    }
  }

  override fun addNotificationHandler(notification: String, handler: (Map<String, Any?>) -> Unit) {
    notificationSubscribers.putValue(notification, handler)
  }

  override fun addDisconnectHandler(handler: () -> Unit) = disconnectSubscribers.add(handler)
  /**
   * Reads the string stored under the given key from a dictionary variant. The variant is passed
   * as its three raw longs.
   */
  override fun convertToString(value: sourcekitd_variant_t, uid: String): String? {
    val (i0, i1, i2) = unwrap(value)
    return framework.wrapped_sourcekitd_variant_dictionary_get_string(i0, i1, i2, uid(uid))
  }

  /**
   * Uses a no-op convertor. The response is still checked for errors, so a kind 1 error still
   * pauses requests and throws.
   */
  override fun sendRequest(vararg params: Pair<String, Any?>) = sendRequest(*params) {}

  override fun <T> sendRequest(vararg params: Pair<String, Any?>, convertor: SourceKitWrapper.(sourcekitd_variant_t) -> T): T {
    if (LOG.isDebugEnabled) {
      dumpMapToLog("Request", mapOf(*params))
    }

    // Holds every Memory block allocated for list values so none is released while the request is
    // being built and sent.
    val memories = mutableListOf<Memory>()
    val request = framework.sourcekitd_request_dictionary_create(null, null, size_t())
    for ((key, value) in params) {
      setValueForKey(request, value, key, memories)
    }
    // Read lock: any number of requests may run at once. All of them wait while pauseRequests
    // holds the write lock.
    val lock = connectionInterrupted.asReadLock()
    lock.lock()
    val result = try {
      framework.sourcekitd_send_request_sync(request)
    }
    finally {
      lock.unlock()
    }
    framework.sourcekitd_request_release(request)
    memories.clear()
    try {
      // The convertor must run before the response is disposed, because the variant refers into
      // it; the finally clause disposes it even if conversion throws.
      return convertor(this, extractResponseValueOrThrow(result)).apply {
        LOG.debug { "Response:\n${this.toString().trimMiddle(500)}" }
      }
    }
    finally {
      framework.sourcekitd_response_dispose(result)
    }
  }

  /**
   * Recurses into nested maps with one more indent level. Lists are printed as one element per
   * line at two levels deeper.
   */
  private fun dumpMapToLog(name: String, params: Map<String, Any?>, indent: Int = 0) {
    val indentStr = "  ".repeat(indent)
    val indent1Str = "  ".repeat(indent + 1)
    val indent2Str = "  ".repeat(indent + 2)
    LOG.run {
      debug("$name = {".prependIndent(indentStr))
      for ((k, v) in params) {
        when (v) {
          is Map<*, *> -> dumpMapToLog(k, v as Map<String, Any?>, indent + 1)
          is List<*> -> {
            debug("$k = [".prependIndent(indent1Str))
            (v as List<String>).forEach { debug("$it,".prependIndent(indent2Str)) }
            debug("]".prependIndent(indent1Str))
          }
          else -> {
            debug("$k = $v".prependIndent(indent1Str))
          }
        }
      }
      debug("}")
    }
  }

  /**
   * Longs and Booleans become int64 (true is 1, false is 0). The string value for "key.request"
   * becomes a UID; other strings stay strings. String lists become request arrays and maps become
   * nested dictionaries. Empty lists and maps, and nulls, leave the key unset. Any other type logs
   * an error; for example, an Int value of 5 is not a Long.
   */
  private fun setValueForKey(dictionary: Pointer, value: kotlin.Any?, key: kotlin.String, memories: MutableList<Memory>) {
    when (value) {
      is Long -> framework.sourcekitd_request_dictionary_set_int64(dictionary, uid(key), value)
      is Boolean -> framework.sourcekitd_request_dictionary_set_int64(dictionary, uid(key), if (value) 1L else 0L)
      is String -> {
        if (key == "key.request") {
          framework.sourcekitd_request_dictionary_set_uid(dictionary, uid(key), uid(value))
        }
        else {
          framework.sourcekitd_request_dictionary_set_string(dictionary, uid(key), value)
        }
      }
      is List<*> -> {
        if (value.isNotEmpty()) {
          LOG.assertTrue(value[0] is String)
          val array = value.map { framework.sourcekitd_request_string_create(it as kotlin.String) }.toTypedArray()
          // Eight bytes per pointer slot; three strings need 24 bytes.
          val memory = Memory(array.size.toLong() * 8)
          memories += memory
          memory.write(0, array, 0, array.size)
          val requestArray = framework.sourcekitd_request_array_create(memory, size_t(array.size.toLong()))
          framework.sourcekitd_request_dictionary_set_value(dictionary, uid(key), requestArray)
          // The local references to the strings and the array are dropped once the array has been
          // attached to the dictionary.
          array.forEach { framework.sourcekitd_request_release(it) }
          framework.sourcekitd_request_release(requestArray)
        }
      }
      is Map<*, *> -> {
        if (value.keys.isNotEmpty()) {
          LOG.assertTrue(value.keys.first() is String)
          val arr = framework.sourcekitd_request_dictionary_create(null, null, size_t())
          for ((k, v) in value) {
            setValueForKey(arr, v, k as String, memories)
          }
          framework.sourcekitd_request_dictionary_set_value(dictionary, uid(key), arr)
          framework.sourcekitd_request_release(arr)
        }
      }
      null -> {
      }
      else -> LOG.error("Unknown value type: \"$key\" -> \"$value\" (${value.javaClass})")
    }
  }

  private fun extractResponseValueOrThrow(result: Pointer): sourcekitd_variant_t {
    // Only the lowest bit of the returned value is tested as the error flag.
    if ((framework.sourcekitd_response_is_error(result).toInt() and 1) != 0) {
      val errorKind = framework.sourcekitd_response_error_get_kind(result)
      val errorDescription = framework.sourcekitd_response_error_get_description(result)

      // error kind 1: connection interrupted
      if (errorKind == 1) {
        LOG.debug("Connection interrupted")

        pauseRequests()
        disconnectSubscribers.forEach { it.invoke() }
      }

      throw SourceKitException(errorKind, errorDescription)
    }
    else {
      // On success the response value is copied into a fresh variant that the converters can
      // unwrap.
      val data = sourcekitd_variant_t()
      framework.wrapped_sourcekitd_response_get_value(result, data.data)
      return data
    }
  }

  /**
   * Checked twice, inside and outside the monitor, so two threads that both see kind 1 errors take
   * the write lock only once. StampedLock is not reentrant, so a second writeLock would block.
   */
  private fun pauseRequests() {
    if (!connectionInterrupted.isWriteLocked) synchronized(connectionInterrupted) {
      if (!connectionInterrupted.isWriteLocked) {
        connectionInterruptedStamp = connectionInterrupted.writeLock()
      }
    }
  }

  /**
   * Only unlocks if locked, so a restore notification without a prior interruption does nothing.
   * StampedLock has no owner thread, so the notification thread may release a lock taken
   * elsewhere.
   */
  private fun resumeRequests() = synchronized(connectionInterrupted) {
    if (connectionInterrupted.isWriteLocked) {
      connectionInterrupted.unlockWrite(connectionInterruptedStamp)
    }
  }

  override fun convertToMap(value: sourcekitd_variant_t): Map<String, Any>? {
    return convertVariant(value).also { LOG.assertTrue(it == null || it is Map<*, *>, it) } as Map<String, Any>?
  }

  /**
   * Type codes 0 to 6 map to null, dictionary, array, int64, string, UID and bool. An unknown code
   * logs an error and yields null.
   */
  private fun convertVariant(variant: sourcekitd_variant_t): Any? {
    val (i0, i1, i2) = unwrap(variant)
    val type = framework.wrapped_sourcekitd_variant_get_type(i0, i1, i2)
    return when (type) {
      0 -> null
      1 -> convertDictionary(variant)
      2 -> convertArray(variant)
      3 -> framework.wrapped_sourcekitd_variant_int64_get_value(i0, i1, i2)
      4 -> framework.wrapped_sourcekitd_variant_string_get_ptr(i0, i1, i2)
      5 -> convertUid(framework.wrapped_sourcekitd_variant_uid_get_value(i0, i1, i2))
      6 -> framework.wrapped_sourcekitd_variant_bool_get_value(i0, i1, i2) != 0
      else -> null.also { LOG.error("Unknown variant type: $type") }
    }
  }

  /**
   * The !! throws if the framework returns no UID for the string.
   */
  private fun uid(string: String): Pointer {
    return stringToUid[string] ?: framework.sourcekitd_uid_get_from_cstr(string)!!.also { stringToUid[string] = it }
  }

  private fun convertUid(uid: Pointer): String {
    return uidToString[uid] ?: framework.sourcekitd_uid_get_string_ptr(uid)!!
      .also {
        uidToString[uid] = it
        stringToUid[it] = uid
      }
  }

  private fun convertDictionary(variant: sourcekitd_variant_t): Map<String, Any?> {
    val (i0, i1, i2) = unwrap(variant)
    val res = HashMap<String, Any?>()
    // The applier returns true for every entry, so the walk is not cut short.
    framework.wrapped_sourcekitd_variant_dictionary_apply(i0, i1, i2) { key, ret0, ret1, ret2 ->
      val value = convertVariant(sourcekitd_variant_t(ret0, ret1, ret2))
      // Entries whose value converts to null are left out, so the key is absent rather than mapped
      // to null.
      if (value != null) res[convertUid(key!!)] = value
      true
    }
    return res
  }

  private fun convertArray(variant: sourcekitd_variant_t): List<Any> {
    val (i0, i1, i2) = unwrap(variant)
    // Each element is copied into a new variant before conversion. Null results are skipped, so
    // the list can be shorter than count.
    val count = framework.wrapped_sourcekitd_variant_array_get_count(i0, i1, i2).toInt()
    val res = ArrayList<Any>(count)
    for (i in 0 until count) {
      val value = sourcekitd_variant_t()
      framework.wrapped_sourcekitd_variant_array_get_value(i0, i1, i2, size_t(i.toLong()), value.data)
      convertVariant(value)?.let { res.add(it) }
    }
    return res
  }

  /**
   * The native buffer starts with a 4-byte length followed by that many bytes. A length of 10
   * means bytes 4 to 13 are parsed. A length of zero or less yields null. The buffer is freed
   * after the bytes are copied.
   */
  override fun parseCompletionResult(variant: sourcekitd_variant_t): Completion.CompletionResult? {
    val (i0, i1, i2) = unwrap(variant)
    val bytes_addr = framework.get_completion_result_bytes(i0, i1, i2)
    val byteSize: Int = bytes_addr.getInt(0)
    val result: Completion.CompletionResult? = if (byteSize > 0) {
      val bytes = bytes_addr.getByteArray(INT_SIZE, byteSize)
      Completion.CompletionResult.parseFrom(bytes)
    } else {
      null
    }
    Native.free(Pointer.nativeValue(bytes_addr))

    return result
  }

  /**
   * A variant is stored as three longs; the converters pass them to the wrapped framework calls
   * one by one.
   */
  private fun unwrap(variant: sourcekitd_variant_t): Triple<Long, Long, Long> = Triple(variant.data[0], variant.data[1], variant.data[2])
}
