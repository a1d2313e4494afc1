/*
 * Builds the Swift source text of a callable declaration for the change-signature refactoring from
 * a SwiftChangeMethodInfo. The result is either a closure bound with let or a func, initializer or
 * subscript. createDeclaration appends pieces in a fixed order: an optional global actor
 * attribute, then the specifiers, the name, the generic clause, the signature, the where clause
 * and finally an empty body. appendSignature and the companion's parameter clause helper supply
 * the parenthesised parameters, the effects text and the return arrow. Subclasses can override
 * getGenericInfo to supply generic parameters and requirements; the default returns an empty info.
 */
package com.jetbrains.swift.refactoring.changeInfo

import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiElement
import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import com.jetbrains.swift.codeinsight.simplifiedAccessModifiers
import com.jetbrains.swift.presentation.SwiftPresentationUtil
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftGenericParametersInfo
import com.jetbrains.swift.symbols.SwiftRequirementInfo
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import java.util.EnumSet
import com.jetbrains.swift.codeinsight.appendGenericClause
import com.jetbrains.swift.codeinsight.appendTypeRepresentation
import com.jetbrains.swift.codeinsight.presentation
import com.jetbrains.swift.codeinsight.updateAccessModifiers

open class SwiftCallableBodyBuilder(
  val isClosure: Boolean,
  val declarationKind: SwiftDeclarationKind,
  val containingType: SwiftTypeSymbol?,
  val declarationSpecifiers: EnumSet<SwiftDeclarationSpecifiers>,
  private val commonCodeStyleSettings: CommonCodeStyleSettings,
  private val useOriginalNames: Boolean = false
) {
  open fun getGenericInfo(context: PsiElement, changeInfo: SwiftChangeMethodInfo): SwiftGenericParametersInfo = SwiftGenericParametersInfo.EMPTY

  @NlsSafe
  internal fun createDeclaration(changeInfo: SwiftChangeMethodInfo, context: PsiElement, isPreview: Boolean): String = buildString {
    changeInfo.globalActor?.let {
      append("@")
      this.appendTypeRepresentation(it.swiftType, context, isPreview, false)
      append(" ")
    }
    // Cloning keeps updateAccessModifiers from changing the builder's own set, so every call
    // starts again from the constructor's specifiers.
    val newSpecifiers = declarationSpecifiers.clone()

    newSpecifiers.updateAccessModifiers(changeInfo.getAccessLevels().simplifiedAccessModifiers(containingType, true))

    append(newSpecifiers.presentation(true))

    val escapedName = SwiftNameUtil.escapeName(changeInfo.functionName)

    if (isClosure) {
      append("let ").append(escapedName).append(" = {")
      if (commonCodeStyleSettings.SPACE_WITHIN_BRACES) {
        append(' ')
      }

      // A closure with no parameters and a Void return type gets neither a signature nor "in", so
      // with SPACE_WITHIN_BRACES outside preview it prints "let f = { }". The return type is
      // compared by reference with SwiftType.VOID.
      if (changeInfo.parameters.isNotEmpty() || changeInfo.returnType !== SwiftType.VOID) {
        appendSignature(builder = this, changeInfo, context = context, isPreview)
        append(" in")
        if (isPreview) {
          append(' ')
        }
      }
    }
    else {
      when (declarationKind) {
        // Initializers and subscripts print the raw function name with no "func" keyword and no
        // escaping.
        SwiftDeclarationKind.initializer, SwiftDeclarationKind.`subscript` -> append(changeInfo.functionName)
        else -> append("func ").append(escapedName)
      }

      // The same genericsInfo feeds both the generic clause before the signature and the where
      // clause after it.
      val genericsInfo = getGenericInfo(context, changeInfo)
      this.appendGenericClause(context, isPreview, true, genericsInfo)

      appendSignature(builder = this, changeInfo, context = context, isPreview)
      appendRequirementClause(this, context, isPreview, genericsInfo)

      append(" {")
      if (commonCodeStyleSettings.SPACE_WITHIN_BRACES) {
        append(' ')
      }
    }

    // A preview shows an ellipsis inside the body; otherwise the body stays empty. For example, a
    // non-closure foo without generics and with SPACE_WITHIN_BRACES gives "func foo(...) { }"
    // after the specifiers.
    if (isPreview) {
      append("…")
      if (commonCodeStyleSettings.SPACE_WITHIN_BRACES) {
        append(' ')
      }
    }

    append("}")
  }

  @NlsSafe
  private fun appendSignature(builder: StringBuilder, changeInfo: SwiftChangeMethodInfo, context: PsiElement, isPreview: Boolean) {
    appendParameterClause(builder, changeInfo.parameters, context, isPreview, useOriginalNames)

    builder.append(SwiftPresentationUtil.getAsyncThrowsText(changeInfo.asyncThrowsKind))

    // Initializers never get a return arrow, and a Void return type, compared by reference, is
    // left out for every kind.
    if (declarationKind != SwiftDeclarationKind.initializer && changeInfo.returnType !== SwiftType.VOID) {
      builder.append(" -> ")
      builder.appendTypeRepresentation(changeInfo.returnType, context, isPreview, true)
    }
  }

  private fun appendRequirementClause(builder: StringBuilder, place: PsiElement, isPreview: Boolean, genericsInfo: SwiftGenericParametersInfo) {
    if (genericsInfo.requirements.isNotEmpty()) {
      // joinToString separates requirements with ", ", so two requirements render like " where T:
      // P, U == V".
      builder.append(genericsInfo.requirements.joinToString(prefix = " where ") { textRepresentation(it, place, isPreview) })
    }
  }

  private fun textRepresentation(requirement: SwiftRequirementInfo, place: PsiElement, isPreview: Boolean) = buildString {
    this.appendTypeRepresentation(requirement.targetType as SwiftType, place, isPreview, false)
    // Only sameType requirements use "=="; every other kind is rendered as a conformance with ":".
    append(if (requirement.kind == SwiftRequirementInfo.Kind.sameType) " == " else ": ")
    this.appendTypeRepresentation(requirement.expectedType, place, isPreview, false)
  }

  companion object {
    /**
     * This public entry always prints the new parameter names, because it passes false for
     * useOriginalNames.
     */
    fun createParameterClauseText(
      parameters: List<SwiftChangeParameterInfo>,
      context: PsiElement,
      isPreview: Boolean
    ): String = buildString {
      appendParameterClause(this, parameters, context, isPreview, false)
    }

    private fun appendParameterClause(
      builder: StringBuilder,
      parameters: List<SwiftChangeParameterInfo>,
      context: PsiElement,
      isPreview: Boolean,
      useOriginalNames: Boolean
    ) {
      // Parameters marked unavailable are dropped from the clause; if none remain, the text is
      // "()".
      val available = parameters.filter { it.isAvailable }
      builder.append(available.joinToString(prefix = "(", postfix = ")", transform = { it.signatureString(context, isPreview, useOriginalNames) }))
    }
  }
}
