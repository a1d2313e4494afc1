/*
 * Declares the checks that match documentation JSON entries against a candidate; the shared
 * instance is always the Xcode 12 implementation.
 */
package com.jetbrains.cidr.documentation.search.candidates

import com.google.gson.JsonObject

interface XcodeDocumentationJsonCheckHelper {

  fun containerNameMatch(json: JsonObject, containerName: String?): Boolean

  fun checkDescriptionNotEmpty(json: JsonObject): Boolean

  fun extractParameterTypeNames(json: JsonObject, activePlatformName: String?): List<String>

  /**
   * By default this matches no entry, so USR matching is off unless an implementation overrides
   * it.
   */
  fun exactUSRMatch(json: JsonObject, usrSet: Set<String>): Boolean = false

  companion object {
    val instance: XcodeDocumentationJsonCheckHelper = Xcode12DocumentationJsonCheckHelper()
  }
}
