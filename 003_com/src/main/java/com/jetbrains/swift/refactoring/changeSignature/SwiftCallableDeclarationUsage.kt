/*
 * Applies a signature change to one Swift callable declaration, which may or may not be the
 * callable named in the change info. process edits the PSI in place in a fixed order: result type,
 * then specifiers (access level and optionally override), name, throw kind, and last the parameter
 * clause, which is rebuilt as text and parsed back. Types taken from the change info pass through
 * the substitutor first.
 */
package com.jetbrains.swift.refactoring.changeSignature

import com.intellij.refactoring.changeSignature.ChangeInfo
import com.jetbrains.swift.codeinsight.SwiftCodeGenerationUtils
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.refactoring.changeInfo.SwiftCallableBodyBuilder
import com.jetbrains.swift.refactoring.changeInfo.SwiftChangeInfo
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.codeinsight.updateAccessModifiers

/**
 * @param substitutor symbol substitutor for parameter & result type.
 */
internal class SwiftCallableDeclarationUsage(
  callable: SwiftCallableDeclaration<*>, private val removeOverride: Boolean, private val substitutor: SwiftSubstitutor
) : SwiftUsageInfo<SwiftChangeInfo, SwiftCallableDeclaration<*>>(callable, 2) {

  override fun takeIfAccepts(changeInfo: ChangeInfo): SwiftChangeInfo? = changeInfo as? SwiftChangeInfo

  override fun process(changeInfo: SwiftChangeInfo, callable: SwiftCallableDeclaration<*>) {
    // Without a resolved symbol nothing at all is edited.
    val callableSymbol: SwiftCallableSymbol = callable.swiftSymbol ?: return
    val methodInfo = changeInfo.methodInfo

    if (changeInfo.isReturnTypeChanged) {
      val newType = substitutor.substitute(methodInfo.returnType)
      callable.updateResultType(newType)
    }

    // The specifiers are edited on a clone and written back once, so access and override changes
    // land in a single update.
    val newSpecifiers = callable.attributes.declarationSpecifiers.clone()

    newSpecifiers.updateAccessModifiers(SwiftCodeGenerationUtils.simplifiedAccessModifiers(methodInfo.accessLevels, null, true))

    if (this.removeOverride) {
      newSpecifiers.remove(SwiftDeclarationSpecifiers.OVERRIDE)
    }

    callable.attributes.setDeclarationSpecifiers(newSpecifiers)
    if (changeInfo.isNameChanged) {
      callable.setName(methodInfo.functionName)
    }

    if (changeInfo.isThrowKindChanged) {
      callable.throwKind = methodInfo.throwKind
    }

    val newParameters = methodInfo.parameters.map { param ->
      val parametersList = callableSymbol.swiftDeclaredType.domain.items
      val existingParam = parametersList.getOrNull(param.index)

      // The existing internal name takes priority over the one in methodInfo.
      val internalName = existingParam?.internalName ?: param.internalName
      // The type from the change info is used only for added or retyped parameters; otherwise the
      // declared type stays.
      val newType = if (existingParam == null || param.typeWasChanged) {
        substitutor.substitute(param.type)
      }
      else {
        existingParam.swiftType
      }
      // The changed declaration itself gets a null value; other declarations keep their existing
      // initializer text, or an empty string when the parameter is new or has none.
      val value = if (changeInfo.callable == callable) null else existingParam?.initializer?.text ?: ""
      SwiftObjcChangeSignatureUtils.copy(orig = param, newInternal = internalName, newType = newType, newValue = value)
    }

    // false because this is a declaration's parameter clause, not one in a closure or prototype.
    val text = SwiftCallableBodyBuilder.createParameterClauseText(newParameters, callable, isInClosureOrPrototype = false)
    val newClause = SwiftPsiElementFactory
      .getInstance(callable)
      .createParameterClause(text, callable)

    callable.updateParameterClause(newClause)
  }
}
