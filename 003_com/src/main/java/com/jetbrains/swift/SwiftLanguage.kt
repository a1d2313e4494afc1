package com.jetbrains.swift

import com.intellij.lang.Language

/**
 * The Swift language. Kotlin code uses the object itself (`language == SwiftLanguage`) and also
 * `SwiftLanguage.INSTANCE`, as Java code does (the object's static field).
 */
object SwiftLanguage : Language("Swift") {
  /** The object itself, for Kotlin callers that name it the Java way. */
  @Suppress("unused")
  val INSTANCE: SwiftLanguage
    get() = this

  /** Swift identifiers differ by case, so name matching must too. */
  override fun isCaseSensitive(): Boolean = true
}
