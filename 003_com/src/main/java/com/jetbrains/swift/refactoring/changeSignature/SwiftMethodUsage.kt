/*
 * Adapts one Swift call site of a callable to a change-signature refactoring. Construction
 * resolves the call at the reference, maps its current arguments onto the callable's old
 * parameters, and records whether any argument is a throwing function. The overridden hooks then
 * answer, for each new parameter index, which old argument to reuse, what label and default text
 * to emit, whether the callee name may change, and whether the rewritten call counts as throwing.
 */
package com.jetbrains.swift.refactoring.changeSignature

import com.intellij.refactoring.changeSignature.ChangeInfo
import com.jetbrains.swift.codeinsight.resolve.mapping.ArgumentResult
import com.jetbrains.swift.codeinsight.resolve.mapping.SwiftCallArgumentMap
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.impl.types.asFunctionType
import com.jetbrains.swift.psi.impl.types.substitution.SwiftCovariance
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorBuilderImpl
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorInferenceHelper
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.refactoring.changeInfo.SwiftChangeInfo
import com.jetbrains.swift.refactoring.changeInfo.SwiftChangeParameterInfo
import com.jetbrains.swift.symbols.SwiftCallableSymbol

class SwiftMethodUsage(ref: SwiftReferenceElement<*>, symbol: SwiftCallableSymbol) : SwiftCallableReferenceUsage<SwiftChangeInfo>(ref) {
  /**
   * Null when no call is found at the reference, in which case every kept parameter gets a null
   * argument result.
   */
  private val callArgumentMap: SwiftCallArgumentMap<*>?
  private val hasThrowingFunctionParameters: Boolean

  init {
    val call = SwiftObjcChangeSignatureUtils.getSwiftCallFromUsage(ref)
    callArgumentMap = call?.let { call1 ->
      val context = SwiftContext.of(ref)
      val inferenceHelper = SwiftSubstitutorInferenceHelper(context, SwiftCovariance.covariant) { false }
      val argumentType = call1.getArgumentType(-1, false)
      // Matches the call's argument tuple type against the declared type's domain, using covariant
      // inference that starts from an empty substitutor.
      symbol.swiftDeclaredType.domain.mapTupleArguments(argumentType, context, inferenceHelper, SwiftSubstitutorBuilderImpl(SwiftSubstitutor.EMPTY), false)
    }
    // True when at least one argument's type is a function type marked as throwing; only the
    // rethrows branch of isThrows reads it.
    hasThrowingFunctionParameters = SwiftObjcChangeSignatureUtils.getSwiftCallFromUsage(ref)?.let { call1 ->
      call1.getArgumentType(-1, true).items.any {
        it.swiftType.asFunctionType()?.isThrows == true
      }
    } ?: false
  }

  override fun takeIfAccepts(changeInfo: ChangeInfo) = changeInfo as? SwiftChangeInfo

  override fun shouldCreateNewCall(changeInfo: SwiftChangeInfo) = changeInfo.isParameterSetOrOrderChanged

  override fun hasParameters(changeInfo: SwiftChangeInfo) = changeInfo.newParameters.isNotEmpty()

  override fun getArgumentResult(changeInfo: SwiftChangeInfo, index: Int): ArgumentResult? {
    val parameter = changeInfo.methodInfo.parameters[index] as SwiftChangeParameterInfo
    // A new parameter has no old argument: if optional it is reported as a valid skip so the call
    // may omit it, otherwise null is returned.
    if (parameter.isNew) {
      return if (parameter.isOptional) ArgumentResult.Skipped.valid else null
    }
    // A kept parameter reuses whatever argument was mapped to its old position.
    return callArgumentMap?.getMapping(parameter.oldIndex)
  }

  override fun getParameterName(changeInfo: SwiftChangeInfo, index: Int): String? {
    val parameterInfo = changeInfo.methodInfo.parameters[index] as SwiftChangeParameterInfo
    // For a subscript parameter whose internal name is empty the label is an empty string; every
    // other case uses the parameter's name.
    return if (changeInfo.callable.declarationKind == SwiftDeclarationKind.subscript && parameterInfo.internalName.isEmpty()) "" else parameterInfo.name
  }

  override fun getParameterDefaultValue(changeInfo: SwiftChangeInfo, index: Int): String {
    val parameterInfo = changeInfo.methodInfo.parameters[index] as SwiftChangeParameterInfo
    // Without a default, placeholder template text is built from the parameter's type.
    return if (parameterInfo.default.isNotEmpty()) parameterInfo.default else SwiftNameUtil.createTemplateText(parameterInfo.type)
  }

  override fun getName(changeInfo: SwiftChangeInfo) = changeInfo.newName

  override fun canRename(changeInfo: SwiftChangeInfo): Boolean {
    val declarationKind = changeInfo.callable.declarationKind
    // Subscripts and initializers cannot be renamed, and shouldPreserveReference follows this
    // answer.
    return declarationKind != SwiftDeclarationKind.subscript && declarationKind != SwiftDeclarationKind.initializer
  }

  override fun getNewCallReference(changeInfo: SwiftChangeInfo, oldRef: SwiftReferenceExpression?) = changeInfo.newName

  override fun isSubscript(changeInfo: SwiftChangeInfo) = changeInfo.callable.declarationKind == SwiftDeclarationKind.subscript

  override fun shouldPreserveReference(changeInfo: SwiftChangeInfo) = canRename(changeInfo)

  override fun isThrows(changeInfo: SwiftChangeInfo) =
    when (changeInfo.methodInfo.throwKind) {
      SwiftCallableSymbol.ThrowKind.THROWS -> true
      // A rethrows callee only counts as throwing here when one of the passed arguments is a
      // throwing function.
      SwiftCallableSymbol.ThrowKind.RETHROWS -> hasThrowingFunctionParameters
      SwiftCallableSymbol.ThrowKind.NONE -> false
    }

  override fun isThrowKindChanged(changeInfo: SwiftChangeInfo) = changeInfo.isThrowKindChanged
}
