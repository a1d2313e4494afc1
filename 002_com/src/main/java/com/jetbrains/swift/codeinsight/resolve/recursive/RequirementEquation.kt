/*
 * Turns a generic requirement into a type equation. The target type becomes the declaration and
 * the expected type becomes the actual type, both substituted at construction. applySubstitutor
 * substitutes both sides again and returns a ConcreteTypeEquation with the same kind and context.
 * Context stays null here, because its private setter is never called.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive

import com.intellij.psi.PsiElement
import com.intellij.util.containers.MultiMap
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftRequirementInfo

class RequirementEquation(requirement: SwiftRequirementInfo, substitutor: SwiftSubstitutor) : TypeEquation {
  override val declaration: SwiftType
  override val actualType: SwiftType
  override var context: PsiElement? = null
    private set
  /**
   * Conformance becomes conforms; every other requirement kind is treated as equality.
   */
  override val kind: Relation = if (requirement.kind == SwiftRequirementInfo.Kind.conformance) Relation.conforms else Relation.equal

  private val requirement: SwiftRequirementInfo

  init {
    this.requirement = requirement
    this.actualType = substitutor.substitute(requirement.expectedType)
    this.declaration = substitutor.substitute(requirement.targetType)
  }


  /**
   * partialSubstitutions is not used; only the given substitutor is applied.
   */
  override fun applySubstitutor(substitutor: SwiftSubstitutor, partialSubstitutions: MultiMap<GenericVariable, Substitution>): Equation {
    val newDeclaration = substitutor.substitute(declaration)
    val newActualType = substitutor.substitute(actualType)
    return ConcreteTypeEquation(newDeclaration, newActualType, kind, context)
  }

  override fun toString(): String {
    return "requirementEquation($requirement)"
  }
}
