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
import com.jetbrains.cidr.lang.refactoring.changeSignature.OCChangeInfo
import com.jetbrains.cidr.lang.symbols.OCQualifiedName
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.OCSymbolKind
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbolImpl
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbolImpl
import com.jetbrains.cidr.lang.symbols.objc.SelectorPartSymbolImpl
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
   * The parameter with another internal name and type (and default value, optional as that value is non-empty; else
   * its own default and optionality); label, index and the other flags are kept.
   */
  @JvmStatic
  @JvmOverloads
  fun copy(parameter: SwiftChangeParameterInfo, internalName: String, type: SwiftType, default: String? = null): SwiftChangeParameterInfo =
    SwiftChangeParameterInfo(parameter.externalName, internalName, type, default ?: parameter.default, default?.isNotEmpty() ?: parameter.isOptional,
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

  /** Whether the Objective-C callable gives its Swift name itself (attribute or macro). */
  @JvmStatic
  fun hasCustomSwiftName(callable: PsiElement): Boolean = findSwiftNameAttribute(callable) != null || findSwiftNameMacroCall(callable) != null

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

  /**
   * The Objective-C method the change makes of the old one: a selector part for each new parameter (with a parameter
   * of its name and type), the new name and return type. Null for a symbol that is no Objective-C method (a C
   * function's symbol with a changed type is not built here).
   */
  @JvmStatic
  fun createSymbolWithChangeInfo(changeInfo: OCChangeInfo, oldSymbol: OCSymbol): OCSymbol? {
    val method = oldSymbol as? OCMethodSymbol ?: return null
    val parameters = changeInfo.newParameters
    val selectors = parameters.map { info ->
      val parameter = info.name?.let { name ->
        OCDeclaratorSymbolImpl(method.containingFile, method.complexOffset, null, OCQualifiedName.with(name), emptyList(), info.type,
                               OCSymbolKind.PARAMETER, null, emptyList(), null, 0, 0, null, null)
      }
      SelectorPartSymbolImpl(parameter, info.selector)
    }
    // a selector without parameters has no colon
    val name = if (parameters.all { it.name == null }) changeInfo.newName else parameters.joinToString("") { it.selector + ":" }
    return OCMethodSymbolImpl(method.containingFile, method.complexOffset, name, method.attributes, method.parent, method.isStatic,
                              method.isOptional, method.isVararg, changeInfo.newReturnType ?: method.getReturnType(changeInfo.method.project),
                              selectors, method.originalSymbol)
  }
}
