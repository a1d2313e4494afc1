package com.jetbrains.swift.refactoring.changeSignature

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.cidr.lang.psi.OCAttributesList
import com.jetbrains.cidr.lang.psi.OCCallable
import com.jetbrains.cidr.lang.psi.OCElement
import com.jetbrains.cidr.lang.psi.OCMacroCall
import com.jetbrains.cidr.lang.psi.OCMethod
import com.jetbrains.cidr.lang.psi.OCSelectorExpression
import com.jetbrains.cidr.lang.psi.OCSendMessageExpression
import com.jetbrains.swift.psi.SwiftCall
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.refactoring.changeInfo.SwiftCallableBodyBuilder
import com.jetbrains.swift.refactoring.changeInfo.SwiftChangeInfo
import com.jetbrains.swift.refactoring.changeInfo.SwiftChangeParameterInfo
import com.jetbrains.swift.symbols.SwiftCallableSymbol

/**
 * Helpers of the change-signature usages shared by the Swift and the Swift/Objective-C sides.
 */
object SwiftObjcChangeSignatureUtils {
  /**
   * The call a usage makes: the usage itself when it is a call, else the call whose invoked expression the usage is
   * (`foo` in `foo(1)`, `a.foo` in `a.foo(1)`); null for a usage that is not called.
   */
  @JvmStatic
  fun getSwiftCallFromUsage(element: PsiElement): SwiftCall<*>? {
    if (element is SwiftCall<*>) return element
    val call = element.parent as? SwiftCall<*> ?: return null
    return if (call.invokedExpression == element) call else null
  }

  /**
   * The parameter with another internal name and type (and default value, else its own); label, index and the other
   * flags are kept.
   */
  @JvmStatic
  @JvmOverloads
  fun copy(parameter: SwiftChangeParameterInfo, internalName: String, type: SwiftType, default: String? = null): SwiftChangeParameterInfo =
    SwiftChangeParameterInfo(parameter.externalName, internalName, type, default ?: parameter.default, parameter.isOptional,
                             parameter.index, parameter.isVar, parameter.isExternalByDefault, parameter.isAsyncCompletionHandler)
      .also { it.isAvailable = parameter.isAvailable }

  /**
   * The symbol the declaration would have after the change: a copy of it with the new name and parameter clause.
   */
  @JvmStatic
  fun createCallableSymbolWithChangeInfo(changeInfo: SwiftChangeInfo, declaration: SwiftCallableDeclaration<*>): SwiftCallableSymbol? {
    val copy = declaration.copy() as? SwiftCallableDeclaration<*> ?: return null
    if (changeInfo.isNameChanged) copy.setName(changeInfo.methodInfo.functionName)
    val text = SwiftCallableBodyBuilder.createParameterClauseText(changeInfo.methodInfo.parameters, declaration, false)
    copy.updateParameterClause(SwiftPsiElementFactory.getInstance(declaration).createParameterClause(text, declaration))
    return copy.swiftSymbol as? SwiftCallableSymbol
  }

  /** Whether the Objective-C element names a subscript's setter (`setObject:atIndexedSubscript:`, `setObject:forKeyedSubscript:`). */
  @JvmStatic
  fun isSubscriptSetter(element: OCElement): Boolean {
    val selector = when (element) {
      is OCMethod -> element.selector
      is OCSendMessageExpression -> element.messageSelector
      is OCSelectorExpression -> element.selector
      else -> null
    }
    return selector == "setObject:atIndexedSubscript:" || selector == "setObject:forKeyedSubscript:"
  }

  /** The `swift_name` attribute in the attribute lists of an Objective-C callable or declarator, or null. */
  @JvmStatic
  fun findSwiftNameAttribute(element: PsiElement): PsiElement? =
    PsiTreeUtil.findChildrenOfType(element, OCAttributesList::class.java).asSequence()
      .flatMap { it.children.asSequence() }
      .firstOrNull { it.text.trimStart('(').startsWith("swift_name") }

  /** The call of a macro that gives the Swift name (`NS_SWIFT_NAME(...)`) in an Objective-C callable or declarator, or null. */
  @JvmStatic
  fun findSwiftNameMacroCall(element: PsiElement): OCMacroCall? =
    PsiTreeUtil.findChildrenOfType(element, OCMacroCall::class.java).firstOrNull { it.macroReferenceElement?.text?.endsWith("SWIFT_NAME") == true }

  /** Whether the Objective-C method gives its Swift name itself (attribute or macro). */
  @JvmStatic
  fun hasCustomSwiftName(method: OCMethod): Boolean = findSwiftNameAttribute(method) != null || findSwiftNameMacroCall(method) != null

  /**
   * Writes the Swift name `name(label:label:)` of the changed signature into the Objective-C callable's `swift_name`
   * attribute or macro call (of the given form), replacing the one it has.
   */
  @JvmStatic
  fun updateSwiftName(callable: OCCallable<*>, name: String, parameters: List<SwiftChangeParameterInfo>, type: OCSwiftNameAttributeType?) {
    type ?: return
    val swiftName = parameters.joinToString("", prefix = "$name(", postfix = ")") { (it.externalName.ifEmpty { "_" }) + ":" }
    val old = findSwiftNameAttribute(callable)?.parent as? OCAttributesList ?: findSwiftNameMacroCall(callable) ?: return
    type.create(callable, swiftName)?.let { old.replace(it) }
  }
}
