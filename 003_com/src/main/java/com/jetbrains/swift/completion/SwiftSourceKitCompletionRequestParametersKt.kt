/*
 * Cuts a string at the dummy identifier, so "abIntellijIdeaRulezzz" becomes "ab"; other strings
 * are returned unchanged.
 */
@file:JvmName("SwiftSourceKitCompletionRequestParametersKt")

package com.jetbrains.swift.completion

internal fun String.dropDummyIdentifier(): String {
  val index = this.indexOf("IntellijIdeaRulezzz")
  return if (index >= 0) {
    this.dropLast(this.length - index)
  }
  else {
    this
  }
}
