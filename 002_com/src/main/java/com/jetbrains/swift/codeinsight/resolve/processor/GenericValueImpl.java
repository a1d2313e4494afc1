/*
 * Prepares a resolved generic symbol for type inference: each generic parameter of the symbol is
 * replaced by a fresh GenericVariable, the symbol's type is rewritten with these, and equations
 * are collected that tie the variables to the call arguments, to the generic requirements and to
 * the expected type. The constructor does this work once; the getters then hand the variables, the
 * equations and the original substitutor to the solver, and getValue passes the rewritten symbol
 * result to the subclass. Argument and expected-type lookups are wrapped in lazy equations, so
 * they run only when those equations are evaluated.
 */
package com.jetbrains.swift.codeinsight.resolve.processor;

import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResultImpl;
import com.jetbrains.swift.codeinsight.resolve.recursive.Equation;
import com.jetbrains.swift.codeinsight.resolve.recursive.EquationsKt;
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericValue;
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericVariable;
import com.jetbrains.swift.codeinsight.resolve.recursive.LazyDomainTypeEquation;
import com.jetbrains.swift.codeinsight.resolve.recursive.LazyTypeEquation;
import com.jetbrains.swift.codeinsight.resolve.recursive.Relation;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableReferenceInfo;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutionUtil;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorImpl;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;
import com.jetbrains.swift.symbols.SwiftRequirementInfo;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GenericValueImpl<T, Symbol extends SwiftSymbol> implements GenericValue<T> {
  private final @NotNull SwiftSubstitutor myOriginalSubstitutor;
  private final @NotNull List<GenericVariable> myGenericVariables;
  private final @NotNull SwiftCallableReferenceInfo myCallInfo;
  private final @Nullable PsiElement myContext;
  private final @NotNull SwiftSymbolResult<Symbol> mySymbolResult;
  /**
   * Passed to getCallArguments as the limit on which call arguments the domain equation uses.
   */
  private final int myCheckUpToArgument;

  private final @NotNull List<Equation> myEquations = new ArrayList<>();
  /**
   * Expected-type equation, null when the result type has no unsubstituted generics; it is exposed
   * apart from the main equations through getAdditionalEquations.
   */
  public final @Nullable Equation myAdditionalEquation;

  public GenericValueImpl(@NotNull SwiftSymbolResult<Symbol> symbolResult,
                          @NotNull SwiftCallableReferenceInfo callInfo,
                          @Nullable PsiElement context,
                          int checkUpToArgument) {
    myGenericVariables = ContainerUtil.newArrayList();
    myOriginalSubstitutor = symbolResult.getSubstitutor();
    myCallInfo = callInfo;
    myContext = context;
    myCheckUpToArgument = checkUpToArgument;

    Symbol symbol = symbolResult.getSymbol();

    SwiftType symbolType = symbol.getSwiftType();
    // The symbol must have a type, because everything below is derived from it.
    assert symbolType != null;

    List<SwiftGenericParameterSymbol> generics = SwiftSubstitutionUtil.collectGenerics(symbol, false);
    LinkedHashSet<GenericVariable> variables = ContainerUtil.newLinkedHashSet();

    // replace every generic parameter of the symbol with a fresh variable
    Map<SwiftGenericParameterSymbol, SwiftType> map = ContainerUtil.newHashMap(symbolResult.getSubstitutor().getSubstitutionMap());
    for (SwiftGenericParameterSymbol generic : generics) {
      GenericVariable genericVariable = new GenericVariable(generic);
      // Overwrites any binding the incoming substitutor already had for this generic, so inference
      // starts from the variable and not from that earlier binding.
      map.put(generic, genericVariable.getSwiftType());
      variables.add(genericVariable);
    }
    // Only the generic map changes; associated-type substitutions and Self are carried over from
    // the original substitutor.
    SwiftSubstitutor substitutor =
      SwiftSubstitutorImpl.create(map, myOriginalSubstitutor.getAssociatedTypeSubstitutionMap(), myOriginalSubstitutor.getSelf());
    mySymbolResult = new SwiftSymbolResultImpl<>(symbol, substitutor, true);

    SwiftType preparedType = substitutor.substitute(symbolType, myCallInfo.getPlace());

    // The rewritten type can hold variables beyond the fresh ones; the linked set keeps the fresh
    // ones first and drops duplicates.
    Set<GenericVariable> usedVariables = SwiftSubstitutionUtil.collectUsedGenericVariables(preparedType);
    variables.addAll(usedVariables);

    // Fresh variables for all generics are exposed, together with those that occur in the prepared
    // type, so a generic absent from the symbol's type is still included.
    myGenericVariables.addAll(variables);

    // Only a call of a function type gets a domain equation that matches parameter types to
    // argument types; the supplier must produce non-null arguments when it is evaluated, or
    // assertNotNull fails.
    if (preparedType instanceof SwiftFunctionType && myCallInfo.isCall()) {
      SwiftFunctionDomainType domain = ((SwiftFunctionType)preparedType).getDomain();
      myEquations.add(new LazyDomainTypeEquation(domain, () -> {
        return ObjectUtils.assertNotNull(myCallInfo.getCallArguments(myCheckUpToArgument, true));
      }, myContext));
    }

    if (symbol instanceof SwiftGenericOwnerSymbol) {
      List<SwiftRequirementInfo> requirements = ((SwiftGenericOwnerSymbol)symbol).getGenericParametersInfo().getRequirements();
      // Built with the same substitutor, so the requirement equations refer to the fresh
      // variables.
      myEquations.addAll(EquationsKt.createRequirementEquations(requirements, substitutor));
    }

    // For a call the constraint applies to the function's result type; for a plain reference it
    // applies to the whole type, such as a function used as a value.
    SwiftType image = myCallInfo.isCall() && preparedType instanceof SwiftFunctionType
                      ? ((SwiftFunctionType)preparedType).getImage()
                      : preparedType;
    if (!SwiftSubstitutionUtil.isFullySubstitutedType(image)) {
      myAdditionalEquation = new LazyTypeEquation(image, () -> {
        List<SwiftExpectedTypeInfo> expectedTypes = myCallInfo.getExpectedTypes(false);
        // The expected type is used only when exactly one is known; with zero or two candidates
        // the equation compares against UNKNOWN.
        if (expectedTypes.size() == 1) {
          return expectedTypes.get(0).getType();
        }
        return SwiftType.UNKNOWN;
      }, myContext, Relation.conforms);
    } else {
      myAdditionalEquation = null;
    }
  }

  @Override
  @NotNull
  public T getValue() {
    // Subclasses receive the result carrying the variable-based substitutor, not the original one.
    return getValue(mySymbolResult);
  }

  protected abstract T getValue(SwiftSymbolResult<Symbol> result);

  @Override
  @NotNull
  public List<GenericVariable> getGenericVariables() {
    // Returns the internal list itself, not a copy.
    return myGenericVariables;
  }

  @Override
  @NotNull
  public SwiftSubstitutor getOriginalSubstitutor() {
    return myOriginalSubstitutor;
  }

  @Override
  @NotNull
  public List<Equation> getEquations() {
    return myEquations;
  }

  @Override
  public @NotNull List<Equation> getAdditionalEquations() {
    // Yields an empty list when there is no expected-type equation, otherwise a list of one.
    return ContainerUtil.createMaybeSingletonList(myAdditionalEquation);
  }

  @Override
  public @Nullable PsiElement getContext() {
    return myContext;
  }
}
