package com.jetbrains.swift.symbols.swiftoc.naming

import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.Version
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiFile
import com.intellij.util.Processor
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol
import com.jetbrains.cidr.lang.types.OCBlockPointerType
import com.jetbrains.cidr.lang.types.OCIntType
import com.jetbrains.cidr.lang.types.OCNullability
import com.jetbrains.cidr.lang.types.OCObjectType
import com.jetbrains.cidr.lang.types.OCPointerType
import com.jetbrains.cidr.lang.types.OCType
import com.jetbrains.cidr.lang.types.OCVoidType
import com.jetbrains.swift.psi.SwiftNameUtil

class SwiftObjcErrorImportInfo(
  /// The kind of foreign error convention employed.
  val errorKind: ForeignErrorConventionKind,

  /// The zero-based index of the parameter that gets replaced with the error
  /// parameter.
  val index: Int,

  /// Drop the parameter rather than turning it into a void parameter.
  val removeParam: Boolean,

  /// Replace the parameter type with Void (when \c removeParam is false).
  val replaceParamWithVoid: Boolean,
) {
  /// Transform the type of a throwing function based on the foreign error
  /// convention.
  fun adjustResultTypeForThrowingFunction(type: OCType): OCType {
    // BOOL and nonzero-int conventions carry only success or failure in the result, so the Swift
    // result becomes Void. A nil result is unwrapped one pointer level, and the remaining
    // conventions keep the type as is.
    return when (errorKind) {
      ForeignErrorConventionKind.ZeroResult, ForeignErrorConventionKind.NonZeroResult -> {
        OCVoidType.instance()
      }
      ForeignErrorConventionKind.NilResult -> {
        (type as? OCPointerType)?.refType ?: type
      }
      ForeignErrorConventionKind.ZeroPreservedResult,
      ForeignErrorConventionKind.NonNilError -> {
        type
      }
    }
  }

  companion object {
    private const val ErrorSuffix = "AndReturnError"
    private const val AltErrorSuffix = "WithError"

    /**
     * Build information about the error imported from Objective-C.
     * May adjust method name
     */
    fun buildErrorImportInfo(
      method: OCMethodSymbol,
      methodName: Ref<String>,
      paramNames: List<Ref<String>>,
      context: PsiFile,
      swiftVersion: Version
    ): SwiftObjcErrorImportInfo? {
      val params = method.parameterSymbols

      // With a custom swift_name attribute, the Swift name may already
      // leave out the error parameter.
      val hasCustomName = method.hasAttribute("swift_name")
      // True when a custom swift_name has exactly one fewer argument name than the method has
      // parameters. This is taken to mean the error parameter is already left out.
      val expectsToRemoveError = hasCustomName && (paramNames.size + 1 == params.size)

      if (!expectsToRemoveError && paramNames.size != params.size) {
        // malformed method
        return null
      }

      // The error parameter is usually the last one, but it may be followed
      // by block parameters (e.g. completion handlers), which are skipped.
      for (index in params.indices.reversed()) {
        // A parameter that is not a declarator ends the scan, and the method then gets no error
        // info.
        val param = params[index] as? OCDeclaratorSymbol ?: break
        if (param.type is OCBlockPointerType) {
          // skip trailing block parameters
          continue
        }
        // Only the last non-block parameter is checked. If it is not an NSError out-parameter, the
        // method is not imported as throwing.
        if (!isErrorOutParameter(param)) {
          return null
        }
        val kind = classifyMethodErrorHandling(method, getResultOptionality(method), context) ?: return null
        var canRename = !hasCustomName

        // If renaming doesn't make sense, don't do it.
        if (method.isConstructorMethod && index == 0) {
          canRename = false
        }

        val baseName = methodName.get()

        var newBaseName: String? = null
        // The base name is only stripped when the error parameter is the first selector piece and
        // its Swift argument name is empty. For example, "fetchAndReturnError" becomes "fetch".
        if (canRename && index == 0 && StringUtil.isEmpty(paramNames[0].get())) {
          if (baseName.endsWith(ErrorSuffix)) {
            newBaseName = baseName.removeSuffix(ErrorSuffix)
          } else if (baseName.endsWith(AltErrorSuffix)) {
            newBaseName = baseName.removeSuffix(AltErrorSuffix)
          }

          // A bare "AndReturnError" would strip to an empty name. An empty or invalid result
          // disables renaming entirely, including dropping the parameter.
          if (newBaseName != null && (newBaseName.isEmpty() || !SwiftNameUtil.isValidName(newBaseName, swiftVersion))) {
            newBaseName = null
            canRename = false
          }
        }

        // Dropping the error parameter must not produce a selector already used elsewhere in the
        // class hierarchy.
        if (canRename && checkForCollision(method, index, newBaseName, context)) {
          // With no rename available for the first piece, dropping it leaves nothing distinct, so
          // the method is not imported as throwing.
          if (index == 0 && newBaseName == null) {
            // The collision can't be avoided, so don't import as throwing.
            return null
          } else if (index == 0 && newBaseName != null) {
            // Otherwise, keep the '...AndReturnError' suffix in the base name.
            newBaseName = null
          } else {
            canRename = false
            newBaseName = null
          }
        }
        if (newBaseName != null) {
          methodName.set(newBaseName)
        }
        // The parameter is dropped only when renaming stayed allowed. It is replaced with Void
        // only when it is neither dropped nor already missing from a custom Swift name.
        return SwiftObjcErrorImportInfo(kind, index,
                                    /*removeParam=*/canRename,
                                    /*replaceParamWithVoid=*/!canRename && !expectsToRemoveError)

      }
      return null
    }

    private fun checkForCollision(method: OCMethodSymbol, index: Int, newBaseName: String?, context: PsiFile): Boolean {
      val adjustedSignature = constructAdjustedSignature(method, index, newBaseName)
      // Look through the class hierarchy, including categories, for another
      // method with the adjusted signature.
      var hasCollision = false
      var parent = method.parent as OCClassSymbol?
      while (parent != null) {
        parent.processMembersInAllCategories(adjustedSignature, OCMethodSymbol::class.java, Processor {
          // The method always matches its own unadjusted name lookup, so it is excluded from the
          // comparison.
          if (it != method && adjustedSignature == it.name) {
            hasCollision = true
            return@Processor false
          }
          true
        })
        // The walk stops once a superclass does not resolve to an object type with an interface.
        parent = (parent.superType.resolve(context) as? OCObjectType)?.getInterface() as OCClassSymbol?
      }
      return hasCollision
    }

    /**
     * Builds the selector as it would look without the error piece. For example,
     * "fooAndReturnError:bar:" with new name "foo" gives "foo:bar:", and "load:error:" with index
     * 1 gives "load:".
     */
    private fun constructAdjustedSignature(method: OCMethodSymbol, index: Int, newName: String?): String {
      val builder = StringBuilder()
      val selectors = method.selectors
      for ((idx, selector) in selectors.withIndex()) {
        // A matched piece at a non-zero index appends nothing, so that piece is removed.
        if (idx == index) {
          if (index == 0 && newName != null) {
            builder.append(newName)
            if (selectors.size > 1) {
              builder.append(':')
            }
          } else if (index == 0 && newName == null) {
            var selector = selector.selectorName ?: ""
            if (selectors.size == 1) {
              // Drop the colon if this is a simple selector and
              // we're not renaming it.
              selector = selector.removeSuffix(":")
            }
            builder.append(selector)
          }
        } else {
          builder.append(selector.selectorName)
        }
      }
      return builder.toString()
    }

    private fun classifyMethodErrorHandling(
      method: OCMethodSymbol,
      optionalTypeKind: OptionalTypeKind,
      context: PsiFile
    ): ForeignErrorConventionKind? {
      val returnType: OCType = method.returnType
      val errorAttribute = method.getAttributeParameters("swift_error")

      when (errorAttribute) {
        "none" -> return null

        "nonnull_error" -> return ForeignErrorConventionKind.NonNilError

        "null_result" -> {
          // Only applies to pointer results.
          if (optionalTypeKind == OptionalTypeKind.None || returnType !is OCPointerType) {
            return null
          }
          return ForeignErrorConventionKind.NilResult
        }
        "nonzero_result" -> {
          return if (isInt(returnType, context)) {
            ForeignErrorConventionKind.NonZeroResult
          } else null
        }
        "zero_result" -> {
          // BOOL must be tested before int, because isInt also accepts BOOL.
          if (isBool(returnType, context)) {
            return ForeignErrorConventionKind.ZeroResult
          }
          if (isInt(returnType, context)) {
            return ForeignErrorConventionKind.ZeroPreservedResult
          }
          return null
        }
      }

      // Otherwise, use the default zero/nil conventions.
      if (isBool(returnType, context)) {
        return ForeignErrorConventionKind.ZeroResult
      }

      // Without an explicit attribute, a non-BOOL result must be a pointer that may be nil, or the
      // method does not throw.
      if (optionalTypeKind == OptionalTypeKind.None || returnType !is OCPointerType) {
        return null
      }

      return ForeignErrorConventionKind.NilResult
    }

    /// Whether the given type is the BOOL type.
    private fun isBool(type: OCType, context: PsiFile): Boolean {
      // Falls back to the spelled name when the type does not resolve to the BOOL integer type.
      return OCIntType.isBool(type, context) || type.name == "BOOL"
    }

    private fun isInt(type: OCType, context: PsiFile): Boolean {
      return type.resolve(context) is OCIntType || type.name == "NSInteger" || type.name == "NSUInteger" || isBool(type,
                                                                                                                   context)
    }

    /// Whether the given parameter is an error parameter type.
    private fun isErrorOutParameter(parameter: OCDeclaratorSymbol): Boolean {
      // Must be indirect
      val type = parameter.type as? OCPointerType ?: return false

      // Must have a pointer to an object underneath.
      val ref = type.refType
      if (ref !is OCPointerType) {
        return false
      }

      // That object needs to be named NSError.
      if (ref.refType.name != "NSError") {
        return false
      }

      // A parameter without an ownership attribute counts as an error out-parameter.
      val objcOwnership = parameter.getAttributeParameters("objc_ownership") ?: return true

      // Otherwise, strong and weak ownership rule it out.
      return when (objcOwnership) {
        "autoreleasing" -> {
          true
        }
        "strong", "weak" -> {
          false
        }
        "none" -> {
          true
        }
        else -> {
          true
        }
      }
    }

    /// Get the optionality of the result type of the given method.
    private fun getResultOptionality(method: OCMethodSymbol): OptionalTypeKind {
      val returnType = method.returnType
      when (returnType.nullability) {
        OCNullability.NONNULL -> return OptionalTypeKind.None
        OCNullability.NULLABLE -> return OptionalTypeKind.Optional
        OCNullability.UNSPECIFIED -> {
          // fallthrough
        }
        // Unspecified or missing nullability falls through to the returns_nonnull check.
        null -> {
          // fallthrough
        }
      }

      // If we see returns_nonnull on the method, treat it as non-optional.
      if (method.hasAttribute("returns_nonnull")) {
        return OptionalTypeKind.None
      }

      // Otherwise, treat imported-as-unwrapped optionals as IUO.
      return OptionalTypeKind.ImplicitlyUnwrappedOptional
    }
  }
}
