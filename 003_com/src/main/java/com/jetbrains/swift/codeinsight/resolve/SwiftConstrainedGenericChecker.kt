/*
 * Decides whether generic requirements hold under a substitutor. Each requirement's target and
 * expected types are substituted, then conformance requirements pass when the expected type is
 * assignable from the target, and same-type requirements pass when the two types are equal in the
 * context.
 */
package com.jetbrains.swift.codeinsight.resolve

import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftGenericSymbol
import com.jetbrains.swift.symbols.SwiftRequirementInfo

class SwiftConstrainedGenericChecker(private val substitutor: SwiftSubstitutor,
                                     private val inferrer: SwiftConstrainedGenericInferrer?,
                                     private val context: SwiftContext) {

  /**
   * An empty list passes, because allMatch over no elements is true.
   */
  fun check(requirements: List<SwiftRequirementInfo>): Boolean =
    requirements.stream().allMatch { check(it) }

  fun check(requirement: SwiftRequirementInfo): Boolean {
    val targetType = substitutor.substitute(requirement.targetType as SwiftType)
    when {
      // Without an inferrer, a target that still resolves to a generic symbol after substitution
      // counts as met; a same-type expected type is treated the same way below.
      inferrer == null && SwiftTypeUtil.resolveClassTypeSymbol(targetType) is SwiftGenericSymbol -> return true
    }
    val expectedType = substitutor.substitute(requirement.expectedType)
    return when (requirement.kind) {
      SwiftRequirementInfo.Kind.conformance -> expectedType.isAssignableFrom(targetType, context)
      SwiftRequirementInfo.Kind.sameType -> {
        when {
          inferrer == null && SwiftTypeUtil.resolveClassTypeSymbol(expectedType) is SwiftGenericSymbol -> return true
        }
        targetType.equalsInContext(expectedType, context)
      }
    }
  }

}
