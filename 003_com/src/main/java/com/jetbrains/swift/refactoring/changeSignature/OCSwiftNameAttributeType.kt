/*
 * Chooses how a `swift_name` is written on an ObjC callable, either as a direct attribute or
 * through a macro, and builds a new node in that same style. `fromCallable` inspects the existing
 * callable to pick the style. `create` parses a throwaway `void foo()` declaration with the new
 * name attached and pulls the matching node back out, for use elsewhere.
 */
package com.jetbrains.swift.refactoring.changeSignature

import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.psi.OCAttributesList
import com.jetbrains.cidr.lang.psi.OCCallable
import com.jetbrains.cidr.lang.psi.OCFunctionDeclaration
import com.jetbrains.cidr.lang.psi.OCMacroCall
import com.jetbrains.cidr.lang.util.OCElementFactory.declarationFromText

/**
 * Represents the ways a given ObjC callable can declare the `swift_name` option.
 */
sealed interface OCSwiftNameAttributeType {
  companion object {
    fun fromCallable(callable: OCCallable<*>): OCSwiftNameAttributeType? {
      // The attribute is checked first, so a callable that has both an attribute and a macro is
      // reported as `Attribute`.
      if (SwiftObjcChangeSignatureUtils.findSwiftNameAttribute(callable) != null) return Attribute
      val macroCall = SwiftObjcChangeSignatureUtils.findSwiftNameMacroCall(callable)
      // Returns null when there is no macro call or it has no reference element. Otherwise the
      // macro's own name text is kept so new calls reuse the same macro.
      return Macro(macroCall?.macroReferenceElement?.text ?: return null)
    }
  }

  fun create(context: PsiElement, swiftName: String): PsiElement?

  /**
   * The callable carries the `swift_name` attribute.
   */
  object Attribute : OCSwiftNameAttributeType {
    override fun create(context: PsiElement, swiftName: String): OCAttributesList? {
      val attributeString = "__attribute__((swift_name(\"${swiftName}\")))"
      // For swiftName `f(x:)` the parsed text is `void foo()
      // __attribute__((swift_name("f(x:)")))`, with the name quoted.
      val declaration = declarationFromText("void foo() $attributeString", context) as? OCFunctionDeclaration
      val declarator = declaration?.declarator
      val nameAttr = if (declaration != null && declarator != null) SwiftObjcChangeSignatureUtils.findSwiftNameAttribute(declarator) else null
      // Returns the enclosing attribute list rather than the single attribute, or null if any
      // parsing step fails.
      return nameAttr?.parent as? OCAttributesList
    }
  }

  /**
   * The callable uses a macro that expands to the Swift `swift_name` attribute.
   */
  class Macro(private val macroName: String) : OCSwiftNameAttributeType {
    override fun create(context: PsiElement, swiftName: String): OCMacroCall? {
      // Unlike the attribute form the name is not quoted: macro `M` with `f(x:)` gives `M(f(x:))`.
      val macroCall = "$macroName(${swiftName})"
      val declaration = declarationFromText("void foo() $macroCall", context) as? OCFunctionDeclaration
      val declarator = declaration?.declarator ?: return null
      return SwiftObjcChangeSignatureUtils.findSwiftNameMacroCall(declarator)
    }
  }
}
