/*
 * Models an @objc attribute. create returns the NoArg object for a missing or blank argument.
 * Otherwise it removes all whitespace and builds an instance that splits a colon-separated raw
 * value into name parts. objcName is the first part and objcSignature is the list of parts; when
 * there is no colon, both fall back to the whole raw value.
 */
package com.jetbrains.swift.symbols.impl.attribute

import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.swift.symbols.SwiftSymbolAttributeObjc

class SwiftSymbolAttributeObjcImpl : SwiftSymbolAttributeObjc {

  override lateinit var rawValue: String

  private var nameParts: Array<String>? = null

  private constructor(rawValue: String) {
    this.rawValue = rawValue
    // A trailing colon means the last piece from the split is dropped. Without one, the text after
    // the last colon is kept as a part.
    nameParts = if (rawValue.contains(":")) {
      val lastPartIsTail = !rawValue.endsWith(":")
      StringUtil.split(rawValue, ":", true, false)
        .let { if (lastPartIsTail) it else it.subList(0, it.size - 1) }
        .toTypedArray()
    } else {
      null
    }
  }

  /**
   * Every instance built from a non-blank argument reports a rename; only NoArg reports false.
   */
  override val isRenamed: Boolean
    get() = true

  override val objcName: String
    get() = nameParts?.first() ?: rawValue

  override val objcSignature: List<String>
    get() = nameParts?.asList() ?: listOf(rawValue)

  override val isImplicit: Boolean
    get() = false

  @Deprecated("for serialization only")
  constructor()

  object NoArg : SwiftSymbolAttributeObjc {
    override val rawValue: String?
      get() = null
    override val isRenamed: Boolean
      get() = false
    override val objcName: String?
      get() = null
    override val objcSignature: List<String>
      get() = emptyList()
    override val isImplicit: Boolean
      get() = false
  }

  companion object {
    @JvmStatic
    fun create(arguments: String? = null): SwiftSymbolAttributeObjc {
      // Whitespace is removed anywhere in the argument, so "foo: bar:" is stored as "foo:bar:".
      return if (arguments.isNullOrBlank()) NoArg
      else SwiftSymbolAttributeObjcImpl(arguments.replace("\\s+".toRegex(), ""))
    }
  }
}
