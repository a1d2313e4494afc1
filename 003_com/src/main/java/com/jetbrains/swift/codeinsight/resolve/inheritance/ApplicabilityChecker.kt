/*
 * Decides whether an implementing function type may stand in for a base function type, with one
 * object per matching rule. Equal compares after dropping async and throws, ProtocolExtension
 * matches through substitution without inferring, ClassToClass checks parameters contravariantly
 * and results covariantly, and False rejects everything. checkCovariant calls back into the
 * current object's checkType for nested function types.
 */
package com.jetbrains.swift.codeinsight.resolve.inheritance

import com.intellij.openapi.util.Conditions
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.impl.types.resolveClassTypeSymbol
import com.jetbrains.swift.psi.impl.types.substitution.SwiftCovariance
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorInferenceHelper
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftOptionalType
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftAsyncThrowsKind

sealed class ApplicabilityChecker {

  abstract fun checkType(base: SwiftFunctionType, impl: SwiftFunctionType, context: SwiftPlace): Boolean

  /**
   * Returns base itself when it is neither async nor throws; otherwise rebuilds it with the same
   * domain, image and attributes but with no async/throws kind.
   */
  protected fun stripAsyncThrows(base: SwiftFunctionType): SwiftFunctionType {
    return if (!base.isAsync && !base.isThrows) base
    else SwiftTypeFactory.getInstance().createFunctionType(base.domain, base.image, SwiftAsyncThrowsKind.NONE, base.attributes)
  }

  /**
   * left is the expected type and right the candidate; true when right may be used where left is
   * expected.
   */
  protected fun checkCovariant(left: SwiftType, right: SwiftType, context: SwiftPlace): Boolean {
    var rightType = right
    var leftType = left
    //Optionals are unwrapped; a non-optional right side never matches an optional function type
    var covariantCheckNeeded = true
    if (leftType is SwiftOptionalType) {
      leftType = leftType.component.resolveType()
      if (rightType is SwiftOptionalType) {
        rightType = rightType.component.resolveType()
      } else {
        covariantCheckNeeded = false
      }
    }

    // Nested function types must agree on escaping and are compared by this same checker's
    // checkType.
    if (leftType is SwiftFunctionType && rightType is SwiftFunctionType) {
      return covariantCheckNeeded &&
             leftType.attributes.hasAttribute("escaping") == rightType.attributes.hasAttribute("escaping") &&
             checkType(leftType, rightType, context)
    }

    // Other types pass through class assignability first, then through equality in context.
    return checkClassesAndRightExtendsLeft(leftType, rightType, context) ||
           leftType.equalsInContext(rightType, context)
  }

  /**
   * Both sides must resolve to classDeclaration symbols; a null symbol on either side gives false.
   */
  private fun checkClassesAndRightExtendsLeft(left: SwiftType, right: SwiftType, context: SwiftPlace): Boolean {
    val leftTypeSymbol = left.resolveClassTypeSymbol()
    val rightTypeSymbol = right.resolveClassTypeSymbol()
    return leftTypeSymbol?.declarationKind == SwiftDeclarationKind.classDeclaration &&
           rightTypeSymbol?.declarationKind == SwiftDeclarationKind.classDeclaration &&
           left.isAssignableFrom(right, context)
  }

  object False : ApplicabilityChecker() {
    override fun checkType(base: SwiftFunctionType, impl: SwiftFunctionType, context: SwiftPlace): Boolean {
      return false
    }
  }

  object Equal : ApplicabilityChecker() {
    override fun checkType(base: SwiftFunctionType, impl: SwiftFunctionType, context: SwiftPlace): Boolean {
      // Effects are stripped from both sides, so an async throwing function can equal a plain one
      // with the same signature.
      return stripAsyncThrows(base).equalsInContext(stripAsyncThrows(impl), context)
    }
  }

  object ProtocolExtension : ApplicabilityChecker() {
    override fun checkType(base: SwiftFunctionType, impl: SwiftFunctionType, context: SwiftPlace): Boolean {
      // Invariant matching with an empty substitutor, so no generic bindings are inferred during
      // the comparison.
      val helper = SwiftSubstitutorInferenceHelper(context, SwiftCovariance.invariant, false, Conditions.alwaysTrue())
      return helper.checkWithoutInferring(stripAsyncThrows(base), stripAsyncThrows(impl), SwiftSubstitutor.EMPTY)
    }
  }

  object ClassToClass : ApplicabilityChecker() {
    override fun checkType(base: SwiftFunctionType, impl: SwiftFunctionType, context: SwiftPlace): Boolean {

      //Class conforms to the class but async/non-async are not equal.
      if (base.isAsync != impl.isAsync)
        return false

      val baseDomain = base.domain.items
      val implDomain = impl.domain.items

      // zip would silently drop extra parameters, so differing counts fail here first.
      if (baseDomain.size != implDomain.size)
        return false

      baseDomain.zip(implDomain).forEach {
        // Each domain item must be a ParameterItem, or this cast throws.
        val baseItem = it.first as SwiftFunctionDomainType.ParameterItem
        val implItem = it.second as SwiftFunctionDomainType.ParameterItem
        val baseType = baseItem.swiftType
        val implType = implItem.swiftType

        // Arguments are swapped to make parameters contravariant: if base takes Dog and impl takes
        // Animal, checkCovariant(Animal, Dog) passes when Dog is a subclass of Animal.
        if (!checkCovariant(implType, baseType, context))
          return false
      }

      val baseImage = base.image
      val implImage = impl.image

      // Results stay covariant, so impl may return a subclass of base's result.
      return checkCovariant(baseImage, implImage, context)
    }
  }


}
