/*
 * Adapts one call site of a Swift callable to the change-signature refactoring. On construction it
 * resolves the call once, maps its current arguments onto the old parameters, and notes whether
 * any argument is a throwing function. The overrides then answer questions from a SwiftChangeInfo:
 * whether to rebuild the call, which argument or default text fills each new parameter slot, what
 * name to write, and whether the call is async or throwing. Subscripts and initializers are never
 * renamed, and they also do not preserve their reference.
 */
package com.jetbrains.swift.refactoring.changeSignature.usages

import com.intellij.refactoring.changeSignature.ChangeInfo
import com.jetbrains.swift.codeinsight.resolve.mapping.ArgumentResult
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
import com.jetbrains.swift.refactoring.changeSignature.SwiftObjcChangeSignatureUtils
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftThrowKind

class SwiftMethodUsage(ref: SwiftReferenceElement<*>, symbol: SwiftCallableSymbol) : SwiftCallableReferenceUsage<SwiftChangeInfo>(ref) {

  /**
   * Null when the usage yields no Swift call. The map is built once from the pre-change call, so
   * later lookups are keyed by old parameter indexes.
   */
  private val callArgumentMap = SwiftObjcChangeSignatureUtils.getSwiftCallFromUsage(ref)?.let {
    val context = SwiftContext.of(ref)
    val helper = SwiftSubstitutorInferenceHelper(context, SwiftCovariance.covariant)
    val tupleArguments = it.getArgumentType(-1, false)

    // Matches the call's argument tuple against the callable's declared parameter tuple, starting
    // from an empty substitutor so generics are inferred for this call alone.
    symbol.swiftDeclaredType.domain.mapTupleArguments(
      tupleArguments, context, helper,
      SwiftSubstitutorBuilderImpl(SwiftSubstitutor.EMPTY, ref.project), false
    )
  }

  // A rethrowing callee only throws when one of the passed arguments is a throwing function
  private val hasThrowingFunctionParameters = SwiftObjcChangeSignatureUtils.getSwiftCallFromUsage(ref)?.run {
    // Only argument types are inspected: an argument counts when its type is a function type
    // marked throws.
    getArgumentType(-1, true).items.any { it.swiftType.asFunctionType()?.isThrows == true }
  } ?: false

  override fun takeIfAccepts(changeInfo: ChangeInfo): SwiftChangeInfo? {
    return changeInfo as? SwiftChangeInfo
  }

  override fun shouldCreateNewCall(changeInfo: SwiftChangeInfo): Boolean {
    return changeInfo.isParameterSetOrOrderChanged
  }

  override fun hasParameters(changeInfo: SwiftChangeInfo): Boolean {
    return changeInfo.newParameters.isNotEmpty()
  }

  /**
   * The index is into the new parameter list. A brand-new optional parameter is reported as
   * skipped, and a brand-new required one returns null. An existing parameter returns the argument
   * passed for its old index, which is null if the call could not be mapped.
   */
  override fun getArgumentResult(changeInfo: SwiftChangeInfo, index: Int): ArgumentResult? {
    val param = changeInfo.methodInfo.parameters[index]
    if (param.isNew) {
      return if (param.isOptional) ArgumentResult.Skipped(true) else null
    }
    return callArgumentMap?.getMapping(param.oldIndex)
  }

  override fun getParameterName(changeInfo: SwiftChangeInfo, index: Int): String {
    return changeInfo.methodInfo.parameters[index].name
  }

  /**
   * An explicit default wins. With an empty default, template text is built from the parameter's
   * type, so a new Int parameter with no default gets a template for Int.
   */
  override fun getParameterDefaultValue(changeInfo: SwiftChangeInfo, index: Int): String {
    val param = changeInfo.methodInfo.parameters[index]

    if (param.default.length > 0) {
      return param.default;
    }

    return SwiftNameUtil.createTemplateText(param.type, project)
  }

  override fun getName(changeInfo: SwiftChangeInfo): String {
    return changeInfo.newName
  }

  override fun canRename(changeInfo: SwiftChangeInfo): Boolean {
    // Only subscripts and initializers are excluded from renaming; every other declaration kind
    // can be renamed.
    return changeInfo.callable.declarationKind.let { it != SwiftDeclarationKind.subscript && it != SwiftDeclarationKind.initializer }
  }

  override fun getNewCallReference(changeInfo: SwiftChangeInfo, oldRef: SwiftReferenceExpression?): String {
    return changeInfo.newName
  }

  override fun isSubscript(changeInfo: SwiftChangeInfo): Boolean {
    return changeInfo.callable.declarationKind == SwiftDeclarationKind.subscript
  }

  /**
   * Follows the same rule as canRename.
   */
  override fun shouldPreserveReference(changeInfo: SwiftChangeInfo): Boolean {
    return canRename(changeInfo)
  }

  override fun isAsync(changeInfo: SwiftChangeInfo): Boolean {
    return changeInfo.methodInfo.asyncThrowsKind.isAsync
  }

  override fun isAsyncKindChanged(changeInfo: SwiftChangeInfo): Boolean {
    return changeInfo.isAsyncChanged
  }

  /**
   * For rethrows, the result depends on this call's own arguments, captured when the usage was
   * built, and not on the new signature.
   */
  override fun isThrows(changeInfo: SwiftChangeInfo): Boolean {
    return changeInfo.methodInfo.asyncThrowsKind.throwKind.let {
      when (it) {
        SwiftThrowKind.THROWS -> true
        SwiftThrowKind.RETHROWS -> hasThrowingFunctionParameters
        SwiftThrowKind.NONE -> false
      }
    }
  }

  override fun isThrowKindChanged(changeInfo: SwiftChangeInfo): Boolean {
    return changeInfo.isThrowKindChanged
  }
}
