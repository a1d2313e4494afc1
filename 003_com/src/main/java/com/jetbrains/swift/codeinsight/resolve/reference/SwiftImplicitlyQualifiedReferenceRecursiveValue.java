/*
 * Turns the type of an implicit member expression (leading dot) into a single synthetic generic
 * variable for the recursive type solver. One equation always ties that variable to the
 * reference's expected type. A second equation, added only when the reference is not the base of a
 * nested call, resolves the member against that variable. After solving, the result is the
 * variable's substituted type.
 */
package com.jetbrains.swift.codeinsight.resolve.reference;

import com.jetbrains.swift.codeinsight.resolve.recursive.Equation;
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericValue;
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericVariable;
import com.jetbrains.swift.codeinsight.resolve.recursive.SwiftExpectedTypeEquation;
import com.jetbrains.swift.psi.SwiftImplicitMemberExpression;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class SwiftImplicitlyQualifiedReferenceRecursiveValue implements GenericValue<SwiftType, List<SwiftType>> {
  private final SwiftImplicitlyQualifiedReference myRef;

  @NotNull private final Set<GenericVariable> myVariables;
  @NotNull private final GenericVariable myExpectedTypeVariable;
  @NotNull private final SwiftType myType;
  @NotNull private final List<Equation> myEquations;

  SwiftImplicitlyQualifiedReferenceRecursiveValue(@NotNull SwiftImplicitlyQualifiedReference ref) {
    myRef = ref;

    SwiftImplicitMemberExpression implicitRefExpression = ref.getContext();
    // The synthetic variable is tied to the expression, so each implicit member expression gets
    // its own unknown.
    myExpectedTypeVariable = GenericVariable.createSyntheticVariable("implicit", implicitRefExpression);
    myVariables = Collections.singleton(myExpectedTypeVariable);
    myType = myExpectedTypeVariable.getSwiftType();

    // Capacity two matches the most equations this constructor can add.
    myEquations = new ArrayList<>(2);
    myEquations.add(new SwiftExpectedTypeEquation(myExpectedTypeVariable.getSwiftType(),
                                                  myVariables,
                                                  ref.getExpectedTypeOwner(),
                                                  "implicitly qualified reference expected type"));

    // A base of a nested call is constrained only by its expected type here, with no resolving
    // equation.
    if (!ref.isBaseOfNestedCall()) {
      myEquations.add(new SwiftImplicitlyQualifiedReferenceResolvingEquation(
        myExpectedTypeVariable, ref));
    }
  }

  @Override
  public SwiftType getValue() {
    return myType;
  }

  @NotNull
  @Override
  public Set<GenericVariable> getGenericVariables() {
    return myVariables;
  }

  @NotNull
  @Override
  public List<Equation> getEquations() {
    return myEquations;
  }

  @NotNull
  @Override
  public List<Equation> getAdditionalEquations() {
    return Collections.emptyList();
  }

  @Override
  public List<SwiftType> inferResult(@NotNull SwiftSubstitutor substitutor) {
    SwiftType exprType = substitutor.substitute(myExpectedTypeVariable);
    // Always a one-element list, holding whatever the substitutor assigns to the variable, which
    // may still be the unsolved variable itself.
    return Collections.singletonList(exprType);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    SwiftImplicitlyQualifiedReferenceRecursiveValue value = (SwiftImplicitlyQualifiedReferenceRecursiveValue)o;
    // Equality depends only on the reference, so two values built for the same reference compare
    // equal even though each creates its own synthetic variable and equations.
    return Objects.equals(myRef, value.myRef);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myRef);
  }
}
