/*
 * Declares the operations on the sourcekitd service. These cover sending requests, registering
 * notification and disconnect handlers, and turning returned variants into strings, maps or
 * completion results.
 */
package com.jetbrains.swift.sourcekitd.wrapper

import com.jetbrains.swift.sourcekitd.Completion

interface SourceKitWrapper {
  fun addNotificationHandler(notification: String, handler: (Map<String, Any?>) -> Unit)

  fun addDisconnectHandler(handler: () -> Unit): Boolean

  /**
   * This overload returns nothing; use the convertor form when the response must be read.
   */
  fun sendRequest(vararg params: Pair<String, Any?>)

  /**
   * The convertor runs on this wrapper so it can call convertToString or convertToMap on the
   * response.
   */
  fun <T> sendRequest(
    vararg params: Pair<String, Any?>,
    convertor: SourceKitWrapper.(SourceKitFramework.sourcekitd_variant_t) -> T
  ): T

  fun convertToString(value: SourceKitFramework.sourcekitd_variant_t, uid: String): String?

  fun convertToMap(value: SourceKitFramework.sourcekitd_variant_t): Map<String, Any>?

  fun parseCompletionResult(variant: SourceKitFramework.sourcekitd_variant_t): Completion.CompletionResult?
}
