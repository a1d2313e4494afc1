/*
 * Resolves a Swift implicit member expression (a member name written without its type) by finding
 * the type the surrounding code expects and searching that type's static members, enum cases and
 * initializers. multiResolve merges three processors (functions, fields or enum cases,
 * initializers) and hands them to process. process gets expected types either straight from
 * SwiftExpectedTypeProvider when code is incomplete, or through recursive generic inference driven
 * by MyValue. Each expected type's members then go through processClassMembers. MyValue ties a
 * synthetic generic variable to the expected type and, through MyResolvingEquation, to the result
 * type of the single member that matches. A reentrancy flag in that equation stops inference from
 * recursing into itself.
 */
package com.jetbrains.swift.codeinsight.resolve.reference;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.swift.codeinsight.resolve.SwiftExpectedTypeProvider;
import com.jetbrains.swift.codeinsight.resolve.SwiftInitializers;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractResolverProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractSymbolProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftCallableResolverProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftDelegatingProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftFieldEnumCaseResolverProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftInitializerResolverProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftMergingProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor;
import com.jetbrains.swift.codeinsight.resolve.recursive.CacheKind;
import com.jetbrains.swift.codeinsight.resolve.recursive.ConcreteTypeEquation;
import com.jetbrains.swift.codeinsight.resolve.recursive.Equation;
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericResolverImplKt;
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericValue;
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericVariable;
import com.jetbrains.swift.codeinsight.resolve.recursive.IncompleteResolveException;
import com.jetbrains.swift.codeinsight.resolve.recursive.InferenceFail;
import com.jetbrains.swift.codeinsight.resolve.recursive.LazyTypeEquation;
import com.jetbrains.swift.codeinsight.resolve.recursive.RecursiveResolveContext;
import com.jetbrains.swift.codeinsight.resolve.recursive.RecursiveResolveLogger;
import com.jetbrains.swift.codeinsight.resolve.recursive.Relation;
import com.jetbrains.swift.codeinsight.resolve.recursive.Substitution;
import com.jetbrains.swift.psi.SwiftImplicitMemberExpression;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftOptionalType;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftFunctionSymbol;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @see SwiftImplicitMemberExpression
 */
public class SwiftImplicitlyQualifiedExpressionReference extends SwiftCallableReferenceBase<SwiftImplicitMemberExpression> {
  public SwiftImplicitlyQualifiedExpressionReference(@NotNull String text, @NotNull SwiftImplicitMemberExpression place) {
    super(text, Collections.emptyList(), place);
  }

  @Override
  public boolean multiResolve(@Nullable String name, int checkUpToArgument, boolean checkTypes,
                              @NotNull Processor<? super List<? extends SwiftSymbolResult<? extends SwiftSymbol>>> resultProcessor) {
    PsiElement context = getContext();

    // All three processors share the name, context, call info, argument bound and type-check flag.
    // The initializer processor takes no name, and the merging processor fans each symbol out to
    // the three of them.
    SwiftCallableResolverProcessor<SwiftFunctionSymbol> functionProcessor = new SwiftCallableResolverProcessor<>(name, context, SwiftAbstractSymbolProcessor.FUNCTION_KINDS, myCallInfo, checkUpToArgument, checkTypes);
    SwiftCallableResolverProcessor<SwiftInitializerSymbol> initializerProcessor = new SwiftInitializerResolverProcessor(context, myCallInfo, checkUpToArgument, checkTypes);
    SwiftFieldEnumCaseResolverProcessor fieldProcessor = new SwiftFieldEnumCaseResolverProcessor(name, context, myCallInfo, checkUpToArgument, checkTypes, true);
    SwiftMergingProcessor<SwiftSymbol> processor = new SwiftMergingProcessor<>(name, context, functionProcessor, fieldProcessor, initializerProcessor);

    // A bound other than -1 counts as incomplete code, so expected types come from the provider
    // rather than from inference. For example, checkUpToArgument = 2 gives true, while the -1 used
    // by MyResolvingEquation gives false.
    process(processor, checkUpToArgument != -1);

    //noinspection ConstantConditions
    if (functionProcessor.hasValidResults() && fieldProcessor.hasValidResults() && initializerProcessor.hasValidResults()) {
      List<SwiftSymbolResult<? extends SwiftSymbol>> results = ContainerUtil.newArrayList();
      results.addAll(functionProcessor.getResults());
      results.addAll(fieldProcessor.getResults());
      results.addAll(initializerProcessor.getResults());
      return resultProcessor.process(results);
    }
    else {
      List<? extends SwiftSymbolResult<? extends SwiftFunctionSymbol>> functionResults = functionProcessor.getResults();
      List<? extends SwiftSymbolResult<? extends SwiftMemberSymbol>> fieldResults = fieldProcessor.getResults();
      List<? extends SwiftSymbolResult<? extends SwiftInitializerSymbol>> initializerResults = initializerProcessor.getResults();
      return resultProcessor.process(functionResults) && resultProcessor.process(fieldResults) && resultProcessor.process(initializerResults);
    }
  }

  /**
   * Expected types are tried in order, and the loop ends early only when processExpectedType
   * reports that the processor asked to stop.
   */
  private void process(@NotNull SwiftAbstractResolverProcessor<SwiftSymbol> processor, boolean incompleteCode) {
    List<SwiftType> expectedTypes = inferExpectedTypes(incompleteCode);

    for (SwiftType type : expectedTypes) {
      if (!processExpectedType(type, processor, incompleteCode)) {
        break;
      }
    }
  }

  @NotNull
  private List<SwiftType> inferExpectedTypes(boolean incompleteCode) {
    // For a call, the expected type belongs to the call expression (the parent), because the
    // member's result is what fills that slot.
    PsiElement typeOwner = isCall()
                           ? myRef.getParent()
                           : myRef;

    if (incompleteCode) {
      // In incomplete code the provider is asked with its flag set to true, and every type it
      // offers is kept, so several candidate types may be searched.
      return SwiftExpectedTypeProvider.getExpectedTypes(typeOwner, true).stream().map(e -> e.getType()).collect(Collectors.toList());
    }

    RecursiveResolveContext context = myRef.getSymbolsManager().getResolveContext(false);
    MyValue value = new MyValue();
    // Inference solves MyValue's equations. If it fails and returns null, no type is searched and
    // multiResolve hands only empty lists on.
    SwiftSubstitutor substitutor = context.tryRecursiveGenericInference(typeOwner, value, CacheKind.type);
    if (substitutor == null) {
      return Collections.emptyList();
    }

    // The synthetic parameter is substituted to read back the type that inference settled on.
    SwiftType type = substitutor.substitute(value.getExpectedTypeVariable());
    return Collections.singletonList(type);
  }

  /**
   * Returns false only when the processor asked to stop. A type that does not resolve to a symbol
   * is skipped and returns true, so the caller moves on to the next type.
   */
  private static boolean processExpectedType(@NotNull SwiftType type, @NotNull SwiftAbstractResolverProcessor<SwiftSymbol> processor, boolean incompleteCode) {
    SwiftSymbolResult<? extends SwiftTypeSymbol> result = SwiftTypeUtil.resolveSymbolResult(type);

    if (!result.isValidResult()) {
      return true;
    }

    if (!processClassMembers(result, processor)) {
      return false;
    }

    // For an optional expected type, the wrapped type is also searched when code is incomplete or
    // nothing was found yet. For example, with an expected type of Color?, a static member
    // declared on Color can still be found.
    if (type instanceof SwiftOptionalType && (incompleteCode || !processor.hasAnyResults())) {
      SwiftType unwrappedType = ((SwiftOptionalType)type).getComponent().resolveType();
      SwiftSymbolResult<? extends SwiftTypeSymbol> unwrapped = SwiftTypeUtil.resolveSymbolResult(unwrappedType);
      if (unwrapped.isValidResult() && !processClassMembers(unwrapped, processor)) {
        return false;
      }
    }

    return true;
  }

  private static boolean processClassMembers(@NotNull SwiftSymbolResult<? extends SwiftTypeSymbol> classSymbolResult, @NotNull SwiftSymbolProcessor processor) {
    SwiftTypeSymbol targetClass = classSymbolResult.getSymbol();
    assert targetClass != null; // invalid results filtered in caller
    // Self is bound to the searched type, and the static key in the resolve state marks the lookup
    // as a static one.
    SwiftSubstitutor substitutor = classSymbolResult.getSubstitutor().setSelf(targetClass);
    ResolveState state = ResolveState.initial().put(SwiftSubstitutor.KEY, substitutor);
    state = SwiftResolveUtil.putStaticKey(state);

    // A type whose declaration kind is not an implementation type still gets its members
    // processed, but under an invalid mark.
    if (!classSymbolResult.isValidResult() || !targetClass.getDeclarationKind().isImplementationType()) {
      state = SwiftAbstractSymbolProcessor.putInvalidMark(state);
    }

    SwiftDelegatingProcessor<SwiftMemberSymbol> functionOrFieldProcessor = new SwiftDelegatingProcessor<SwiftMemberSymbol>(processor) {
      @Override
      protected boolean processImpl(@NotNull SwiftMemberSymbol symbol, @NotNull ResolveState state) {
        // Initializers are skipped here because processTypeInitializers below feeds them to the
        // processor.
        if (symbol instanceof SwiftInitializerSymbol) {
          // initializers are processed separately
          return true;
        }

        SwiftTypeSymbol containingClass = symbol.getContainingTypeSymbol();
        assert containingClass != null;
        SwiftType type = symbol.getSwiftType();
        // For functions the return type (the image) is checked, so a static function returning
        // Color counts as a member producing Color.
        if (type instanceof SwiftFunctionType) {
          type = ((SwiftFunctionType) type).getImage();
        }

        SwiftTypeSymbol memberType = SwiftTypeUtil.resolveClassTypeSymbol(type);
        // A member is kept only if its type resolves to the searched class or one of its
        // inheritors. For example, when searching Color, a static var of type Color passes, while
        // one of type Int is skipped.
        if (memberType == null || !SwiftTypeUtil.checkInheritorOrSelf(targetClass, memberType, getContext())) {
          return true;
        }

        return super.processImpl(symbol, state);
      }
    };

    // Members are processed before initializers, and initializers are reached only if member
    // processing did not stop.
    return SwiftResolveUtil.processClassSymbolMembers(targetClass, state, functionOrFieldProcessor)
           && SwiftInitializers.processTypeInitializers(targetClass, state, processor, true);
  }

  /**
   * A generic value with one synthetic variable, whose value is the expected type of the
   * expression. Inference solves it from the two equations built in the constructor.
   */
  private class MyValue implements GenericValue<SwiftType> {
    @NotNull
    private final List<GenericVariable> myVariables;
    @NotNull
    private final GenericVariable myExpectedTypeVariable;
    @NotNull
    private final SwiftType myType;
    @NotNull
    private final List<Equation> myEquations;

    public MyValue() {
      myExpectedTypeVariable = GenericVariable.createSyntheticVariable("implicit", myRef);
      myVariables = Collections.singletonList(myExpectedTypeVariable);
      myType = myExpectedTypeVariable.getSwiftType();
      // Capacity 2 matches the two equations added below.
      myEquations = new ArrayList<>(2);
      // The lazy equation says the variable conforms to the expected type, but only when the
      // provider gives exactly one such type. With zero types or several, UNKNOWN is used instead.
      myEquations.add(new LazyTypeEquation(myExpectedTypeVariable.getSwiftType(), () -> {
        List<SwiftExpectedTypeInfo> expectedTypes = SwiftExpectedTypeProvider.getExpectedTypes(isCall() ? myRef.getParent() : myRef, false);
        if (expectedTypes.size() == 1)
          return expectedTypes.get(0).getType();
        return SwiftType.UNKNOWN;
      }, getContext(), Relation.conforms));
      myEquations.add(new MyResolvingEquation());
    }

    @Override
    public SwiftType getValue() {
      return myType;
    }

    @NotNull
    @Override
    public List<GenericVariable> getGenericVariables() {
      return myVariables;
    }

    @NotNull
    @Override
    public SwiftSubstitutor getOriginalSubstitutor() {
      // The value starts with no prior bindings.
      return SwiftSubstitutor.EMPTY;
    }

    public SwiftGenericParameterSymbol getExpectedTypeVariable() {
      return myExpectedTypeVariable.getOriginalGenericParameter();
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

    @Nullable
    @Override
    public PsiElement getContext() {
      return myRef;
    }

    /**
     * An equation that turns the variable's current inferred type into a constraint from the
     * resolved member's result type. myInferenceStarted guards against re-entering
     * applySubstitutor while it is still running.
     */
    private class MyResolvingEquation implements Equation {
      private boolean myInferenceStarted = false;

      @Nullable
      @Override
      public PsiElement getContext() {
        return SwiftImplicitlyQualifiedExpressionReference.this.getContext();
      }

      @NotNull
      @Override
      public SwiftSubstitutor resolve() {
        // This equation is worked through applySubstitutor and check, and resolve throws instead.
        throw new UnsupportedOperationException();
      }

      @NotNull
      @Override
      public SwiftType getActualType() {
        return SwiftType.ANY;
      }

      @NotNull
      @Override
      public Equation applySubstitutor(@NotNull SwiftSubstitutor substitutor, @NotNull MultiMap<GenericVariable, Substitution> partialSubstitutions) {
        // A nested call during the same inference throws IncompleteResolveException rather than
        // recursing. The finally block clears the flag on both return and throw.
        if (myInferenceStarted) {
          throw new IncompleteResolveException();
        }

        try {
          myInferenceStarted = true;

          // The variable's type is read from the full substitutor plus the partial substitutions.
          // If it cannot be read yet, the result is reported as incomplete.
          SwiftType type = GenericResolverImplKt.inferType(myExpectedTypeVariable, substitutor, partialSubstitutions);
          if (type == null) {
            RecursiveResolveLogger.print("cannot infer implicit qualifier: null");
            throw new IncompleteResolveException();
          }

          SwiftSymbolResult<? extends SwiftTypeSymbol> result = SwiftTypeUtil.resolveSymbolResult(type);
          String name = SwiftImplicitlyQualifiedExpressionReference.this.getText();
          // The processors are rebuilt with a bound of -1 and type checking on, so every argument
          // is checked.
          SwiftCallableResolverProcessor<SwiftFunctionSymbol> functionProcessor = new SwiftCallableResolverProcessor<>(name, SwiftImplicitlyQualifiedExpressionReference.this.myRef, SwiftAbstractSymbolProcessor.FUNCTION_KINDS, SwiftImplicitlyQualifiedExpressionReference.this.myCallInfo, -1, true);
          SwiftCallableResolverProcessor<SwiftInitializerSymbol> initializerProcessor = new SwiftInitializerResolverProcessor(SwiftImplicitlyQualifiedExpressionReference.this.myRef, SwiftImplicitlyQualifiedExpressionReference.this.myCallInfo, -1, true);
          SwiftFieldEnumCaseResolverProcessor fieldProcessor = new SwiftFieldEnumCaseResolverProcessor(name, SwiftImplicitlyQualifiedExpressionReference.this.myRef, SwiftImplicitlyQualifiedExpressionReference.this.myCallInfo, -1, true, true);
          SwiftMergingProcessor<SwiftSymbol> processor = new SwiftMergingProcessor<>(name, myRef, functionProcessor, fieldProcessor, initializerProcessor);

          doProcess(result, processor);

          List<? extends SwiftSymbolResult<? extends SwiftMemberSymbol>> results;

          //noinspection ConstantConditions
          if (fieldProcessor.hasValidResults() && functionProcessor.hasValidResults()) {
            throw new InferenceFail("ambiguous");
          }
          else if (fieldProcessor.hasValidResults()) {
            results = fieldProcessor.getResults();
          }
          else if (functionProcessor.hasValidResults()) {
            results = functionProcessor.getResults();
          }
          else if (initializerProcessor.hasValidResults()) {
            results = initializerProcessor.getResults();
          }
          else {
            results = Collections.emptyList();
          }

          // Exactly one result is needed. For example, two valid overloads give a message with the
          // counts "2 0 2 0".
          if (results.size() != 1) {
            throw new InferenceFail("ambiguous: " + results.size() + " " + fieldProcessor.getResults().size() + " " + functionProcessor.getResults().size() + " " + initializerProcessor.getResults().size());
          }

          SwiftSymbolResult<? extends SwiftMemberSymbol> symbolResult = results.get(0);
          if (!symbolResult.isValidResult()) {
            throw new InferenceFail("invalid result");
          }

          SwiftMemberSymbol symbol = symbolResult.getSymbol();
          SwiftType swiftType = symbol.getSwiftType();
          if (swiftType == null) {
            throw new InferenceFail("symbol without type");
          }

          SwiftType symbolType = swiftType.resolveType();
          SwiftSubstitutor resultSubstitutor = symbolResult.getSubstitutor();

          SwiftType actualType;
          // For a call, the function's image (its return type) is what the expression produces.
          // For example, a static make() -> Color yields Color. Without a call, the member's own
          // type is used.
          if (isCall()) {
            if (!(symbolType instanceof SwiftFunctionType)) {
              throw new InferenceFail("non-functional type: " + symbolType.getCanonicalText());
            }

            actualType = resultSubstitutor.substitute(((SwiftFunctionType)symbolType).getImage());
          }
          else {
            actualType = resultSubstitutor.substitute(symbolType);
          }

          // The variable is required to conform to the member's actual type, with generic
          // parameters substituted.
          return new ConcreteTypeEquation(myExpectedTypeVariable.getSwiftType(), actualType, Relation.conforms, myRef);
        }
        finally {
          myInferenceStarted = false;
        }
      }

      /**
       * An invalid type symbol, or one that is still a generic variable, means inference is not
       * far enough along, so IncompleteResolveException is thrown.
       */
      private boolean doProcess(@NotNull SwiftSymbolResult<? extends SwiftTypeSymbol> result, @NotNull SwiftMergingProcessor<SwiftSymbol> processor) {
        if (!result.isValidResult()) {
          throw new IncompleteResolveException();
        }

        if (result.getSymbol() instanceof GenericVariable) {
          RecursiveResolveLogger.print("cannot infer implicit qualifier: " + result.getSymbol().getName());
          throw new IncompleteResolveException();
        }

        if (!SwiftImplicitlyQualifiedExpressionReference.processClassMembers(result, processor)) {
          return false;
        }

        // Once anything is found, optional unwrapping is skipped.
        if (processor.hasAnyResults()) {
          return true;
        }

        // For Optional or an implicitly unwrapped optional, the first generic parameter is
        // substituted and searched recursively. For example, Optional<Color> is searched as Color.
        if (SwiftResolveUtil.isOptionalOrImplicitlyUnwrappedOptional(result)) {
          SwiftGenericParameterSymbol generic = (SwiftGenericParameterSymbol)result.getSymbol().getGenericParameters().get(0);
          SwiftType unwrappedType = result.getSubstitutor().substitute(generic).resolveType();
          SwiftSymbolResult<? extends SwiftTypeSymbol> unwrapped = SwiftTypeUtil.resolveSymbolResult(unwrappedType);
          return doProcess(unwrapped, processor);
        }

        return true;
      }

      @Override
      public void check(@NotNull SwiftSubstitutor substitutor) {
        // The returned equation is discarded, so check succeeds unless applySubstitutor throws.
        applySubstitutor(substitutor, MultiMap.empty());
      }

      @NotNull
      @Override
      public Set<GenericVariable> getVariables() {
        return Collections.singleton(myExpectedTypeVariable);
      }
    }
  }

  /**
   * No dependencies are reported for caching.
   */
  @Override
  @NotNull
  public List<Pair<Object, CacheKind>> getDependencies() {
    return Collections.emptyList();
  }
}
