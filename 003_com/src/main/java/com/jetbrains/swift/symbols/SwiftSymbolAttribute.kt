package com.jetbrains.swift.symbols

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.swift.codeinsight.attributes.SwiftAttributeHandler
import com.jetbrains.swift.codeinsight.attributes.SwiftAttributeHandler.Companion.AttributeKind
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.psi.types.SwiftType

/**
 * An attribute written on a declaration (`@name`, `@name(raw)`, `@Wrapper<T>`), as stored in a symbol.
 */
interface SwiftSymbolAttribute {
  @get:NlsSafe
  val name: String

  /** The text between the parentheses; null when the attribute has none. */
  val rawValue: String?

  /** Added by the code insight, not written in source. */
  val isImplicit: Boolean
    get() = false

  /** One of the language's own attributes (as opposed to a property wrapper, result builder or global actor). */
  val isBuiltIn: Boolean

  /** One of the attributes a type may carry (`@convention`, `@escaping`, `@autoclosure`), so a function's type keeps it. */
  val isTypeAttribute: Boolean
    get() = SwiftAttributeHandler.validAttributes(AttributeKind.PARAMETER_TYPE).any { it.name == name }

  val explicitGenericArguments: List<SwiftType>

  val hasExplicitGenerics: Boolean

  /** The type a custom attribute names (property wrapper, result builder, global actor). */
  fun advancedResolve(project: Project, file: VirtualFile?): SwiftResolveResult<out SwiftTypeSymbol>

  /** `@name`, or `@name(raw)` when a raw value is present. */
  val presentableText: String
    get() {
      val raw = rawValue
      return if (raw != null) "@$name($raw)" else "@$name"
    }

  companion object {
    @JvmField
    val EMPTY_ARRAY: Array<SwiftSymbolAttribute> = arrayOf()
  }
}
