/*
 * Decides whether an Objective-C method whose trailing parameter is an NSError out-pointer can be
 * imported into Swift as a throwing function, and records how. buildErrorImportInfo scans the
 * parameters from last to first, skipping block parameters, and works on the first error
 * out-parameter it meets. It classifies the error convention from the swift_error attribute or
 * from the return type and its nullability. It may also rewrite the caller's method name and
 * parameter-name list in place, after constructAdjustedSignature and checkForCollision confirm
 * that the shortened selector does not clash with another method in the class hierarchy. The
 * resulting instance then tells callers how the Swift result type changes for the chosen
 * convention.
 */
package com.jetbrains.swift.symbols.swiftoc.naming

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.cidr.lang.symbols.OCResolveContext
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

/**
 * index is the position of the error parameter. As built by buildErrorImportInfo, exactly one of
 * removeParam and replaceParamWithVoid is true, since the second is the negation of the first.
 */
class SwiftObjcErrorImportInfo(
  errorKind: ForeignErrorConventionKind,
  val index: Int,
  val removeParam: Boolean,
  val replaceParamWithVoid: Boolean
) {
  companion object {
    private const val ErrorSuffix = "AndReturnError"
    private const val AltErrorSuffix = "WithError"

    /**
     * methodName and paramNames are in/out and may be rewritten. Returns null when the name counts
     * do not fit, when a non-block parameter precedes any error parameter in the backward scan,
     * when no convention applies, or when a required rename collides.
     */
    fun buildErrorImportInfo(method: OCMethodSymbol, methodName: Ref<String>, paramNames: MutableList<Ref<String>>, isInitializer: Boolean,
                             hasCustomName: Boolean, context: OCResolveContext): SwiftObjcErrorImportInfo? {
      val params = method.parameterSymbols

      // A custom Swift name may already leave out the error parameter, so it has one name fewer,
      // e.g. 2 names for 3 parameters; any other count mismatch rejects the method.
      val expectsToRemoveError = hasCustomName && paramNames.size + 1 == params.size
      if (!expectsToRemoveError && paramNames.size != params.size) {
        return null
      }

      // Only block parameters may follow the error parameter; any other non-error parameter ends
      // the search at the else branch.
      for (i in params.size - 1 downTo 0) {
        val param = params[i] as OCDeclaratorSymbol? ?: break

        if (param.type is OCBlockPointerType) continue
        if (isErrorOutParameter(param)) {

          val errorKind = classifyMethodErrorHandling(method, getResultOptionality(method, context.project), context) ?: return null
          // Names are only rewritten when they were derived automatically, and an initializer
          // keeps its first parameter's name.
          var adjustName = !hasCustomName

          if (isInitializer && i == 0) adjustName = false
          val baseName = methodName.get()
          var newBaseName: String? = null

          // Only an unnamed first parameter lets the base name change, e.g. "fetchAndReturnError"
          // becomes "fetch" and "loadWithError" becomes "load".
          if (adjustName && i == 0 && StringUtil.isEmpty(paramNames[0].get())) {
            newBaseName = when {
              baseName!!.endsWith(ErrorSuffix)    -> baseName.removeSuffix(ErrorSuffix)
              baseName.endsWith(AltErrorSuffix)   -> baseName.removeSuffix(AltErrorSuffix)
              else                                -> null
            }

            if (newBaseName != null) {
              // If stripping leaves an empty or invalid identifier, the original name and the
              // parameter are both kept.
              if (newBaseName.isEmpty() || !SwiftNameUtil.isValidName(newBaseName)) {
                newBaseName = null
                adjustName = false
              }
            }
          }

          // The collision check runs on the selector as it would look after the change, so that
          // the importer never yields two methods with the same Swift selector.
          if (adjustName && checkForCollision(method, i, newBaseName, context)) {
            if (i == 0 && newBaseName == null) {
              //We must adjust the name, so if we can't, bail.
              return null
            }
            else if (i == 0 && newBaseName != null){
              //If this is the first argument, then we can omit the name of the method.
              newBaseName = null
            }
            else {
              // For a later parameter, the name is kept and the result reports
              // replaceParamWithVoid instead.
              adjustName = false
              newBaseName = null
            }
          }

          if (newBaseName != null) methodName.set(newBaseName)
          // This is safe at i, because adjustName implies no custom name, so paramNames has one
          // entry per parameter.
          if (adjustName) paramNames.removeAt(i)

          return SwiftObjcErrorImportInfo(errorKind,
                                          i,
                                          adjustName || expectsToRemoveError,
                                          !adjustName && !expectsToRemoveError)

        }
        else {
          break
        }
      }

      return null
    }

    /**
     * Climbs from the declaring class through each resolved superclass and searches all categories
     * for another method named exactly like the adjusted selector. It returns true if any class
     * has one.
     */
    private fun checkForCollision(method: OCMethodSymbol,
                                  index: Int,
                                  newBaseName: String?,
                                  context: OCResolveContext): Boolean {
      val adjustedSignature = constructAdjustedSignature(method, index, newBaseName)

      var currentClass: OCClassSymbol? = method.parent
      var hasCollision = false
      while (currentClass != null) {
        currentClass.processMembersInAllCategories(adjustedSignature, OCMethodSymbol::class.java, { m ->
          if (m != method && adjustedSignature == m.name) {
            //Yes, it's a name collision.
            hasCollision = true
            return@processMembersInAllCategories false
          }
          return@processMembersInAllCategories true
        }, context.project)

        val superType = currentClass.superType.resolve(context)
        currentClass = if (superType is OCObjectType) superType.getInterface() as OCClassSymbol? else null
      }

      return hasCollision
    }

    /**
     * Rebuilds the selector with the piece at index dropped, or replaced when index is 0. For
     * example, "doThing:error:" at index 1 gives "doThing:". For "fetchAndReturnError:" at index
     * 0, newName "fetch" gives "fetch", and with a null newName it gives "fetchAndReturnError".
     */
    private fun constructAdjustedSignature(method: OCMethodSymbol,
                                           index: Int,
                                           newName: String?): String {
      val sb = StringBuilder()

      val selectors = method.selectors
      selectors.forEachIndexed { i, s ->
        if (i == index) {
          if (index == 0 && newName != null) {
            sb.append(newName)

            if (selectors.size > 1) {
              sb.append(':')
            }
          }
          else if (index == 0 && newName == null) {
            var selectorName = s.selectorName ?: ""
            if (selectors.size == 1) {
              selectorName = selectorName.removeSuffix(":")
            }

            sb.append(selectorName)
          }

        }
        else {
          sb.append(s.selectorName)
        }
      }

      return sb.toString()
    }

    /**
     * An explicit swift_error value overrides the default, and "none" disables throwing import.
     * Otherwise a BOOL result means ZeroResult, an optional or implicitly unwrapped pointer result
     * means NilResult, and anything else gives null.
     */
    private fun classifyMethodErrorHandling(method: OCMethodSymbol, optionalTypeKind: OptionalTypeKind, context: OCResolveContext): ForeignErrorConventionKind? {
      val returnType = method.getReturnType(context.project)

      val attributeParameters = method.getAttributeParameters("swift_error")
      if (attributeParameters != null) {
        when (attributeParameters) {
          "none" -> return null
          "nonzero_result" -> return if (isInt(returnType, context)) ForeignErrorConventionKind.NonZeroResult else null
          "zero_result" -> return when {
            isBool(returnType, context) -> ForeignErrorConventionKind.ZeroResult
            isInt(returnType, context) -> ForeignErrorConventionKind.ZeroPreservedResult
            else                       -> null
          }
          "nonnull_error" -> return ForeignErrorConventionKind.NonNilError
          "null_result" -> return if (optionalTypeKind != OptionalTypeKind.None && returnType is OCPointerType) ForeignErrorConventionKind.NilResult else null
          // unknown values fall back to the default classification below
          else -> {}
        }
      }

      return when {
        isBool(returnType, context)                                               -> ForeignErrorConventionKind.ZeroResult
        optionalTypeKind != OptionalTypeKind.None && returnType is OCPointerType -> ForeignErrorConventionKind.NilResult
        else                                                                  -> null
      }

    }

    /**
     * Accepts the platform bool check or a type literally named BOOL; isInt also counts every bool
     * as an integer.
     */
    private fun isBool(type: OCType, context: OCResolveContext) = OCIntType.isBool(type, context) || type.name == "BOOL"

    private fun isInt(type: OCType, context: OCResolveContext): Boolean =
      type.resolve(context) is OCIntType || type.name == "NSInteger" || type.name == "NSUInteger" || isBool(type, context)

    /**
     * Matches a pointer to a pointer whose pointee is named NSError. Strong or weak ownership
     * rejects it, while none, autoreleasing or a missing or unknown value accepts it.
     */
    private fun isErrorOutParameter(parameter: OCDeclaratorSymbol): Boolean {
      val type = parameter.type
      if (type is OCPointerType) {
        val refType = type.refType
        if (refType is OCPointerType) {
          val iface = refType.refType
          if (iface.name == "NSError") {
            when (parameter.getAttributeParameters("objc_ownership")) {
              "strong" -> return false
              "none" -> return true
              "weak" -> return false
              "autoreleasing" -> return true
              else -> return true
            }
          }
        }
      }
      return false
    }

    /**
     * Explicit nullability wins; with none given, returns_nonnull makes the result non-optional
     * and otherwise it is implicitly unwrapped.
     */
    private fun getResultOptionality(method: OCMethodSymbol, project: Project): OptionalTypeKind {
      val nullability = method.getReturnType(project).nullability
      if (nullability != null) {
        return when (nullability) {
          OCNullability.NONNULL          -> OptionalTypeKind.None
          OCNullability.NULLABLE         -> OptionalTypeKind.Optional
          OCNullability.NULLABLE_RESULT  -> OptionalTypeKind.Optional
          OCNullability.UNSPECIFIED      -> OptionalTypeKind.ImplicitlyUnwrappedOptional
        }
      }
      if (method.hasAttribute("returns_nonnull"))
        return OptionalTypeKind.None
      return OptionalTypeKind.ImplicitlyUnwrappedOptional
    }
  }

  /**
   * The ZeroResult and NonZeroResult kinds become void, because the value only signals failure.
   * NilResult unwraps one pointer level, so a pointer to NSString becomes NSString, and a
   * non-pointer stays as it is.
   */
  fun adjustResultTypeForThrowingFunction(type: OCType): OCType = when (errorKind) {
    ForeignErrorConventionKind.ZeroPreservedResult, ForeignErrorConventionKind.NonNilError -> type
    ForeignErrorConventionKind.ZeroResult, ForeignErrorConventionKind.NonZeroResult -> OCVoidType.instance()
    ForeignErrorConventionKind.NilResult -> (type as? OCPointerType)?.refType ?: type
  }

  /**
   * True exactly for the two kinds that adjustResultTypeForThrowingFunction turns into void.
   */
  fun isResultTypeErasedToZero(): Boolean = errorKind == ForeignErrorConventionKind.ZeroResult || errorKind == ForeignErrorConventionKind.NonZeroResult

  private val errorKind: ForeignErrorConventionKind = errorKind
}
