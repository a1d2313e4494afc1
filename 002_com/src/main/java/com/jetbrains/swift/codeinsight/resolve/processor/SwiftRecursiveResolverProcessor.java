/*
 * Collects resolve candidates of type T and decides which of them a call or reference may bind to.
 * While symbols are processed, results stay invalid until the first valid one arrives; from then
 * on only valid results are kept, and myAcceptMultipleResults decides whether processing goes on.
 * When type checking is on, getResults infers a substitutor for each kept candidate and filters
 * the survivors. If more than one remains, it checks each against the full call arguments and any
 * single expected type inside the project's recursive resolve context. It then applies the
 * filtering strategy again.
 */
package com.jetbrains.swift.codeinsight.resolve.processor;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResultImpl;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolsManager;
import com.jetbrains.swift.codeinsight.resolve.mapping.SwiftCallArgumentMap;
import com.jetbrains.swift.codeinsight.resolve.recursive.CacheKind;
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericValue;
import com.jetbrains.swift.codeinsight.resolve.recursive.RecursiveResolveContext;
import com.jetbrains.swift.codeinsight.resolve.recursive.RecursiveResolveLogger;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableReferenceInfo;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableReferenceInfoKt;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.impl.types.sequence.SwiftTypeAssignabilityChecker;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses receive symbols through processImpl and read the outcome through getResults and the
 * has*Results queries.
 */
public abstract class SwiftRecursiveResolverProcessor<T extends SwiftSymbol> extends SwiftAbstractResolverProcessor<T>
{
  /**
   * Arguments up to myCheckUpToArgument, fetched with the flag set to false for the cheap check in
   * processImpl. The full set is fetched again with true in filterValidResults. When this is null
   * and there is no expected type, checkCandidate checks only generic constraints.
   */
  @Nullable private final SwiftTupleType mySoftArgument;
  @NotNull private final SwiftCallableReferenceInfo myCallInfo;
  /**
   * A value of 0 skips argument mapping in checkCandidate. A value of -1 skips the per-argument
   * parameter check in the mode without type checks.
   */
  private final int myCheckUpToArgument;
  private final boolean myCheckTypes;

  @NotNull private final SwiftGenericHelper<T> myGenericHelper;

  /**
   * Goes from false to true on the first valid result and is never reset.
   */
  private boolean myIsResultsValid;
  private boolean myHasAccessibleResults;

  /**
   * Holds only invalid results before the first valid one and only valid results after it.
   */
  @NotNull private List<SwiftSymbolResult<T>> myResults;
  /**
   * Removes duplicates: if the same symbol is processed twice, the first result and its
   * substitutor are kept.
   */
  @NotNull private Set<T> mySymbols;

  private final boolean myAcceptMultipleResults;

  public SwiftRecursiveResolverProcessor(@Nullable String name,
                                         @Nullable PsiElement context,
                                         @NotNull EnumSet<SwiftDeclarationKind> kinds,
                                         @NotNull SwiftCallableReferenceInfo callInfo,
                                         int checkUpToArgument,
                                         boolean checkTypes,
                                         boolean acceptMultipleResults) {
    super(name, context, kinds);

    myCheckTypes = checkTypes;
    // Without a name, validResult keeps returning true, so every matching symbol is gathered
    // rather than stopping at the first valid one.
    myAcceptMultipleResults = acceptMultipleResults || name == null;
    myGenericHelper = new SwiftGenericHelper<>(callInfo.getGenerics());
    myCallInfo = callInfo;
    mySoftArgument = callInfo.getCallArguments(checkUpToArgument, false);
    myCheckUpToArgument = checkUpToArgument;
    myIsResultsValid = false;
    myHasAccessibleResults = false;
    myResults = ContainerUtil.newArrayList();
    mySymbols = ContainerUtil.newHashSet();
  }

  @Override
  protected boolean processImpl(@NotNull T symbol, @NotNull ResolveState state) {
    // A static or instance mismatch only marks the state, so the substitutor is still computed and
    // the symbol can be recorded as an invalid result.
    if (!checkStaticness(symbol, state)) {
      state = putInvalidMark(state);
    }

    // collect generic context
    SwiftSubstitutor partialSubstitutor = state.get(SwiftSubstitutor.KEY);
    // Explicit generic arguments from the call are applied on top of whatever substitutor the
    // state already carries.
    SwiftSubstitutor substitutor = myGenericHelper.substituteExplicitGenerics(symbol, partialSubstitutor);
    state = state.put(SwiftSubstitutor.KEY, substitutor);

    if (hasInvalidMark(state)) {
      return invalidResult(symbol, state);
    }

    // Early check with no expected type and only the soft arguments; the full check is deferred to
    // getResults.
    if (!checkCandidate(symbol, substitutor, null, mySoftArgument)) {
      return invalidResult(symbol, state);
    }

    // A result counts as accessible only if the state has no inaccessible mark and the
    // access-control context of the call allows the symbol.
    return validResult(symbol, state, !hasInaccessibleMark(state) && isAccessible(symbol));
  }

  /**
   * Passes when both sides agree: a class or static symbol needs the static key in the state, and
   * an instance symbol needs its absence.
   */
  protected boolean checkStaticness(@NotNull T symbol, @NotNull ResolveState state) {
    return SwiftResolveUtil.isClassOrStatic(symbol) == SwiftResolveUtil.hasStaticKey(state);
  }

  private boolean isAccessible(T domainSymbol) {
    return SwiftCallableReferenceInfoKt.getAccessControlContext(myCallInfo).canAccess(domainSymbol);
  }


  /**
   * The first valid result drops every invalid result gathered so far. The return value stops
   * processing after this result unless multiple results are accepted.
   */
  private boolean validResult(@NotNull T symbol, @NotNull ResolveState state, boolean isAccessible) {
    if (!myIsResultsValid) {
      myIsResultsValid = true;

      // drop all invalid results&substitutors
      myResults = ContainerUtil.newLinkedList();
      mySymbols.clear();
    }
    // Any accessible valid result sets this flag.
    myHasAccessibleResults = myHasAccessibleResults || isAccessible;

    addResult(symbol, state, true, isAccessible);
    return myAcceptMultipleResults;
  }

  /**
   * Once a valid result exists, invalid candidates are ignored. Processing always continues,
   * because a valid candidate may still come. Invalid results are stored as accessible.
   */
  private boolean invalidResult(@NotNull T symbol, @NotNull ResolveState state) {
    if (myIsResultsValid) {
      return true;
    }

    addResult(symbol, state, false, true);
    // valid results or all invalid
    return true;
  }

  private void addResult(@NotNull T symbol, @NotNull ResolveState state, boolean isValid, boolean isAccessible) {
    SwiftSubstitutor substitutor = state.get(SwiftSubstitutor.KEY);
    // Set.add returns false for a symbol already seen, which keeps the first entry.
    if (mySymbols.add(symbol)) {
      myResults.add(new SwiftSymbolResultImpl<>(symbol, substitutor, isValid, isAccessible));
    }
  }

  @Override
  public @NotNull List<? extends SwiftSymbolResult<? extends T>> getResults() {
    SwiftFilteringStrategy<? super T> filteringStrategy = getFilteringStrategy();
    List<SwiftSymbolResult<T>> results = !myResults.isEmpty() ? myResults : Collections.emptyList();

    // Without type checks, the raw results, valid or invalid, go straight to the filtering
    // strategy, with the flag set to false.
    if (!myCheckTypes) {
      return filteringStrategy.filterResults(results, false);
    }

    // With type checks on, a list holding only invalid results yields nothing.
    if (!hasValidResults()) {
      return Collections.emptyList();
    }

    // For operators, non-generic overloads are tried first. For example, with a concrete `+` and a
    // generic `+`, the generic one is checked only if the concrete one fails. Symbols that are not
    // generic owners count as generic here, so they land in the fallback group.
    if (isOperator()) {
      List<SwiftSymbolResult<T>> noGenericsResults = results.stream().filter(this::hasNoGenerics)
        .collect(Collectors.toList());
      if (!noGenericsResults.isEmpty()) {
        List<? extends SwiftSymbolResult<? extends T>> filterValidResults = filterValidResults(filteringStrategy, noGenericsResults);
        if (filterValidResults.size() > 0) {
          return filterValidResults;
        }
      }
      // The fallback runs over the remaining results, without the non-generic ones that already
      // failed.
      results = results.stream().filter(result -> !hasNoGenerics(result)).collect(Collectors.toList());
    }
    return filterValidResults(filteringStrategy, results);
  }

  /**
   * Works in two phases. Substitutor inference drops candidates whose generics cannot be inferred.
   * If more than one candidate survives filtering, each gets the full argument and expected-type
   * check.
   */
  @NotNull
  private List<? extends SwiftSymbolResult<? extends T>> filterValidResults(SwiftFilteringStrategy<? super T> filteringStrategy,
                                                                            List<SwiftSymbolResult<T>> results) {
    List<SwiftSymbolResult<T>> lazyCheckedCandidates = ContainerUtil.newArrayList();
    for (SwiftSymbolResult<T> result : results) {
      SwiftSymbolResult<T> updatedResult = inferSubstitutorAndCheck(result);
      if (updatedResult != null) {
        lazyCheckedCandidates.add(updatedResult);
      }
    }

    if (lazyCheckedCandidates.isEmpty()) {
      return Collections.emptyList();
    }

    List<? extends SwiftSymbolResult<? extends T>> filteredLazyCheckedCandidates =
      filteringStrategy.filterResults(lazyCheckedCandidates, true);
    if (filteredLazyCheckedCandidates.size() == 1) {
      // A lone survivor after the first filtering is returned without the full check.
      return Collections.singletonList(filteredLazyCheckedCandidates.get(0));
    }

    List<SwiftSymbolResult<? extends T>> checkedCandidates = ContainerUtil.newArrayList();
    for (SwiftSymbolResult<? extends T> result : filteredLazyCheckedCandidates) {
      Object cacheKey = myCallInfo.getCacheKey();
      RecursiveResolveContext resolveContext = getRecursiveContext(result);
      // The recursive context keys this check by the call's cache key, so nested resolution of the
      // same call goes through that context. Its result is cast to boolean.
      boolean accepted = (boolean)resolveContext.tryRecursiveInference(cacheKey, Collections.singletonList(result), CacheKind.resolve,
                                                                       () -> {
                                                                         SwiftTupleType arguments = myCallInfo.getCallArguments(myCheckUpToArgument, true);
                                                                         List<SwiftExpectedTypeInfo> expectedTypes =
                                                                           myCallInfo.getExpectedTypes(false);
                                                                         // No expected type, or more than one, leaves only the
                                                                         // arguments to check.
                                                                         if (expectedTypes.size() != 1) {
                                                                           return checkCandidate(result.getSymbol(), result.getSubstitutor(),
                                                                                                 null, arguments);
                                                                         }
                                                                         return checkCandidate(result.getSymbol(), result.getSubstitutor(),
                                                                                               expectedTypes.get(0), arguments);
                                                                       });
      if (accepted) {
        checkedCandidates.add(result);
      }
    }

    if (!checkedCandidates.isEmpty()) {
      return filteringStrategy.filterResults(checkedCandidates, true);
    }

    return Collections.emptyList();
  }

  /**
   * True only for a generic owner whose generic parameter list is empty.
   */
  private boolean hasNoGenerics(SwiftSymbolResult<T> result) {
    T symbol = result.getSymbol();
    return symbol instanceof SwiftGenericOwnerSymbol && ((SwiftGenericOwnerSymbol)symbol).getGenericParameters().isEmpty();
  }

  private boolean isOperator() {
    // Counts as an operator lookup only for exactly one operator kind, or for exactly the set of
    // all three.
    if (myKinds.size() == 1) {
      SwiftDeclarationKind kind = myKinds.iterator().next();
      return kind == SwiftDeclarationKind.prefixOperatorFunction ||
             kind == SwiftDeclarationKind.postfixOperatorFunction ||
             kind == SwiftDeclarationKind.infixOperatorFunction;
    }
    else if (myKinds.size() == 3) {
      return myKinds.contains(SwiftDeclarationKind.prefixOperatorFunction) &&
             myKinds.contains(SwiftDeclarationKind.postfixOperatorFunction) &&
             myKinds.contains(SwiftDeclarationKind.infixOperatorFunction);
    }
    else {
      return false;
    }
  }

  @Override
  public boolean hasValidResults() {
    return myIsResultsValid;
  }

  @Override
  public boolean hasAccessibleResults() {
    return myIsResultsValid && myHasAccessibleResults;
  }

  @Override
  public boolean hasInaccessibleResults() {
    return myIsResultsValid && !myHasAccessibleResults;
  }

  @Override
  public boolean hasInvalidResults() {
    // Invalid results exist only while no valid result has been found and something was recorded.
    return !myIsResultsValid && !myResults.isEmpty();
  }

  @Override
  public boolean hasAnyResults() {
    // False only when no symbol has been recorded at all.
    return hasValidResults() || hasInvalidResults();
  }

  @Nullable
  private SwiftSymbolResult<T> inferSubstitutorAndCheck(@NotNull SwiftSymbolResult<T> result) {
    Object cacheKey = myCallInfo.getCacheKey();
    RecursiveResolveContext resolveContext = getRecursiveContext(result);
    GenericValue<List<SwiftSymbolResult<T>>> valueToTry =
      new GenericValueImpl<List<SwiftSymbolResult<T>>, T>(result, myCallInfo, myContext, myCheckUpToArgument) {
        @Override
        protected List<SwiftSymbolResult<T>> getValue(SwiftSymbolResult<T> symbolResult) {
          return Collections.singletonList(symbolResult);
        }
      };
    RecursiveResolveLogger.print("start substitutor inference: " + result.getSymbol().getName());

    SwiftSubstitutor inferredSubstitutor = resolveContext.tryRecursiveGenericInference(cacheKey, valueToTry, CacheKind.resolve);
    if (inferredSubstitutor == null) {
      RecursiveResolveLogger.print("substitutor is not inferred: " + result.getSymbol().getName());
      return null;
    }
    return new SwiftSymbolResultImpl<>(result.getSymbol(), inferredSubstitutor, result.isValidResult(), result.isAccessible());
  }

  @NotNull
  private RecursiveResolveContext getRecursiveContext(@NotNull SwiftSymbolResult<? extends T> result) {
    // The project's resolve context is chosen by whether type checks are off.
    return SwiftSymbolsManager.getInstance(result.getSymbol().getProject()).getResolveContext(!myCheckTypes);
  }

  /**
   * The order of checks is: generic constraints, then whether the symbol is callable, then
   * return-type assignability to the expected type, then mapping of arguments to parameters.
   */
  private boolean checkCandidate(@NotNull T symbol,
                                 @NotNull SwiftSubstitutor substitutor,
                                 @Nullable SwiftExpectedTypeInfo expectedType,
                                 @Nullable SwiftTupleType arguments)
  {
    if (!checkGenericConstraints(symbol, substitutor)) {
      return false;
    }

    // With neither an expected type nor arguments, only the generic constraints decide the result.
    if (expectedType == null && arguments == null) {
      return true;
    }

    SwiftType type = symbol.getSwiftType();
    if (type == null) {
      return false;
    }

    // The type is made concrete with the current substitutor before it is compared against
    // arguments or the expected type.
    type = substitutor.substitute(type, myCallInfo.getPlace());

    // check that reference symbol can be used as call
    boolean isCall = arguments != null;
    if (isCall && !(type instanceof SwiftFunctionType)) {
      return false;
    }

    if (expectedType != null) {
      // For a call, the expected type is matched against the function's image rather than the
      // function type itself.
      SwiftType actualType = isCall ? ((SwiftFunctionType)type).getImage() : type;
      SwiftExpectedTypeInfo.AssignabilityType conversion = expectedType.accepts(actualType, getContext());
      // Any result other than Assignable, such as one that needs a conversion, rejects the
      // candidate.
      if (conversion != SwiftExpectedTypeInfo.AssignabilityType.Assignable) {
        return false;
      }
    }

    // A value of 0 means there are no arguments to map.
    if (isCall && myCheckUpToArgument != 0) {
      SwiftTypeAssignabilityChecker checker = new SwiftTypeAssignabilityChecker(getContext());
      SwiftFunctionDomainType domain = ((SwiftFunctionType)type).getDomain();
      SwiftCallArgumentMap<Object> map =
        domain.mapTupleArguments(arguments, getContext(), checker, Boolean.TRUE, !myCheckTypes);
      if (map == null) {
        return false;
      }
      // Without type checks, the argument at index myCheckUpToArgument must map to some parameter.
      // A value of -1 means no particular argument is required.
      if (!myCheckTypes && myCheckUpToArgument != -1 && map.getParameter(myCheckUpToArgument) == -1) {
        return false;
      }
    }

    return true;
  }

  /**
   * Every substituted type must be assignable to each supertype bound of its generic parameter.
   * The whole check passes at once when type checks are off.
   */
  private boolean checkGenericConstraints(@NotNull SwiftSymbol symbol, @NotNull SwiftSubstitutor substitutor) {
    if (!myCheckTypes) {
      return true;
    }

    for (Map.Entry<SwiftGenericParameterSymbol, SwiftType> entry : substitutor.getSubstitutionMap().entrySet()) {
      SwiftGenericParameterSymbol generic = entry.getKey();
      SwiftType substitution = entry.getValue();

      List<SwiftClassType> superTypes = generic.getSuperTypes();
      for (SwiftClassType superType : superTypes) {
        if (!superType.isAssignableFrom(substitution, myContext)) {
          return false;
        }
      }
    }

    return true;
  }
}
