/*
 * Bridges Kotlin to the native SourceKit library through JNA. It builds request dictionaries from
 * key/value pairs, sends them synchronously, and turns the variant trees it gets back into Kotlin
 * maps, lists, strings, longs and booleans. Notifications arrive through a block callback
 * registered at construction and go to the subscribers registered under the notification's key
 * value. An error of kind 1 write-locks a StampedLock so that later requests block on its read
 * lock, and an empty notification releases it. UID pointers and their strings are cached in two
 * concurrent maps that request building and response conversion share.
 */
package com.jetbrains.swift.sourcekitd

import com.intellij.util.containers.ConcurrentMultiMap
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.swift.libraries.ObjCHelper
import com.jetbrains.swift.sourcekitd.SourceKitFramework.size_t
import com.jetbrains.swift.sourcekitd.SourceKitFramework.sourcekitd_variant_t
import com.jetbrains.swift.sourcekitd.SourceKitFramework.wrapped_sourcekitd_variant_dictionary_applier_f_t
import com.sun.jna.Memory
import com.sun.jna.Pointer
import java.util.Collections
import java.util.concurrent.locks.StampedLock

internal class SourceKitWrapper(frameworkPath: String) {
  private val framework = SourceKitFramework.getInstance(frameworkPath)

  /**
   * Keyed by notification name; each notification is matched by its KEY_NOTIFICATION value.
   */
  private val notificationSubscribers: ConcurrentMultiMap<String, (Map<String, Any>) -> Unit> = ConcurrentMultiMap()
  private val disconnectSubscribers: MutableList<() -> Unit> = Collections.synchronizedList(ArrayList())

  /**
   * Both UID caches are filled by convertUid, and stringToUid is also filled by uid, so a UID met
   * in a response is reused in later requests.
   */
  private val uidToString: MutableMap<Pointer, String> = ContainerUtil.newConcurrentMap()
  private val stringToUid: MutableMap<String, Pointer> = ContainerUtil.newConcurrentMap()

  private val connectionInterrupted = StampedLock()
  /**
   * Stamp of the write lock taken by pauseRequests; it is only meaningful while the lock is
   * write-locked.
   */
  private var connectionInterruptedStamp: Long = 0

  /**
   * Held in a field so the callback object stays reachable for as long as the wrapper lives.
   */
  private val notificationHandler: ObjCHelper.MyCallback = ObjCHelper.MyCallback { handleNotification(it) }

  init {
    // The library is initialized before the handler is set, so notifications only arrive once it
    // is ready.
    framework.sourcekitd_initialize()
    framework.sourcekitd_set_notification_handler(ObjCHelper.create_block(notificationHandler))
  }

  private fun handleNotification(notification: Pointer) {
    try {
      // A null-typed variant converts to null, and such a notification is ignored.
      val value = convertToMap(extractResponseValueOrThrow(notification))
      if (value != null) {
        // An empty map marks a restored connection and releases any requests held by
        // pauseRequests.
        if (value.isEmpty()) {
          SourceKitService.LOG.debug("Connection restored")
          resumeRequests()
        }
        else {
          SourceKitService.LOG.debug("Notification:\n", value)
          for (subscriber in notificationSubscribers[SourceKitKey.KEY_NOTIFICATION.get(value)]) {
            subscriber.invoke(value)
          }
        }
      }
    }
    catch (e: SourceKitException) {
      // 1: connection interrupted, already reported to the disconnect subscribers
      if (e.errorKind != 1) {
        SourceKitService.LOG.error(e)
      }
    }
    finally {
      // Runs on success and on error, so every notification is disposed exactly once here.
      framework.sourcekitd_response_dispose(notification)
    }
  }

  internal fun addNotificationHandler(notification: String, handler: (Map<String, Any>) -> Unit) {
    notificationSubscribers.putValue(notification, handler)
  }

  internal fun addDisconnectHandler(handler: () -> Unit): Boolean {
    return disconnectSubscribers.add(handler)
  }

  internal fun convertToString(value: sourcekitd_variant_t, uid: String): String? {
    val (i0, i1, i2) = unwrap(value)
    // Reads the string stored under the UID for the key from a dictionary variant.
    return framework.wrapped_sourcekitd_variant_dictionary_get_string(i0, i1, i2, uid(uid))
  }

  internal fun sendRequest(vararg params: Pair<String, Any>): Unit {
    // The empty convertor discards the response, but an error response still throws
    // SourceKitException.
    sendRequest(*params) {  }
  }

  internal fun <T> sendRequest(vararg params: Pair<String, Any>, convertor: SourceKitWrapper.(sourcekitd_variant_t) -> T): T {
    if (SourceKitService.LOG.isDebugEnabled) {
      SourceKitService.LOG.debug("Request:\n", params.map { pair -> pair.toString() })
    }

    val ptrs: MutableList<Memory> = ArrayList()

    val request = framework.sourcekitd_request_dictionary_create(null, null, size_t())

    for (p in params) {
      val key = p.first
      val value = p.second
      when (value) {
        is String -> if (key == "key.request") {
          framework.sourcekitd_request_dictionary_set_uid(request, uid(key), uid(value))
        }
        else {
          framework.sourcekitd_request_dictionary_set_string(request, uid(key), value)
        }
        is Long -> framework.sourcekitd_request_dictionary_set_int64(request, uid(key), value)
        is List<*> -> {
          // An empty list leaves the key unset in the request.
          if (!value.isEmpty()) {
            SourceKitService.LOG.assertTrue(value[0] is String)
            val strings: Array<Pointer> = value.map {
              framework.sourcekitd_request_string_create(it as String)
            }.toTypedArray()

            // native array of 8-byte pointers to the request strings
            val ptr = Memory(strings.size.toLong() * 8)
            // Kept in ptrs so the native buffer stays reachable until the request has been sent.
            ptrs.add(ptr)
            ptr.write(0, strings, 0, strings.size)
            val array = framework.sourcekitd_request_array_create(ptr, size_t(strings.size.toLong()))

            framework.sourcekitd_request_dictionary_set_value(request, uid(key), array)

            // The local references are released once the array is set in the dictionary.
            for (str in strings) {
              framework.sourcekitd_request_release(str)
            }
            framework.sourcekitd_request_release(array)
          }
        }
        else -> SourceKitService.LOG.error("Unknown value type: \"$key\" -> \"$value\" (${value.javaClass})")
      }
    }

    // requests wait here while the connection is interrupted
    val lock = connectionInterrupted.asReadLock()
    lock.lock()
    // The read lock is released in finally, so a failing send cannot leave pauseRequests waiting.
    val resp = try {
      framework.sourcekitd_send_request_sync(request)
    } finally {
      lock.unlock()
    }
    framework.sourcekitd_request_release(request)

    ptrs.clear()

    try {
      val value = extractResponseValueOrThrow(resp)

      // The convertor runs with the wrapper as receiver, so it can call convertToMap or
      // convertToString; it must finish before the response is disposed, because the variant reads
      // from it.
      val response = this.convertor(value)
      SourceKitService.LOG.debug("Response:\n", response)
      return response
    }
    finally {
      framework.sourcekitd_response_dispose(resp)
    }
  }

  private fun extractResponseValueOrThrow(result: Pointer): sourcekitd_variant_t {
    // Only the lowest bit of the result decides whether the response is an error.
    if ((framework.sourcekitd_response_is_error(result) and 1) == 0) {
      val dValue = sourcekitd_variant_t()
      framework.wrapped_sourcekitd_response_get_value(result, dValue.data)
      return dValue
    }

    val kind = framework.sourcekitd_response_error_get_kind(result)
    val description = framework.sourcekitd_response_error_get_description(result)

    // 1: connection interrupted
    if (kind == 1) {
      SourceKitService.LOG.debug("Connection interrupted")
      // The pause comes before the subscribers run, so requests sent after this point wait for the
      // restore.
      pauseRequests()
      for (subscriber in disconnectSubscribers) {
        subscriber.invoke()
      }
    }

    // Thrown for every error kind, kind 1 included, after the pause and the subscriber calls.
    throw SourceKitException(kind, description)
  }

  private fun pauseRequests() {
    // Double-checked under synchronized so only one stamp is taken; writeLock also waits for
    // in-flight requests to drop their read locks.
    if (!connectionInterrupted.isWriteLocked) {
      synchronized(connectionInterrupted) {
        if (!connectionInterrupted.isWriteLocked) {
          connectionInterruptedStamp = connectionInterrupted.writeLock()
        }
      }
    }
  }

  private fun resumeRequests() {
    // Synchronized on the same object as pauseRequests so the stamp read matches the lock held; a
    // restore with no prior interruption does nothing.
    synchronized(connectionInterrupted) {
      if (connectionInterrupted.isWriteLocked) {
        connectionInterrupted.unlockWrite(connectionInterruptedStamp)
      }
    }
  }

  internal fun convertToMap(value: sourcekitd_variant_t): Map<String, Any>? {
    val converted = convertVariant(value)
    // A response's top-level value is expected to be a dictionary or null.
    SourceKitService.LOG.assertTrue(converted == null || converted is Map<*, *>, converted)
    @Suppress("UNCHECKED_CAST")
    return converted as Map<String, Any>?
  }

  private fun convertVariant(variant: sourcekitd_variant_t): Any? {
    val (i0, i1, i2) = unwrap(variant)
    val variantType = framework.wrapped_sourcekitd_variant_get_type(i0, i1, i2)
    return when (variantType) {
      // dictionary
      1 -> convertDictionary(variant)
      // uid
      5 -> {
        // A UID is turned into its string through the cache.
        val uid = framework.wrapped_sourcekitd_variant_uid_get_value(i0, i1, i2)
        convertUid(uid)
      }
      // array
      2 -> convertArray(variant)
      // int64
      3 -> framework.wrapped_sourcekitd_variant_int64_get_value(i0, i1, i2)
      // bool
      6 ->
        framework.wrapped_sourcekitd_variant_bool_get_value(i0, i1, i2) != 0
      // null
      0 -> null
      // string
      4 ->
        framework.wrapped_sourcekitd_variant_string_get_ptr(i0, i1, i2)
      else -> {
        SourceKitService.LOG.error("Unknown variant type: $variantType")
        null
      }
    }
  }

  private fun uid(string: String): Pointer {
    // The first lookup asks the library for the UID; later ones reuse the cached pointer.
    return stringToUid.getOrPut(string) {
      framework.sourcekitd_uid_get_from_cstr(string)
    }
  }

  private fun convertUid(uid: Pointer): String {
    // Filling both maps lets a UID name from a response be sent back without another native
    // lookup.
    uidToString[uid]?.let { return it }
    val name = framework.sourcekitd_uid_get_string_ptr(uid)
    uidToString[uid] = name
    stringToUid[name] = uid
    return name
  }

  private fun convertDictionary(variant: sourcekitd_variant_t): Map<String, Any> {
    val (i0, i1, i2) = unwrap(variant)
    val dict = HashMap<String, Any>()
    framework.wrapped_sourcekitd_variant_dictionary_apply(
            i0, i1, i2,
            object : wrapped_sourcekitd_variant_dictionary_applier_f_t {
              // Entries whose value converts to null are dropped, and returning true keeps the
              // iteration going.
              override fun invoke(uid: Pointer, w1: Long, w2: Long, w3: Long): Boolean {
                val converted = convertVariant(sourcekitd_variant_t(w1, w2, w3))
                if (converted != null) {
                  dict[convertUid(uid)] = converted
                }
                return true
              }
            })
    return dict
  }

  private fun convertArray(variant: sourcekitd_variant_t): MutableList<Any> {
    val (i0, i1, i2) = unwrap(variant)
    val count = framework.wrapped_sourcekitd_variant_array_get_count(
            i0, i1, i2).toInt()

    val arr = ArrayList<Any>(count)
    // With count 0 the range is empty and an empty list is returned.
    for (i in 0..count - 1) {
      val dataele = sourcekitd_variant_t()
      framework.wrapped_sourcekitd_variant_array_get_value(
              i0, i1, i2,
              size_t(i.toLong()),
              dataele.data
      )

      // Null elements are skipped, so later indices shift: [1, null, 2] becomes [1, 2].
      convertVariant(dataele)?.run { arr.add(this) }
    }

    return arr
  }

  /**
   * The variant's three longs are passed by value to the wrapped native functions.
   */
  private fun unwrap(variant: sourcekitd_variant_t): Triple<Long, Long, Long> =
    Triple(variant.data[0], variant.data[1], variant.data[2])

}
