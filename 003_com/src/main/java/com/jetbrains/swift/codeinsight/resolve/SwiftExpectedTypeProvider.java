/*
 * Computes the list of types that the surrounding Swift code expects at a given PSI element, for
 * use while code is complete or still being typed. Each query builds a fresh MyVisitor for the
 * place and lets the place's parent accept it, so the visit method for that parent kind decides
 * how the place sits inside it. Many visit methods ask recursively for the expected types of the
 * parent and then derive a part from each one, such as an optional's component, a tuple item, a
 * parameter type or a function image. Every result is wrapped in SwiftExpectedTypeInfo with a
 * variance, and results containing soft or unknown types are dropped. Operator chains are walked
 * through their logical-expression tree instead of the PSI tree.
 */
package com.jetbrains.swift.codeinsight.resolve;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName;
import com.jetbrains.swift.SwiftCompilerSettings;
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames;
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalAsExpression;
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalBinaryExpression;
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpression;
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalIsExpression;
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalTernaryExpression;
import com.jetbrains.swift.codeinsight.resolve.mapping.ArgumentResult;
import com.jetbrains.swift.codeinsight.resolve.mapping.ArgumentResultVisitor;
import com.jetbrains.swift.codeinsight.resolve.mapping.SwiftCallArgumentMap;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReferenceFactory;
import com.jetbrains.swift.psi.SwiftArgument;
import com.jetbrains.swift.psi.SwiftArgumentList;
import com.jetbrains.swift.psi.SwiftArrayDictionaryExpression;
import com.jetbrains.swift.psi.SwiftArrayDictionaryTypeElement;
import com.jetbrains.swift.psi.SwiftAsPattern;
import com.jetbrains.swift.psi.SwiftAsSign;
import com.jetbrains.swift.psi.SwiftAwaitExpression;
import com.jetbrains.swift.psi.SwiftBinaryOperator;
import com.jetbrains.swift.psi.SwiftCall;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftCallableDeclaration;
import com.jetbrains.swift.psi.SwiftCaseCondition;
import com.jetbrains.swift.psi.SwiftCaseItem;
import com.jetbrains.swift.psi.SwiftClosureExpression;
import com.jetbrains.swift.psi.SwiftCodeBlock;
import com.jetbrains.swift.psi.SwiftComplexOperatorExpression;
import com.jetbrains.swift.psi.SwiftControlFlowOwner;
import com.jetbrains.swift.psi.SwiftDictionaryItem;
import com.jetbrains.swift.psi.SwiftEnumCasePattern;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftExpressionCondition;
import com.jetbrains.swift.psi.SwiftExpressionPattern;
import com.jetbrains.swift.psi.SwiftForInStatement;
import com.jetbrains.swift.psi.SwiftForcedValueExpression;
import com.jetbrains.swift.psi.SwiftFunctionDeclaration;
import com.jetbrains.swift.psi.SwiftFunctionTypeElement;
import com.jetbrains.swift.psi.SwiftGenericArgumentClause;
import com.jetbrains.swift.psi.SwiftGetterClause;
import com.jetbrains.swift.psi.SwiftImplicitGetterClause;
import com.jetbrains.swift.psi.SwiftImplicitMemberExpression;
import com.jetbrains.swift.psi.SwiftImplicitlyUnwrappedOptionalTypeElement;
import com.jetbrains.swift.psi.SwiftInitializer;
import com.jetbrains.swift.psi.SwiftInitializerDeclaration;
import com.jetbrains.swift.psi.SwiftInoutExpression;
import com.jetbrains.swift.psi.SwiftInterpolationExpression;
import com.jetbrains.swift.psi.SwiftKeyPathExpression;
import com.jetbrains.swift.psi.SwiftMetaTypeElement;
import com.jetbrains.swift.psi.SwiftModifierClause;
import com.jetbrains.swift.psi.SwiftOperatorSign;
import com.jetbrains.swift.psi.SwiftOptionalChainingExpression;
import com.jetbrains.swift.psi.SwiftOptionalPattern;
import com.jetbrains.swift.psi.SwiftOptionalTypeElement;
import com.jetbrains.swift.psi.SwiftParameter;
import com.jetbrains.swift.psi.SwiftParenthesizedExpression;
import com.jetbrains.swift.psi.SwiftPattern;
import com.jetbrains.swift.psi.SwiftPatternInitializer;
import com.jetbrains.swift.psi.SwiftPsiElement;
import com.jetbrains.swift.psi.SwiftQualifiedReferenceElement;
import com.jetbrains.swift.psi.SwiftQualifiedSelfExpression;
import com.jetbrains.swift.psi.SwiftReferenceElement;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.SwiftReferenceTypeElement;
import com.jetbrains.swift.psi.SwiftReturnStatement;
import com.jetbrains.swift.psi.SwiftReturnUtil;
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration;
import com.jetbrains.swift.psi.SwiftSubscriptExpression;
import com.jetbrains.swift.psi.SwiftSwitchStatement;
import com.jetbrains.swift.psi.SwiftThrowStatement;
import com.jetbrains.swift.psi.SwiftTrailingClosureArgument;
import com.jetbrains.swift.psi.SwiftTryExpression;
import com.jetbrains.swift.psi.SwiftTuplePattern;
import com.jetbrains.swift.psi.SwiftTuplePatternItem;
import com.jetbrains.swift.psi.SwiftTupleTypeElement;
import com.jetbrains.swift.psi.SwiftTupleTypeItem;
import com.jetbrains.swift.psi.SwiftTypeAnnotatedPattern;
import com.jetbrains.swift.psi.SwiftTypeAnnotation;
import com.jetbrains.swift.psi.SwiftTypeElement;
import com.jetbrains.swift.psi.SwiftUnaryOperatorExpression;
import com.jetbrains.swift.psi.SwiftValueBindingPattern;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.SwiftWhereClause;
import com.jetbrains.swift.psi.impl.SwiftPsiUtil;
import com.jetbrains.swift.psi.impl.types.KeyPathParameters;
import com.jetbrains.swift.psi.impl.types.SwiftKeyPathUtil;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtilKt;
import com.jetbrains.swift.psi.impl.types.sequence.SwiftTypeAssignabilityChecker;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftCovariance;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftPartialSubstitutor;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutionUtil;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorInferenceHelper;
import com.jetbrains.swift.psi.types.SwiftArrayType;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftDictionaryType;
import com.jetbrains.swift.psi.types.SwiftEllipsisType;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftImplicitlyUnwrappedType;
import com.jetbrains.swift.psi.types.SwiftMetaType;
import com.jetbrains.swift.psi.types.SwiftOptionalType;
import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;
import com.jetbrains.swift.symbols.SwiftBuildingService;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftRequirementInfo;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds only static entry points; all per-query state lives in the MyVisitor created for each
 * call, so queries share nothing.
 */
public final class SwiftExpectedTypeProvider {

  /**
   * Convenience overload that does not filter candidates by accessibility and passes no partial
   * substitutor.
   */
  @NotNull
  public static List<SwiftExpectedTypeInfo> getExpectedTypes(@NotNull PsiElement place, boolean incompleteCode) {
    return getExpectedTypes(place, incompleteCode, false);
  }

  /**
   * Overload that keeps accessibility filtering off but forwards the substitutor, so generics
   * already inferred for an enclosing call can be applied to array literals and trailing closures.
   */
  @NotNull
  public static List<SwiftExpectedTypeInfo> getExpectedTypes(@NotNull PsiElement place,
                                                             boolean incompleteCode,
                                                             @Nullable SwiftPartialSubstitutor partialSubstitutor) {
    return getExpectedTypes(place, incompleteCode, false, partialSubstitutor);
  }

  /**
   * Overload without a partial substitutor; the visitor then uses declared types as they are.
   */
  @NotNull
  public static List<SwiftExpectedTypeInfo> getExpectedTypes(@NotNull PsiElement place,
                                                             boolean incompleteCode,
                                                             boolean checkAccessModifiers) {
    return getExpectedTypes(place, incompleteCode, checkAccessModifiers, null);
  }

  /**
   * Main entry; the other element-based overloads end here, with defaults filled in.
   */
  @NotNull
  public static List<SwiftExpectedTypeInfo> getExpectedTypes(@NotNull PsiElement place,
                                                             boolean incompleteCode,
                                                             boolean checkAccessModifiers,
                                                             @Nullable SwiftPartialSubstitutor partialSubstitutor) {
    PsiElement parent = place.getParent();
    // A place without a parent has no context to inspect, so nothing is expected there.
    if (parent == null) return Collections.emptyList();
    // Autoclosure unwrapping is on here, so a parameter declared as an autoclosure contributes its
    // result type; only getSingleRawExpectedType turns it off.
    final MyVisitor visitor = new MyVisitor(place, incompleteCode, checkAccessModifiers, true);
    // Set after construction because the field is mutable; the visit methods that read it run only
    // after this assignment.
    visitor.partialSubstitutor = partialSubstitutor;

    if (incompleteCode) {
      // Asking for an expected type can resolve a call, which can ask for the expected type of
      // this same place again; the guard, keyed on the place, returns null for such a nested
      // attempt, and the lambda always returns true, so null means the visit was skipped.
      Boolean result = RecursionManager.doPreventingRecursion(place, false, () -> {
        parent.accept(visitor);
        return true;
      });
      if (result == null) {
        // A blocked recursive query yields no expectation rather than a partial list from the
        // outer run.
        return Collections.emptyList();
      }
    } else {
      // Complete code runs unguarded, so any recursion there goes through without the check above.
      parent.accept(visitor);
    }

    // The visitor's own list is returned as built, in visiting order and possibly with repeated
    // types.
    return visitor.getExpectedTypes();
  }

  /**
   * Same as the element-based form, but for a node of the logical tree built from an operator
   * chain.
   */
  @NotNull
  public static List<SwiftExpectedTypeInfo> getExpectedTypes(@NotNull SwiftLogicalExpression place, boolean incompleteCode) {
    return getExpectedTypes(place, incompleteCode, false, null);
  }

  @NotNull
  public static List<SwiftExpectedTypeInfo> getExpectedTypes(@NotNull SwiftLogicalExpression place,
                                                             boolean incompleteCode,
                                                             boolean checkAccessModifiers,
                                                             @Nullable SwiftPartialSubstitutor partialSubstitutor) {
    // The logical parent is the operator node that directly contains this operand.
    SwiftLogicalExpression parent = place.getParent();
    if (parent == null) {
      // A root of the logical tree has no logical parent, so the query continues at the PSI
      // element that holds the whole chain, using the two-argument overload and therefore its
      // default flags and no substitutor.
      return getExpectedTypes(place.getContainingPsiElement(), incompleteCode);
    }
    // The visitor's place is the virtual PSI of the logical node, so identity checks in
    // fromLogicalExpression compare against that node.
    final MyVisitor visitor = new MyVisitor(place.asVirtualPsi(), incompleteCode, checkAccessModifiers, true);
    visitor.partialSubstitutor = partialSubstitutor;
    if (incompleteCode) {
      // The recursion guard is keyed on the logical node itself, not on its virtual PSI.
      Boolean result = RecursionManager.doPreventingRecursion(place, false, () -> {
        visitor.fromLogicalExpression(place, parent);
        return true;
      });
      if (result == null) {
        return Collections.emptyList();
      }
    }
    else {
      // Complete code inspects the logical parent directly without a recursion guard.
      visitor.fromLogicalExpression(place, parent);
    }
    return visitor.getExpectedTypes();
  }

  /**
   * Like {@link #getExpectedTypes(PsiElement,boolean)} but does not unwrap autoclosures;
   * returns the expected type only if there is exactly one, otherwise {@code null}.
   */
  @Nullable
  public static SwiftExpectedTypeInfo getSingleRawExpectedType(@NotNull final PsiElement argument) {
    // Complete-code mode with accessibility filtering on and autoclosure unwrapping off, so an
    // autoclosure parameter yields its full function type.
    final MyVisitor visitor = new MyVisitor(argument, false, true, false);
    // The argument must have a parent; a parentless element would fail here, unlike the main
    // entry, which returns an empty list.
    argument.getParent().accept(visitor);
    List<SwiftExpectedTypeInfo> types = visitor.getExpectedTypes();
    // An ambiguous context (two or more candidates) and an empty context are both reported as
    // null.
    return types.size() == 1 ? types.get(0) : null;
  }

  @NotNull
  public static List<SwiftExpectedTypeInfo> getLazyExpectedTypes(@NotNull final PsiElement place, final boolean incompleteCode) {
    // The returned list computes nothing until get or size is first called; NotNullLazyValue then
    // keeps the computed list for later calls.
    return new AbstractList<SwiftExpectedTypeInfo>() {
      private final NotNullLazyValue<List<SwiftExpectedTypeInfo>> lazyValue = NotNullLazyValue.createValue(
        () -> getExpectedTypes(place, incompleteCode));

      @Override
      public SwiftExpectedTypeInfo get(int index) {
        return lazyValue.getValue().get(index);
      }

      @Override
      public int size() {
        return lazyValue.getValue().size();
      }
    };
  }

  @Nullable
  private static SwiftType expectedTypeForDelegatingInit(@NotNull PsiElement place) {
    // When SwiftPsiUtil reports the place as a delegating initializer call, the expected type is
    // the Self type of the class that contains it.
    if (SwiftPsiUtil.isDelegatingInitCall(place)) {
      final SwiftTypeSymbol typeSymbol = SwiftResolveUtil.getContainingClass(place);
      if (typeSymbol != null) {
        // The Self reference is built as if it stood at the top level of a function's return type,
        // within the context of the place.
        return SwiftTypeFactory
          .getInstance()
          .createClassType(
            SwiftTypeReferenceFactory.getInstance()
                                     .createGlobalSelfTypeReference(typeSymbol,
                                                                    SwiftTypeReference.Place.inFunctionReturnTypeTopLevel,
                                                                    SwiftContext.of(place))
          );
      }
    }
    // Not a delegating call, or no containing class was found.
    return null;
  }

  @NotNull
  public static List<SwiftExpectedTypeInfo> expectedTypesForImplicitlyQualifiedExpression(@NotNull SwiftImplicitMemberExpression expression,
                                                                                          final boolean incompleteCode) {
    // For an implicit member that is invoked, such as `.make(1)`, the context expects the call's
    // result, so the query is made at the call expression rather than at the member.
    PsiElement position = expression.getParent() instanceof SwiftCallExpression ? expression.getParent() : expression;
    return getExpectedTypes(position, incompleteCode, false);
  }

  /**
   * Visitor that gathers the expected types of myPlace by visiting its parent; every visit method
   * compares myPlace with the parent's children to learn which role the place plays, then adds
   * candidates to myTypeList.
   */
  private static class MyVisitor extends SwiftVisitor {
    private final PsiElement myPlace;
    /**
     * Lookup context taken from the place; used to find standard types by name and to check
     * assignability.
     */
    private final SwiftPlace myContext;

    private final boolean myIncompleteCode;
    private final boolean myCheckAccessModifiers;
    /**
     * When false, autoclosure parameters are reported as function types instead of their result
     * types.
     */
    private final boolean myUnwrapAutoclosures;
    private final SwiftTypeFactory myTypeFactory;
    private final List<SwiftExpectedTypeInfo> myTypeList;
    private final List<SwiftRequirementInfo> myRequirements = new ArrayList<>();
    /**
     * Carries generics inferred so far for an enclosing call; it is forwarded to every nested
     * query so recursive lookups apply the same substitutions.
     */
    @Nullable
    private SwiftPartialSubstitutor partialSubstitutor;

    MyVisitor(@NotNull PsiElement place, boolean incompleteCode, boolean checkAccessModifiers, boolean unwrapAutoclosures) {
      myPlace = place;
      myContext = SwiftPlace.of(place);
      myIncompleteCode = incompleteCode;
      myCheckAccessModifiers = checkAccessModifiers;
      myUnwrapAutoclosures = unwrapAutoclosures;
      myTypeList = new ArrayList<>();
      myTypeFactory = SwiftTypeFactory.getInstance();
    }

    /**
     * Recursive query for a parent element with this visitor's flags and substitutor, so a chain
     * of nested lookups uses one configuration.
     */
    private List<SwiftExpectedTypeInfo> getExpectedTypes(@NotNull PsiElement place) {
      return SwiftExpectedTypeProvider.getExpectedTypes(place, myIncompleteCode, myCheckAccessModifiers, partialSubstitutor);
    }

    /**
     * Recursive query for a logical node, with the same flag and substitutor propagation as the
     * element form.
     */
    private List<SwiftExpectedTypeInfo> getExpectedTypes(@NotNull SwiftLogicalExpression place) {
      return SwiftExpectedTypeProvider.getExpectedTypes(place, myIncompleteCode, myCheckAccessModifiers, partialSubstitutor);
    }

    /**
     * Resolution is strict only in complete code; incomplete code also accepts looser candidates,
     * and inaccessible candidates are removed when access checking is on.
     */
    @NotNull
    private <T extends SwiftSymbol> List<? extends SwiftSymbolResult<? extends T>> multiResolve(@NotNull SwiftReferenceElement<T> o) {
      final List<? extends SwiftSymbolResult<? extends T>> results = o.multiResolveReference(!myIncompleteCode);
      if (myCheckAccessModifiers) {
        return ContainerUtil.filter(results, SwiftSymbolResult::isAccessible);
      }
      return results;
    }

    /**
     * The place is the value of an initializer; its expectation comes from the declared type of
     * whatever owns the initializer.
     */
    @Override
    public void visitInitializer(@NotNull SwiftInitializer o) {
      PsiElement parent = o.getParent();
      if (parent instanceof SwiftParameter) {
        // A parameter default value is expected to match the parameter's annotation; Void is
        // allowed because that annotation is explicit.
        fromAnnotation(((SwiftParameter)parent).getTypeAnnotation(), true);
      }
      else if (parent instanceof SwiftPatternInitializer) {
        fromPatternInitializer((SwiftPatternInitializer)parent, true);
      }
      else if (parent instanceof SwiftTupleTypeItem) {
        // For an item of a tuple type that carries an initializer, the value is expected to match
        // the item's type element.
        addType(((SwiftTupleTypeItem)parent).getTypeElement().getType());
      }
    }

    @Override
    public void visitKeyPathExpression(@NotNull SwiftKeyPathExpression keyPathExpression) {
      // Only the expression inside the key path gets expectations; the root and value types are
      // read from each key path type that the whole key path is expected to have.
      if (myPlace == keyPathExpression.getExpression()) {
        for (SwiftExpectedTypeInfo expectedTypeInfo : getExpectedTypes(keyPathExpression)) {
          final KeyPathParameters parameters = SwiftKeyPathUtil.extractKeyPathParameters(expectedTypeInfo.getType(),
                                                                                         keyPathExpression.getProject());
          if (parameters != null) {
            final SwiftType root = parameters.getRoot();
            final SwiftType value = parameters.getValue();
            // A key path type without a value type gives nothing to expect.
            if (value != null) {
              if (root != null) {
                // The special info carries the value type as the expected type and keeps the root
                // type alongside it for callers that need to know where the path starts.
                addType(new SwiftKeyPathExpectedTypeInfo(root, value));
              }
              else {
                addType(value);
              }
            }
          }
        }
      }
    }

    @Override
    public void visitCodeBlock(@NotNull SwiftCodeBlock o) {
      // A delegating initializer call is checked first because it must produce exactly the
      // enclosing Self type, so it is added as invariant.
      SwiftType self = expectedTypeForDelegatingInit(myPlace);
      if (self != null) {
        addType(SwiftExpectedTypeInfo.invariant(self));
      }
      else if (myPlace instanceof SwiftExpression && SwiftReturnUtil.isImplicitlyReturningExpression((SwiftExpression)myPlace)) {
        // A single expression that implicitly returns from its block is expected to match the
        // owner's return type, but a Void return type is not offered here.
        fromSurroundingReturnType(o, false);
      }
    }

    @Override
    public void visitThrowStatement(@NotNull SwiftThrowStatement o) {
      // A thrown value is expected to conform to the Error type found by name in this context;
      // nothing is added when it cannot be found.
      SwiftTypeSymbol errorTypeSymbol = SwiftResolveUtil.findClass(SwiftCommonClassNames.swiftErrorType, myContext);
      if (errorTypeSymbol != null) {
        addType(myTypeFactory.createClassType(errorTypeSymbol));
      }
    }

    @Override
    public void visitArrayDictionaryExpression(@NotNull SwiftArrayDictionaryExpression o) {
      // The literal's own type, with generics inferred so far substituted in, gives the element
      // type through its array-literal conformance.
      SwiftType type = o.getType().resolveType();
      if (partialSubstitutor != null) {
        type = partialSubstitutor.getFullSubstitutor().substitute(type);
      }
      // In complete code, this check reports a type that is still an unresolved generic variable;
      // in incomplete code it does nothing.
      checkNotGenericVariable(type);
      final SwiftType element = SwiftTypeUtil.extractExpressibleByArrayComponentType(type, myContext);
      if (element != SwiftType.UNKNOWN) {
        final SwiftTypeSymbol typeSymbol = SwiftTypeUtil.resolveClassTypeSymbol(type);
        // An element type that still mentions a generic parameter of the literal's own type, such
        // as an unsolved Element of Array, is not a real expectation and is skipped.
        if (typeSymbol != null && !SwiftSubstitutionUtil.isGenericParameterOfSymbolUsed(element, typeSymbol)) {
          addType(element);
        }
      }
    }

    @Override
    public void visitQualifiedSelfExpression(@NotNull SwiftQualifiedSelfExpression o) {
      // Expected types for the whole `T.self` expression are converted into expectations for the
      // qualifier T.
      List<SwiftExpectedTypeInfo> expectedTypes = getExpectedTypes(o);
      // In complete code anything but a single expected type is treated as ambiguous, and no type
      // is derived.
      if (!myIncompleteCode && expectedTypes.size() != 1) return;
      for (SwiftExpectedTypeInfo info : expectedTypes) {
        SwiftType type = info.getType();
        checkNotGenericVariable(type);

        // An expected metatype gives its instance type, so an expected `Int.Type` makes the
        // qualifier expect Int.
        if (type instanceof SwiftMetaType) {
          addType(((SwiftMetaType)type).getComponent());
        }
        else if (SwiftType.ANY.equalsInContext(type, myContext)) {
          // An expected Any leaves the qualifier unconstrained, so Any is passed through as is.
          addType(type);
        }
      }
    }

    @Override
    public void visitDictionaryItem(@NotNull SwiftDictionaryItem o) {
      final PsiElement parent = o.getParent();
      if (parent instanceof SwiftArrayDictionaryExpression) {
        // The place is the key if it matches the item's key, otherwise it is treated as the value,
        // and the name of the dictionary-literal associated type is chosen to match.
        final String associatedType = (myPlace == o.getKey()) ? "Key" : "Value";
        SwiftType type = ((SwiftArrayDictionaryExpression)parent).getType().resolveType();
        // Reads the Key or Value associated type of the literal's type through its
        // dictionary-literal conformance.
        final SwiftType expected =
          SwiftTypeUtil.substituteAssociatedType(type, SwiftCommonClassNames.swiftExpressibleByDictionaryLiteral, associatedType, myContext);
        if (expected != SwiftType.UNKNOWN) {
          addType(expected);
        }
      }
    }

    @Override
    public void visitEnumCasePattern(@NotNull SwiftEnumCasePattern o) {
      // For `case .c(let a, let b)` the argument pattern is expected to be a tuple of the case's
      // associated value types.
      if (myPlace == o.getArgumentPattern()) {
        final SwiftReferenceElement<SwiftSymbol> referenceElement = o.getReferenceElement();
        if (referenceElement != null) {
          final List<? extends SwiftSymbolResult<? extends SwiftSymbol>> results = referenceElement.multiResolveReference(!myIncompleteCode);
          for (SwiftSymbolResult<? extends SwiftSymbol> result : results) {
            final SwiftType type = result.getSymbol().getSwiftType();
            if (type != null) checkNotGenericVariable(type);
            if (type instanceof SwiftFunctionType) {
              SwiftFunctionDomainType domain = ((SwiftFunctionType)type).getDomain();
              // The candidate's substitutor is applied before building the tuple, so generic enum
              // payloads become concrete where resolution inferred them.
              domain = result.getSubstitutor().substitute(domain);
              List<SwiftFunctionDomainType.ParameterItem> items = domain.getItems();
              SwiftTupleType tupleType = myTypeFactory.createTupleTypeOfItems(items, SwiftTupleType.Producer.FunctionType);
              addType(tupleType);
            }
          }
        }
      }
      else if (myPlace == o.getExpression()) {
        // The place is the pattern's expression rather than its argument pattern, so it inherits
        // whatever the pattern is expected to be.
        fromExpectedTypesFor(o);
      }
    }

    @Override
    public void visitValueBindingPattern(@NotNull SwiftValueBindingPattern o) {
      fromExpectedTypesFor(o);
    }

    /**
     * `as` patterns are transparent: the same visitor runs on the grandparent, and myPlace stays
     * the original element.
     */
    @Override
    public void visitAsPattern(@NotNull SwiftAsPattern o) {
      o.getParent().accept(this);
    }

    /**
     * Type-annotated patterns forward to their parent the same way, so their initializer or
     * parameter owner decides.
     */
    @Override
    public void visitTypeAnnotatedPattern(@NotNull SwiftTypeAnnotatedPattern o) {
      o.getParent().accept(this);
    }

    /**
     * The operand of `x!` is expected to be an Optional of whatever `x!` itself is expected to be.
     */
    @Override
    public void visitForcedValueExpression(@NotNull SwiftForcedValueExpression o) {
      wrapExpectedTypesInOptionals(o);
    }

    /**
     * The operand of `x?` is wrapped the same way, since chaining also unwraps one optional level.
     */
    @Override
    public void visitOptionalChainingExpression(@NotNull SwiftOptionalChainingExpression o) {
      wrapExpectedTypesInOptionals(o);
    }

    /**
     * Each expected type is resolved and wrapped in an Optional, so an expected Int for the whole
     * expression yields Int? for the operand.
     */
    private void wrapExpectedTypesInOptionals(PsiElement o) {
      for (SwiftExpectedTypeInfo expectedTypeInfo : getExpectedTypes(o)) {
        SwiftType type = expectedTypeInfo.getType().resolveType();
        addType(SwiftTypeFactory.getInstance().createOptionalType(type, SwiftContext.of(o)));
      }
    }

    @Override
    public void visitOptionalPattern(@NotNull SwiftOptionalPattern o) {
      // A `let x?` pattern is matched against optionals, so each expected optional gives its
      // component and each non-optional expectation is dropped.
      for (SwiftExpectedTypeInfo expectedTypeInfo : getExpectedTypes(o)) {
        SwiftType type = expectedTypeInfo.getType().resolveType();
        checkNotGenericVariable(type);
        if (type instanceof SwiftOptionalType) {
          addType(((SwiftOptionalType)type).getComponent());
        }
      }
    }

    @Override
    public void visitForInStatement(@NotNull SwiftForInStatement o) {
      // The collection of a for-in loop is expected to be a Sequence, or an AsyncSequence when the
      // loop is `for await`.
      if (myPlace == o.getIteratedExpression()) {
        QualifiedName name = o.isAsync() ? SwiftCommonClassNames.concurrencyAsyncSequence : SwiftCommonClassNames.swiftSequenceType;
        SwiftTypeSymbol typeSymbol = SwiftResolveUtil.findClass(name, SwiftPlace.of(o));
        if (typeSymbol != null) {
          addType(typeSymbol.getSwiftType());
        }
      }
      else if (myPlace == o.getPattern()) {
        // The loop pattern is expected to be the element type of the iterated expression, read
        // with the loop's async flag.
        final SwiftExpression iteratedExpression = o.getIteratedExpression();
        if (iteratedExpression != null) {
          final SwiftType type = iteratedExpression.getType();
          final SwiftType componentType = SwiftTypeUtil.extractSequenceComponentType(type, o.isAsync(), o);
          if (componentType != SwiftType.UNKNOWN) {
            addType(componentType);
          }
        }
      }
    }

    @Override
    public void visitTuplePatternItem(@NotNull SwiftTuplePatternItem o) {
      final PsiElement pattern = o.getParent();
      // Only items directly inside a tuple pattern are handled; the tuple pattern's own expected
      // types are the starting point.
      if (!(pattern instanceof SwiftTuplePattern)) return;
      final List<SwiftExpectedTypeInfo> expectedTypes = getExpectedTypes(pattern);
      int index = ((SwiftTuplePattern)pattern).getTuplePatternItemList().indexOf(o);
      // The item was reached through its parent, so a missing index means the PSI tree is
      // inconsistent; it is logged and skipped.
      if (index == -1) {
        OCLog.LOG.error("pattern doesn't contain myPlace");
        return;
      }
      for (SwiftExpectedTypeInfo expectedTypeInfo : expectedTypes) {
        SwiftType type = expectedTypeInfo.getType().resolveType();
        checkNotGenericVariable(type);
        if (type instanceof SwiftTupleType) {
          final List<SwiftSequencedType.Item> expectedItems = ((SwiftTupleType)type).getItems();
          // The item takes the tuple element at its own position; a tuple with fewer elements than
          // the item's index contributes nothing.
          if (index < expectedItems.size()) {
            final SwiftSequencedType.Item expectedItem = expectedItems.get(index);
            addType(expectedItem.getSwiftType());
          }
        }
        else {
          // a non-tuple expected type is only used for the first item
          if (index == 0) {
            addType(type);
          }
        }
      }
    }

    @Override
    public void visitExpressionCondition(@NotNull SwiftExpressionCondition o) {
      // Every expression condition, as in if or while, is expected to be Bool.
      boolType();
    }

    @Override
    public void visitWhereClause(@NotNull SwiftWhereClause o) {
      // A where clause expects Bool only for an expression, not for patterns or other children it
      // may hold.
      if (myPlace instanceof SwiftExpression) {
        boolType();
      }
    }

    private void boolType() {
      addType(SwiftTypeFactory.getInstance().createClassType(SwiftCommonClassNames.swiftBool, SwiftContext.of(myPlace)));
    }

    @Override
    public void visitCallExpression(@NotNull SwiftCallExpression o) {
      // When the place is the invoked expression, it is expected to be a function whose domain is
      // built from the actual argument types.
      final SwiftExpression invokedExpression = o.getInvokedExpression();
      if (myPlace == invokedExpression) {
        final SwiftTypeFactory typeFactory = SwiftTypeFactory.getInstance();
        // Argument index -1 asks for the types of all arguments, and true asks for strict typing.
        final SwiftFunctionDomainType domain = typeFactory.createDomainTypeOfTuple(o.getArgumentType(-1, true));
        final List<SwiftExpectedTypeInfo> expectedTypes = getExpectedTypes(o);
        if (expectedTypes.isEmpty()) {
          // With no expectation for the call's result, Any is used as the image, so only the
          // parameter side constrains the callee.
          addType(typeFactory.createFunctionType(domain, SwiftType.ANY));
        }
        else {
          for (SwiftExpectedTypeInfo info : expectedTypes) {
            // One function type is added per result the call is expected to produce.
            addType(typeFactory.createFunctionType(domain, info.getType()));
          }
        }
      }
      else if (myPlace == o.getArgumentList() && invokedExpression instanceof SwiftClosureExpression) {
        // For `{ ... }(args)` the argument list is expected to fit the closure's own type;
        // returning here keeps visitCall from resolving the closure as a named callee.
        addType(invokedExpression.getType());
        return;
      }
      // Also reached when the place is the invoked expression; visitCall then adds nothing,
      // because neither of its branches matches that place.
      visitCall(o);
    }

    /**
     * Shared by calls and subscripts; it either maps a trailing closure to its parameter or
     * reports the callee types for the argument list.
     */
    public void visitCall(@NotNull SwiftCall<?> o) {
      final SwiftExpression invokedExpression = o.getInvokedExpression();
      // Explicit labels such as those in `f(a:b:)` narrow how each candidate's type is prepared;
      // other invoked expressions pass null.
      final List<String> argumentLabels =
        invokedExpression instanceof SwiftReferenceExpression ? ((SwiftReferenceExpression)invokedExpression).getLabelNames() : null;
      if (myPlace.getParent() instanceof SwiftTrailingClosureArgument) {
        SwiftTrailingClosureArgument argument = (SwiftTrailingClosureArgument)myPlace.getParent();
        final int index = argument.getIndex();
        final SwiftTypeAssignabilityChecker checker = new SwiftTypeAssignabilityChecker(myContext);
        // The argument types up to and including the trailing closure's index form the prefix that
        // is matched against each candidate's parameters.
        final SwiftTupleType argumentPrefix = o.getArgumentType(index, !myIncompleteCode);
        // an argument whose type is still being inferred (an array literal in this call) binds no generic yet
        for (SwiftSequencedType.Item item : argumentPrefix.getItems()) checkNotGenericVariable(item.getSwiftType());
        // Each resolved candidate is converted to a function type; candidates that are not
        // callable are skipped.
        for (SwiftSymbolResult result : multiResolve(o)) {
          final SwiftFunctionType type =
            SwiftTypeUtilKt.asFunctionType(SwiftTypeUtil.prepareType(result, argumentLabels, true, SwiftPlace.of(invokedExpression)));
          if (type != null) {
            SwiftFunctionDomainType domain = type.getDomain();
            // the arguments are mapped with the generics inferred so far, the parameter's type is taken as declared
            processCallArguments(argument, argumentPrefix, checker, domain,
                                 partialSubstitutor != null ? partialSubstitutor.getFullSubstitutor().substitute(domain) : domain);
          }
        }
      }
      else if (myPlace == o.getArgumentList()) {
        // The argument list is expected to fit each candidate callee's prepared type;
        // visitArgument then splits that into per-argument parameter types.
        for (SwiftSymbolResult result : multiResolve(o)) {
          SwiftType type = SwiftTypeUtil.prepareType(result, argumentLabels, true, SwiftPlace.of(invokedExpression));
          if (type != null) {
            addType(type);
          }
        }
      }
    }

    @Override
    public void visitInterpolationExpression(@NotNull SwiftInterpolationExpression o) {
      // Each resolved candidate contributes its prepared type without label filtering; addType
      // ignores a null result.
      for (SwiftSymbolResult<? extends SwiftSymbol> result : multiResolve(o)) {
        addType(SwiftTypeUtil.prepareType(result, null, true, SwiftPlace.of(o)));
      }
    }

    @Override
    public void visitSubscriptExpression(@NotNull SwiftSubscriptExpression o) {
      final SwiftExpression invokedExpression = o.getInvokedExpression();
      // The base of a subscript is expected to be a type that contains the resolved subscript
      // member.
      if (myPlace == invokedExpression) {
        addMemberContainingTypes(o);
      }
      else {
        visitCall(o);
      }
    }

    @Override
    public void visitCaseItem(@NotNull SwiftCaseItem o) {
      // A case label is matched against the switch subject, so it is expected to have the
      // subject's type.
      SwiftSwitchStatement switchStatement = PsiTreeUtil.getParentOfType(o, SwiftSwitchStatement.class);
      if (switchStatement != null) {
        SwiftExpression expression = switchStatement.getExpression();
        fromExpression(expression);
      }
    }

    @Override
    public void visitCaseCondition(@NotNull SwiftCaseCondition o) {
      // In `for case ... in` the case condition gets the expectations from the loop; in `if case p
      // = e` the pattern is expected to match e's type.
      if (o.getParent() instanceof SwiftForInStatement) {
        fromExpectedTypesFor(o);
      }
      else {
        SwiftInitializer initializer = o.getInitializer();
        if (initializer != null) {
          fromExpression(initializer.getExpression());
        }
      }
    }

    @Override
    public void visitExpressionPattern(@NotNull SwiftExpressionPattern o) {
      // An expression pattern passes on its own expected types unchanged.
      List<SwiftExpectedTypeInfo> types = getExpectedTypes(o);
      for (SwiftExpectedTypeInfo type : types) {
        addType(type);
      }
    }

    @Override
    public void visitUnaryOperatorExpression(@NotNull SwiftUnaryOperatorExpression o) {
      // A null flag marks the operator as unary, so the single parameter of a one-parameter
      // operator is used.
      fromOperatorSign(o.getOperatorSign(), null);
    }

    @Override
    public void visitComplexOperatorExpression(@NotNull SwiftComplexOperatorExpression o) {
      // The flat operator chain is folded into a logical tree, and the logical node that wraps
      // myPlace is located within it.
      final SwiftLogicalExpression logicalExpression = o.resolveLogicalExpression();
      SwiftLogicalExpression place = logicalExpression.findParentLogicalExpression(myPlace);
      if (place != null) {
        SwiftLogicalExpression parent = place.getParent();
        if (parent != null) {
          // A node with a logical parent takes its expectation from its role in that operator.
          fromLogicalExpression(place, parent);
        }
        else {
          // The node spans the whole chain, so it takes the chain's own expected types.
          fromExpectedTypesFor(o);
        }
      }
    }

    /**
     * Looks at how the node sits under its logical parent: as an operand of `as`, of a binary
     * operator or of a ternary.
     */
    private void fromLogicalExpression(@NotNull SwiftLogicalExpression place, @NotNull SwiftLogicalExpression parent) {
      if (parent instanceof SwiftLogicalAsExpression) {
        SwiftLogicalAsExpression asExpression = (SwiftLogicalAsExpression)parent;
        SwiftAsSign asSign = asExpression.getOperator().getAsSign();
        // Only a plain `x as T` asks x to be T; with `as?` or `as!` the operand can be any type.
        if (place == asExpression.getLeft() && !asSign.isConditional() && !asSign.isForced()) { // x as T
          addType(asExpression.getType());
        }
      }
      else if (parent instanceof SwiftLogicalBinaryExpression) {
        SwiftLogicalBinaryExpression binaryExpression = (SwiftLogicalBinaryExpression)parent;
        SwiftBinaryOperator operator = binaryExpression.getOperator();
        final String text = operator.getText();
        // `&` with a metatype reference on the other side is a protocol composition, and `->`
        // joins a closure signature, so neither gives an expectation.
        if ("&".equals(text) && (place == binaryExpression.getLeft() && binaryExpression.getRight().isMetaTypeReference() ||
                                 place == binaryExpression.getRight() && binaryExpression.getLeft().isMetaTypeReference())) {
          // typeReference & expression
        }
        else if ("->".equals(text)) {
          // closure expression -> statement
        }
        else if ("=".equals(text)) {
          final SwiftLogicalExpression right = binaryExpression.getRight();
          if (place == right) {
            // For `a = b` the right side is expected to be the type of the left side.
            addType(binaryExpression.getLeft().getType());
          }
          else {
            SwiftType type = right.getType();
            if (type != SwiftType.UNKNOWN) {
              // The left side of an assignment is expected covariantly from the right's type, so
              // any supertype of it fits; an unknown right type adds nothing.
              addType(SwiftExpectedTypeInfo.covariant(type));
            }
          }
        }
        else {
          // While typing `x == ` or `x != `, the other operand's type is offered when it is
          // Equatable, ahead of the operator's parameter types.
          if (myIncompleteCode && isEqualOrNotEqualOperator(operator)) {
            SwiftType type = place == binaryExpression.getRight() ? binaryExpression.getLeft().getType() : binaryExpression.getRight().getType();
            SwiftPlace context = myContext;
            SwiftClassType equatable = myTypeFactory.createClassType(SwiftCommonClassNames.swiftEquatable, context);
            if (equatable.isAssignableFrom(type, context)) {
              addType(type);
            }
          }
          // The second parameter is used when the place is the right operand, otherwise the first.
          fromOperatorSign(operator.getOperatorSign(), place == binaryExpression.getRight());
        }
      }
      else if (parent instanceof SwiftLogicalTernaryExpression) {
        SwiftLogicalTernaryExpression ternaryExpression = (SwiftLogicalTernaryExpression)parent;
        if (place == ternaryExpression.getLeft()) {
          // The condition of `c ? a : b` is expected to be Bool.
          addType(myTypeFactory.createClassType(SwiftCommonClassNames.swiftBool, SwiftContext.of(place)));
        }
        else {
          // Both branches of a ternary are expected to have whatever the whole ternary is expected
          // to have.
          fromExpectedTypesFor(parent);
        }
      }
      else {
        // An `is` expression adds nothing; any other kind of logical parent is reported as an
        // assertion failure.
        OCLog.LOG.assertTrue(parent instanceof SwiftLogicalIsExpression, "Unexpected logical expression");
      }
    }

    private static boolean isEqualOrNotEqualOperator(@NotNull SwiftBinaryOperator operator) {
      final String text = operator.getText();
      return "==".equals(text) || "!=".equals(text);
    }

    @Override
    public void visitAwaitExpression(@NotNull SwiftAwaitExpression o) {
      // `await` does not change the type, so the operand takes the same expectations as the whole
      // expression.
      fromExpectedTypesFor(o);
    }

    @Override
    public void visitTryExpression(@NotNull SwiftTryExpression o) {
      // The operand of any `try` takes the same expectations as the whole expression.
      fromExpectedTypesFor(o);
      // For `try?`, the same query runs a second time to derive the component of each expected
      // optional.
      if (o.getTryOperator().isSuppressedWithNull()) {
        for (SwiftExpectedTypeInfo expectedTypeInfo : getExpectedTypes(o)) {
          SwiftOptionalType asOptional = SwiftTypeUtilKt.asOptionalType(expectedTypeInfo.getType());
          if (asOptional != null) {
            SwiftType component = asOptional.getComponent();
            // An expected Int? adds Int as well; an expected Int?? adds nothing more, because its
            // component is itself optional.
            if (SwiftTypeUtilKt.asOptionalType(component) == null) {
              addType(component);
            }
          }
        }
      }
    }

    @Override
    public void visitArgumentList(@NotNull SwiftArgumentList o) {
      // The argument list is transparent, so its parent call or subscript decides.
      o.getParent().accept(this);
    }

    @Override
    public void visitArgument(@NotNull final SwiftArgument o) {
      // Arguments are assumed to sit directly in an argument list; the cast fails otherwise.
      assert o.getParent() instanceof SwiftArgumentList;
      final SwiftArgumentList argumentList = (SwiftArgumentList)o.getParent();
      final boolean isCall = argumentList.getParent() instanceof SwiftCall;
      // Incomplete code under a call maps the arguments typed so far onto each candidate's
      // parameters instead of relying on complete callee types.
      if (myIncompleteCode) {
        final PsiElement parent = argumentList.getParent();
        if (parent instanceof SwiftCall) {
          processCallArguments(o, (SwiftCall<?>)parent);
          return;
        }
      }
      // Otherwise the argument list's expected types are used, which for a call are the prepared
      // types of each candidate.
      final List<SwiftExpectedTypeInfo> expectedTypes = getExpectedTypes(argumentList);
      for (SwiftExpectedTypeInfo info : expectedTypes) {
        SwiftType variant = info.getType().resolveType();
        if (variant instanceof SwiftFunctionType && isCall) {
          SwiftFunctionDomainType domain = ((SwiftFunctionType)variant).getDomain();
          // Finds the parameter that this argument maps to in the candidate's domain; -1 means no
          // parameter matches, and nothing is added.
          int parameterIndex = SwiftResolveUtil.getFunctionParameterIndexByArgument(o, domain);
          if (parameterIndex != -1) {
            fromFunctionParameter(domain.get(parameterIndex), null, true);
          }
        }
        else if (variant instanceof SwiftTupleType) {
          SwiftTupleType tuple = (SwiftTupleType)variant;
          SwiftTypeAssignabilityChecker checker = new SwiftTypeAssignabilityChecker(myContext);
          // A tuple expectation is matched against all argument types in complete code, but only
          // up to this argument in incomplete code.
          final SwiftTupleType arguments =
            SwiftBuildingService.getInstance().buildArgumentListType(argumentList, myIncompleteCode ? o.getIndex() : -1, !myIncompleteCode);
          final SwiftCallArgumentMap<Object> map = tuple.mapTupleArguments(arguments, myContext, checker, true, myIncompleteCode);
          if (map != null && o.getExpression() != null) {
            final int argIndex = o.getIndex();
            // An argument can map to several parameters, and every one of them contributes its
            // type.
            final IntList parameterIndices = map.getPossibleParameters(argIndex);
            for (int i = 0; i < parameterIndices.size(); i++) {
              int parameterIndex = parameterIndices.get(i);
              SwiftSequencedType.Item parameter = tuple.get(parameterIndex);
              addType(parameter.getSwiftType());
            }
          }
        }
        else if (o.getIndex() == 0 && (myIncompleteCode || argumentList.getArgumentList().size() == 1)) {
          addType(variant);
        }
        else {
          // Any other expectation adds nothing; in complete code it is still checked against being
          // an unresolved generic variable.
          checkNotGenericVariable(variant);
        }
      }
    }

    /**
     * Maps the arguments up to this one onto each candidate's parameters and takes the type of the
     * parameter that the last argument lands on.
     */
    private void processCallArguments(@NotNull SwiftArgument o, @NotNull SwiftCall<?> call) {
      final SwiftTupleType argumentPrefix = call.getArgumentType(o.getIndex(), !myIncompleteCode);
      final SwiftTypeAssignabilityChecker checker = new SwiftTypeAssignabilityChecker(myContext);

      // A closure called directly offers its own function type as the only domain to map against.
      if (call.getInvokedExpression() instanceof SwiftClosureExpression) {
        final SwiftType type = call.getInvokedExpression().getType();
        if (type instanceof SwiftFunctionType) {
          processCallArguments(o, argumentPrefix, checker, ((SwiftFunctionType)type).getDomain());
        }
      }
      else {
        // Candidates are resolved around this argument's index, and their generics are erased so
        // that parameter types stay usable before inference.
        final List<? extends SwiftSymbolResult<? extends SwiftSymbol>> results =
          ContainerUtil.map(
            call.multiResolveReference(false, o.getIndex(), !myIncompleteCode),
            SwiftSubstitutionUtil::eraseGenerics
          );

        for (SwiftSymbolResult<? extends SwiftSymbol> result : results) {
          final SwiftFunctionType type =
            SwiftTypeUtilKt.asFunctionType(SwiftTypeUtil.prepareType(result, null, true, SwiftPlace.of(call)));
          if (type != null) {
            processCallArguments(o, argumentPrefix, checker, type.getDomain());
          }
        }
      }
    }

    private void processCallArguments(@NotNull SwiftArgument o,
                                      SwiftTupleType argumentPrefix,
                                      SwiftTypeAssignabilityChecker checker,
                                      SwiftFunctionDomainType domain) {
      processCallArguments(o, argumentPrefix, checker, domain, domain);
    }

    /**
     * domain provides the parameter type that is reported, while mappedDomain is only used to
     * decide which parameter the argument maps to; they differ when a partial substitutor has been
     * applied.
     */
    private void processCallArguments(@NotNull SwiftArgument o,
                                      SwiftTupleType argumentPrefix,
                                      SwiftTypeAssignabilityChecker checker,
                                      SwiftFunctionDomainType domain,
                                      SwiftFunctionDomainType mappedDomain) {
      // A null map means the prefix cannot fit this candidate, so the candidate contributes
      // nothing.
      final SwiftCallArgumentMap<Object> map = mappedDomain.mapTupleArguments(argumentPrefix, myContext, checker, true, myIncompleteCode);
      if (map == null) {
        return;
      }
      // The last item of the prefix is the argument in question; -1 means it fell on no parameter.
      final int parameter = map.getParameter(argumentPrefix.itemCount() - 1);
      if (parameter == -1) {
        return;
      }
      final SwiftFunctionDomainType.ParameterItem item = domain.get(parameter);
      if (!hasApplicableArgumentLabel(item, parameter, o, map, argumentPrefix)) {
        return;
      }
      // Inout is kept unless the parameter type itself drops it, so an inout parameter is only
      // offered to an explicit `&x` argument.
      fromParameterType(item.getSwiftType(), true);
    }

    /**
     * Decides whether the argument's label fits the parameter it was mapped to, so a label
     * mismatch does not yield a wrong expectation.
     */
    private static boolean hasApplicableArgumentLabel(@NotNull SwiftFunctionDomainType.ParameterItem item,
                                                      int index,
                                                      @NotNull SwiftArgument argument,
                                                      @NotNull SwiftCallArgumentMap<Object> map,
                                                      @NotNull SwiftTupleType argumentPrefix) {
      // The first trailing closure is written without a label and fits whatever parameter it is
      // mapped to.
      if (argument instanceof SwiftTrailingClosureArgument && ((SwiftTrailingClosureArgument)argument).getTrailingClosureIndex() == 0) {
        return true;
      }
      final String argName = argument.getName();
      final String itemName = item.getExternalName();
      // Labels match when they are equal, including when neither side has one.
      if (Objects.equals(itemName, argName)) {
        return true;
      }
      SwiftType type = item.getSwiftType();
      // A labelled variadic parameter also fits when any argument mapped to it carries that label,
      // since only the first of its arguments is written with the label.
      if (type instanceof SwiftEllipsisType && itemName != null) {
        ArgumentResult arguments = map.getMapping(index);
        if (arguments instanceof ArgumentResult.Variadic) {
          for (int i : arguments.getArguments()) {
            SwiftSequencedType.Item arg = argumentPrefix.get(i);
            if (Objects.equals(itemName, arg.getExternalName())) {
              return true;
            }
          }
        }
      }
      return false;
    }

    @Override
    public void visitParenthesizedExpression(@NotNull SwiftParenthesizedExpression o) {
      // While typing, a parenthesized operand takes its parent's expectations; in complete code
      // the type of the parenthesized expression itself is used.
      if (myIncompleteCode) {
        fromExpectedTypesFor(o);
      }
      else {
        fromExpression(o);
      }
    }

    @Override
    public void visitReturnStatement(@NotNull SwiftReturnStatement o) {
      // An explicit return accepts Void as an expected type, unlike an implicit return.
      fromSurroundingReturnType(o, true);
      super.visitReturnStatement(o);
    }

    /**
     * Finds the nearest control-flow owner and reads its return type: a function, subscript or
     * initializer, a closure, or a getter or implicit getter of a property or subscript.
     */
    public void fromSurroundingReturnType(@NotNull PsiElement o, boolean allowVoid) {
      SwiftPsiElement returnStatementOwner = PsiTreeUtil.getParentOfType(o, SwiftControlFlowOwner.class);
      if (returnStatementOwner instanceof SwiftCallableDeclaration) {
        fromCallable((SwiftCallableDeclaration<?>)returnStatementOwner, allowVoid);
      }
      else if (returnStatementOwner instanceof SwiftClosureExpression) {
        fromClosure((SwiftClosureExpression)returnStatementOwner);
      }
      else if (returnStatementOwner instanceof SwiftModifierClause) {
        if (returnStatementOwner instanceof SwiftGetterClause) {
          fromGetterClause((SwiftGetterClause)returnStatementOwner, allowVoid);
        }
        else if (returnStatementOwner instanceof SwiftImplicitGetterClause) {
          // An implicit getter's parent is either a property declaration or a subscript
          // declaration.
          final PsiElement parent = returnStatementOwner.getParent();
          if (parent instanceof SwiftPatternInitializer) {
            fromPatternInitializer((SwiftPatternInitializer)parent, allowVoid);
          }
          else if (parent instanceof SwiftSubscriptDeclaration) {
            fromCallable((SwiftCallableDeclaration<?>)parent, allowVoid);
          }
        }
      }
    }

    @Override
    public void visitTrailingClosureArgument(@NotNull final SwiftTrailingClosureArgument trailingClosureArgument) {
      // A trailing closure is handled by its call, which finds the closure's parameter through
      // visitCall.
      trailingClosureArgument.getParent().accept(this);
    }

    @Override
    public void visitClosureExpression(@NotNull SwiftClosureExpression o) {
      // Only a single expression that implicitly returns from the closure body is expected to
      // match the closure's result type.
      if (myPlace instanceof SwiftExpression && SwiftReturnUtil.isImplicitlyReturningExpression((SwiftExpression)myPlace)) {
        fromClosure(o);
      }
    }

    /**
     * Void is left out because an expression in an implicitly returning position need not produce
     * a value.
     */
    private void typeIfNotVoid(@NotNull SwiftType declaredType) {
      if (declaredType.resolveType() != SwiftType.VOID) {
        addType(declaredType);
      }
    }

    @Override
    public void visitReferenceExpression(@NotNull SwiftReferenceExpression o) {
      // Only the qualifier of `q.member` is handled; it is expected to be a type that contains the
      // resolved member.
      if (myPlace == o.getQualifier()) addMemberContainingTypes(o);
    }

    /**
     * For each resolved member with a containing type, the substitutor's Self type is substituted
     * and added, so a generic container appears with its inferred arguments.
     */
    private void addMemberContainingTypes(@NotNull SwiftReferenceElement<?> o) {
      final List<? extends SwiftSymbolResult<? extends SwiftSymbol>> results = o.multiResolveReference(!myIncompleteCode);
      for (SwiftSymbolResult<? extends SwiftSymbol> result : results) {
        final SwiftSymbol symbol = result.getSymbol();
        final SwiftSubstitutor substitutor = result.getSubstitutor();
        final SwiftTypeSymbol self = substitutor.getSelf();

        if (self != null && symbol instanceof SwiftMemberSymbol && ((SwiftMemberSymbol)symbol).getContainingTypeSymbol() != null) {
          addType(substitutor.substitute(self.getSwiftType()));
        }
      }
    }

    @Override
    public void visitInoutExpression(@NotNull SwiftInoutExpression o) {
      // For `&x`, each inout expectation gives its inner type; expectations that are not inout are
      // dropped.
      for (SwiftExpectedTypeInfo info : getExpectedTypes(o)) {
        if (SwiftTypeUtilKt.isInout(info.getType())) {
          addType(SwiftTypeUtilKt.unwrapInout(info.getType()));
        }
      }
    }

    /**
     * In `let x: T = expr` the annotation's type element is expected covariantly from the
     * initializer's type, so any supertype of it fits.
     */
    @Override
    public void visitTypeAnnotation(@NotNull SwiftTypeAnnotation o) {
      final PsiElement parent = o.getParent();
      if (parent instanceof SwiftTypeAnnotatedPattern) {
        final PsiElement parent1 = parent.getParent();
        if (parent1 instanceof SwiftPatternInitializer) {
          SwiftInitializer initializer = ((SwiftPatternInitializer)parent1).getInitializer();
          if (initializer != null) {
            final SwiftExpression expression = initializer.getExpression();
            if (expression != null) {
              addType(SwiftExpectedTypeInfo.covariant(expression.getType()));
            }
          }
        }
      }
    }

    /**
     * A type argument in `Name<A, B>` is expected to be the generic parameter at its position,
     * substituted by the reference's substitutor.
     */
    @Override
    public void visitGenericArgumentClause(@NotNull SwiftGenericArgumentClause o) {
      final PsiElement parent = o.getParent();
      if (!(parent instanceof SwiftReferenceExpression) && !(parent instanceof SwiftReferenceTypeElement)) {
        return;
      }
      // The parent is resolved as a whole; an unresolved reference gives nothing to expect.
      final SwiftSymbolResult symbolResult = ((SwiftQualifiedReferenceElement)parent).advancedResolve().asSymbolResult();
      if (symbolResult == null) {
        return;
      }
      final SwiftSymbol symbol = symbolResult.getSymbol();
      final SwiftSubstitutor substitutor = symbolResult.getSubstitutor();

      final List<SwiftGenericParameterSymbol> parameters =
        (symbol instanceof SwiftGenericOwnerSymbol) ? ((SwiftGenericOwnerSymbol)symbol).getEffectiveGenericParameters() : Collections.emptyList();
      final List<SwiftTypeElement> typeElements = o.getTypeElementList();
      // A count of type arguments that differs from the count of generic parameters gives no
      // reliable position mapping, so nothing is added.
      if (typeElements.size() != parameters.size()) {
        return;
      }
      int index = typeElements.indexOf(myPlace);
      if (index == -1) {
        OCLog.LOG.error("type elements don't contain myPlace");
        return;
      }

      SwiftGenericParameterSymbol parameter = parameters.get(index);
      // Type symbols provide their own generic variance; any other generic owner uses invariant.
      addType(SwiftExpectedTypeInfo.of(substitutor.substitute(parameter),
                                       symbol instanceof SwiftTypeSymbol ? SwiftTypeUtil.getGenericVarianceOfType((SwiftTypeSymbol)symbol,
                                                                                                                   myContext.getProject())
                                                                         : SwiftCovariance.invariant));
    }

    @Override
    public void visitOptionalTypeElement(@NotNull SwiftOptionalTypeElement o) {
      processOptionalOrImplicitlyUnwrappedOptional(o);
    }

    @Override
    public void visitImplicitlyUnwrappedOptionalTypeElement(@NotNull SwiftImplicitlyUnwrappedOptionalTypeElement o) {
      processOptionalOrImplicitlyUnwrappedOptional(o);
    }

    /**
     * Handles `T?` and `T!` type elements by peeling one optional level from each expected type.
     */
    private void processOptionalOrImplicitlyUnwrappedOptional(@NotNull SwiftTypeElement o) {
      for (SwiftExpectedTypeInfo info : getExpectedTypes(o)) {
        SwiftType type = info.getType();
        checkNotGenericVariable(type);
        SwiftOptionalType optionalType = SwiftTypeUtilKt.asOptionalType(type);
        if (optionalType == null) {
          // A non-optional expectation is kept only when it is covariant, since a wider type can
          // still be satisfied by an optional's component.
          if (info.getCovariance() == SwiftCovariance.covariant) {
            addType(SwiftExpectedTypeInfo.of(type, SwiftCovariance.covariant));
          }
        }
        else if ((o instanceof SwiftOptionalTypeElement) ||
                 info.getCovariance() != SwiftCovariance.invariant ||
                 (optionalType instanceof SwiftImplicitlyUnwrappedType)) {
          // A contravariant expectation becomes invariant for the component; covariant and
          // invariant ones keep their variance.
          SwiftCovariance originalVariance = info.getCovariance();
          SwiftCovariance variance = originalVariance == SwiftCovariance.contravariant ? SwiftCovariance.invariant : originalVariance;
          addType(SwiftExpectedTypeInfo.of(optionalType.getComponent(), variance));
        }
      }
    }

    @Override
    public void visitMetaTypeElement(@NotNull SwiftMetaTypeElement o) {
      // `T.Type` takes the instance type of each expected metatype, with its variance unchanged.
      for (SwiftExpectedTypeInfo info : getExpectedTypes(o)) {
        SwiftMetaType metaType = SwiftTypeUtilKt.asMetaType(info.getType());
        if (metaType != null) {
          addType(SwiftExpectedTypeInfo.of(metaType.getComponent(), info.getCovariance()));
        }
      }
    }

    @Override
    public void visitArrayDictionaryTypeElement(@NotNull SwiftArrayDictionaryTypeElement o) {
      for (SwiftExpectedTypeInfo info : getExpectedTypes(o)) {
        if (o.isDictionary()) {
          SwiftDictionaryType dictType = SwiftTypeUtilKt.asDictionaryType(info.getType());
          if (dictType != null) {
            // For `[K: V]` the key element takes the dictionary's key type, and any other child is
            // treated as the value.
            if (myPlace == o.getKeyTypeElement()) {
              addType(SwiftExpectedTypeInfo.of(dictType.getKeyType(), info.getCovariance()));
            }
            else {
              addType(SwiftExpectedTypeInfo.of(dictType.getValueType(), info.getCovariance()));
            }
          }
        }
        else {
          SwiftArrayType arrayType = SwiftTypeUtilKt.asArrayType(info.getType());
          if (arrayType != null) {
            // For `[T]` the element takes the expected array's component type.
            addType(SwiftExpectedTypeInfo.of(arrayType.getComponentType(), info.getCovariance()));
          }
        }
      }
    }

    @Override
    public void visitFunctionTypeElement(@NotNull SwiftFunctionTypeElement o) {
      for (SwiftExpectedTypeInfo info : getExpectedTypes(o)) {
        SwiftFunctionType functionType = SwiftTypeUtilKt.asFunctionType(info.getType());
        if (functionType == null) {
          continue;
        }
        // The result side of a function type keeps the expected variance.
        if (myPlace == o.getImage()) {
          addType(SwiftExpectedTypeInfo.of(functionType.getImage(), info.getCovariance()));
        }
        else {
          SwiftTypeElement domain = o.getDomain();
          OCLog.LOG.assertTrue(myPlace == domain);
          // A tuple domain is handled per item in visitTupleTypeItem, so only a single non-tuple
          // domain element can reach this point.
          OCLog.LOG.assertTrue(!(domain instanceof SwiftTupleTypeElement));

          SwiftFunctionDomainType expectedDomain = functionType.getDomain();
          // Only a one-parameter expected function fits a single domain element; its variance is
          // inverted because parameters vary in the opposite direction.
          if (expectedDomain.itemCount() == 1) {
            SwiftType singleItem = expectedDomain.get(0).getSwiftType();
            addType(SwiftExpectedTypeInfo.of(singleItem, info.getCovariance().invert()));
          }
        }
      }
    }

    /**
     * Handles an item of a tuple type element, either as a parameter of a function type domain or
     * as an element of a plain tuple.
     */
    @Override
    public void visitTupleTypeItem(@NotNull final SwiftTupleTypeItem o) {
      final PsiElement parent = o.getParent();
      if (!(parent instanceof SwiftTupleTypeElement)) {
        return;
      }
      final SwiftTupleTypeElement tupleTypeElement = (SwiftTupleTypeElement)parent;
      final List<SwiftTupleTypeItem> items = tupleTypeElement.getItems();
      final int index = items.indexOf(o);
      if (index == -1) {
        OCLog.LOG.error("tupleTypeElement doesn't contain o");
        return;
      }
      final int itemSize = items.size();
      // For a function domain the function type element is asked, and each expected domain with
      // the same arity gives the parameter at the same position, with inverted variance.
      if (isFunctionTypeDomain(tupleTypeElement)) {
        final List<SwiftExpectedTypeInfo> typeInfos = getExpectedTypes(tupleTypeElement.getParent());
        for (SwiftExpectedTypeInfo info : typeInfos) {
          final SwiftFunctionType functionType = SwiftTypeUtilKt.asFunctionType(info.getType());
          if (functionType == null) {
            continue;
          }
          final SwiftFunctionDomainType expectedDomain = functionType.getDomain();
          if (expectedDomain.itemCount() != itemSize) {
            continue;
          }
          SwiftType item = expectedDomain.get(index).getSwiftType();
          addType(SwiftExpectedTypeInfo.of(item, info.getCovariance().invert()));
        }
      }
      else {
        final List<SwiftExpectedTypeInfo> typeInfos = getExpectedTypes(tupleTypeElement);
        if (typeInfos.isEmpty()) {
          return;
        }
        // Labels must decide which expected element an item corresponds to, so a copy of the
        // element with all types made soft is matched against each expected tuple.
        final SwiftTupleType softTuple = buildSoftTupleType(tupleTypeElement, items);
        for (SwiftExpectedTypeInfo info : typeInfos) {
          final SwiftType item = extractItem(info, index, itemSize, softTuple);
          if (item != null) {
            addType(SwiftExpectedTypeInfo.of(item, info.getCovariance()));
          }
        }
      }
    }

    /**
     * A non-tuple expectation fits only a one-item element; a tuple must have the same arity, and
     * then its label mapping picks the element.
     */
    @Nullable
    private SwiftType extractItem(@NotNull SwiftExpectedTypeInfo info, int index, int itemSize, @NotNull SwiftTupleType softTuple) {
      final SwiftTupleType tupleType = SwiftTypeUtilKt.asTupleType(info.getType());
      if (tupleType == null) {
        return itemSize == 1 ? info.getType() : null;
      }
      if (tupleType.itemCount() != itemSize) {
        return null;
      }
      final Integer integer = findIndexInExpectedTupleType(tupleType, index, softTuple);
      if (integer == null) {
        return null;
      }
      return tupleType.get(integer).getSwiftType();
    }

    /**
     * The soft tuple is mapped onto the expected tuple; only a mapping to one plain argument
     * yields an index, and variadic or missing mappings give null.
     */
    @Nullable
    private Integer findIndexInExpectedTupleType(@NotNull SwiftTupleType tupleType, int index, @NotNull SwiftTupleType softTuple) {
      final SwiftTypeAssignabilityChecker checker = new SwiftTypeAssignabilityChecker(myContext);
      final SwiftCallArgumentMap<Object> argumentMap = softTuple.mapTupleArguments(tupleType, myContext, checker, true, false);
      if (argumentMap == null) {
        return null;
      }
      final Ref<Integer> ref = Ref.create();
      argumentMap.getMapping(index).accept(new ArgumentResultVisitor() {
        @Override
        public void visitArgument(ArgumentResult.Argument argument) {
          ref.set(argument.getArgument());
        }
      });
      return ref.get();
    }

    /**
     * Each item's type node is replaced by SOFT while the element is built again, so only its
     * labels and shape remain for matching.
     */
    @NotNull
    private static SwiftTupleType buildSoftTupleType(@NotNull SwiftTupleTypeElement tupleTypeElement, @NotNull List<SwiftTupleTypeItem> items) {
      final Map<ASTNode, SwiftType> map = new HashMap<>();
      for (SwiftTupleTypeItem item : items) {
        final ASTNode node = item.getTypeElement().getNode();
        map.put(node, SwiftType.SOFT);
      }
      SwiftTupleType type =
        (SwiftTupleType)SwiftBuildingService.getInstance().buildType(tupleTypeElement, node -> map.get(node));
      return type;
    }

    /**
     * True only for the tuple that is the domain of a function type element, not for its result.
     */
    private static boolean isFunctionTypeDomain(@NotNull SwiftTupleTypeElement o) {
      final PsiElement parent = o.getParent();
      return parent instanceof SwiftFunctionTypeElement && ((SwiftFunctionTypeElement)parent).getDomain() == o;
    }

    private void fromGetterClause(@Nullable SwiftGetterClause getterClause, boolean allowVoid) {
      if (getterClause != null) {
        // The grandparent of a getter is either the property declaration or the subscript
        // declaration.
        final PsiElement pparent = getterClause.getParent().getParent();
        if (pparent instanceof SwiftPatternInitializer) {
          fromPatternInitializer((SwiftPatternInitializer)pparent, allowVoid);
        }
        else if (pparent instanceof SwiftSubscriptDeclaration) {
          fromCallable((SwiftCallableDeclaration<?>)pparent, allowVoid);
        }
      }
    }

    /**
     * Only a pattern with an explicit type annotation gives an expectation; an inferred property
     * type is not used.
     */
    private void fromPatternInitializer(@Nullable SwiftPatternInitializer patternInitializer, boolean allowVoid) {
      if (patternInitializer != null) {
        final SwiftPattern pattern = patternInitializer.getPattern();
        if (pattern instanceof SwiftTypeAnnotatedPattern) {
          fromAnnotation(((SwiftTypeAnnotatedPattern)pattern).getTypeAnnotation(), allowVoid);
        }
      }
    }

    /**
     * A closure's result type is its function image; a closure without a function type adds
     * nothing.
     */
    private void fromClosure(@NotNull SwiftClosureExpression closure) {
      SwiftType closureType = closure.getType();
      if (closureType instanceof SwiftFunctionType) {
        addType(((SwiftFunctionType)closureType).getImage());
      }
    }

    private void fromCallable(@Nullable SwiftCallableDeclaration<?> declaration, boolean allowVoid) {
      SwiftCallableSymbol symbol = null;
      if (declaration instanceof SwiftFunctionDeclaration) {
        symbol = ((SwiftFunctionDeclaration)declaration).getSwiftSymbol();
      }
      else if (declaration instanceof SwiftSubscriptDeclaration) {
        symbol = ((SwiftSubscriptDeclaration)declaration).getSwiftSymbol();
      }
      else if (declaration instanceof SwiftInitializerDeclaration) {
        symbol = ((SwiftInitializerDeclaration)declaration).getSwiftSymbol();
      }
      if (symbol != null) {
        // The return expectation is the image of the declared function type.
        SwiftType type = symbol.getSwiftDeclaredType().getImage();
        if (symbol instanceof SwiftInitializerSymbol) {
          // A failable initializer's body may `return nil`, so an Optional of nil is expected
          // there; other initializers expect no return value at all.
          type = type instanceof SwiftOptionalType ? myTypeFactory.createOptionalType(SwiftType.NIL, SwiftContext.of(declaration)) : null;
        }
        if (type != null) {
          if (allowVoid) {
            addType(type);
          }
          else {
            typeIfNotVoid(type);
          }
        }
      }
    }

    private void fromExpectedTypesFor(@NotNull PsiElement o) {
      for (SwiftExpectedTypeInfo info : getExpectedTypes(o)) {
        addType(info);
      }
    }

    private void fromExpectedTypesFor(@NotNull SwiftLogicalExpression o) {
      for (SwiftExpectedTypeInfo info : getExpectedTypes(o)) {
        addType(info);
      }
    }

    private void fromExpression(@Nullable SwiftExpression expression) {
      if (expression != null) {
        addType(expression.getType());
      }
    }

    /**
     * Reads the annotated type; with allowVoid false a Void annotation is skipped.
     */
    private void fromAnnotation(@Nullable SwiftTypeAnnotation annotation, boolean allowVoid) {
      if (annotation != null) {
        SwiftTypeElement typeElement = annotation.getTypeElement();
        if (typeElement != null) {
          if (allowVoid) {
            addType(typeElement.getType());
          }
          else {
            typeIfNotVoid(typeElement.getType());
          }
        }
      }
    }

    /**
     * Applies the candidate's substitutor, if given, before handing the type to fromParameterType.
     */
    private void fromFunctionParameter(@Nullable SwiftFunctionDomainType.ParameterItem parameter,
                                       @Nullable SwiftSubstitutor substitutor,
                                       boolean requireExplicitInout) {
      if (parameter == null) return;
      SwiftType swiftType = parameter.getSwiftType();
      if (substitutor != null) {
        swiftType = substitutor.substitute(swiftType);
      }
      fromParameterType(swiftType, requireExplicitInout);
    }

    private void fromParameterType(SwiftType swiftType, boolean requireExplicitInout) {
      // A variadic parameter `T...` is expected element by element, so its component is used.
      if (swiftType instanceof SwiftEllipsisType) {
        swiftType = ((SwiftEllipsisType)swiftType).getComponent();
      }
      swiftType = SwiftTypeUtilKt.unwrapIsolated(swiftType);
      if (!requireExplicitInout) {
        // Inout is dropped unless the argument must be an explicit `&x`, as operator operands need
        // not be.
        swiftType = SwiftTypeUtilKt.unwrapInout(swiftType);
      }
      if (myUnwrapAutoclosures && swiftType.isAutoclosure()) {
        SwiftFunctionType closureType = SwiftTypeUtilKt.asFunctionType(swiftType);
        if (closureType != null) {
          // An autoclosure parameter is expected to receive an expression of its result type.
          addType(closureType.getImage());
          // From Swift 5.0 on only the result type is offered; older language versions also accept
          // the function type itself.
          if (SwiftCompilerSettings.getSwiftVersion(myContext).isOrGreaterThan(5, 0)) {
            return;
          }
        }
      }

      addType(swiftType);
    }

    /**
     * A null flag means a unary operator with one parameter; a non-null flag means a binary
     * operator with two parameters, using the second when the flag is true.
     */
    private void fromOperatorSign(@Nullable SwiftOperatorSign sign, @Nullable Boolean useSecondParameter) {
      if (sign == null) {
        return;
      }
      final boolean isBinary = useSecondParameter != null;
      final boolean doUseSecond = isBinary && useSecondParameter;
      final int expectedDomainSize = isBinary ? 2 : 1;
      final int index = doUseSecond ? 1 : 0;
      // Generics are erased from each candidate, so a generic operator still offers a parameter
      // type instead of an unresolved variable.
      for (SwiftSymbolResult resolveResult : ContainerUtil.map(resolveOperatorSign(sign, index), SwiftSubstitutionUtil::eraseGenerics)) {
        SwiftFunctionType type = SwiftTypeUtil.getFunctionType(resolveResult);
        if (type != null) {
          SwiftFunctionDomainType domain = type.getDomain();
          // Candidates whose parameter count does not match the operator's arity are skipped, such
          // as a unary overload of a binary sign.
          if (domain.itemCount() == expectedDomainSize) {
            fromFunctionParameter(domain.get(index), resolveResult.getSubstitutor(), false);
          }
        }
      }
    }

    @NotNull
    private List<? extends SwiftSymbolResult<? extends SwiftSymbol>> resolveOperatorSign(@NotNull SwiftOperatorSign sign, int index) {
      // Complete code resolves the sign strictly with no position hint.
      if (!myIncompleteCode) {
        return sign.multiResolveReference(true);
      }

      final SwiftReference symbolReference = sign.getSwiftReference();
      if (symbolReference instanceof SwiftCallableReference) {
        // While typing, only callable references are resolved, with the operand index as a hint
        // and no strict typing; other references give no candidates.
        return sign.multiResolveReference(false, index, false);
      }
      return Collections.emptyList();
    }

    /**
     * Plain types are recorded as contravariant, meaning a value of the type or a subtype fits the
     * place.
     */
    private void addType(@Nullable SwiftType type) {
      if (type != null) {
        addType(SwiftExpectedTypeInfo.contravariant(type));
      }
    }

    private void addType(@NotNull SwiftExpectedTypeInfo type) {
      // Types containing soft or unknown parts carry no usable expectation and are not stored.
      if (!SwiftSubstitutorInferenceHelper.hasSoftOrUnknown(type.getType())) {
        myTypeList.add(type);
      }
    }

    public List<SwiftExpectedTypeInfo> getExpectedTypes() {
      return myTypeList;
    }

    public List<SwiftRequirementInfo> getRequirements() {
      return myRequirements;
    }

    /**
     * Reports unresolved generic variables only in complete code, where they should not remain
     * after resolution.
     */
    private void checkNotGenericVariable(@NotNull SwiftType type) {
      if (!myIncompleteCode)
      SwiftResolveUtil.checkNotGenericVariable(type);
    }
  }

  /**
   * Expected type for the inside of a key path: the value type is the regular expected type and
   * the root type is kept alongside it.
   */
  public static class SwiftKeyPathExpectedTypeInfo extends SwiftExpectedTypeInfo {

    @NotNull
    private final SwiftType myRootType;

    SwiftKeyPathExpectedTypeInfo(@NotNull final SwiftType rootType, @NotNull final SwiftType valueType) {
      // The value type is stored as contravariant, as plain types are in addType.
      super(valueType, SwiftCovariance.contravariant);
      myRootType = rootType;
    }

    @NotNull
    public SwiftType getRootType() {
      return myRootType;
    }
  }
}
