/*
 * Checks whether an argument type fits a parameter type under one variance (covariant,
 * contravariant or invariant) and, along the way, records bindings for the generic variables that
 * a caller-supplied condition marks as targets, plus the cost of each implicit conversion used.
 * Every request enters through `check(param, arg, builder)`. It handles trivial cases, resolves
 * and simplifies both sides, then hands the parameter to the visitor that matches the current
 * variance. The visitors call back into `check` for component types and swap in an inverted or
 * invariant helper for function domains, metatype components and generic arguments. A null result
 * means the types do not fit; a non-null result is the `SwiftSubstitutorBuilder` holding the
 * bindings and conversion costs. Builders are changed in place, so any branch that tries one
 * alternative before another works on `partial.copy()`.
 */
package com.jetbrains.swift.psi.impl.types.substitution;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.jetbrains.swift.SwiftCompilerSettings;
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.inheritance.SwiftInheritanceService;
import com.jetbrains.swift.codeinsight.resolve.inheritance.SwiftSubstitutionCache;
import com.jetbrains.swift.codeinsight.resolve.mapping.SwiftCallArgumentMap;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftSubstitutedReference;
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericVariable;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.impl.types.SwiftImplementationMetaType;
import com.jetbrains.swift.psi.impl.types.SwiftNonSubstitutedGenericType;
import com.jetbrains.swift.psi.impl.types.SwiftProtocolMetaType;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtilKt;
import com.jetbrains.swift.psi.types.SwiftArrayType;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftEllipsisType;
import com.jetbrains.swift.psi.types.SwiftExistentialType;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftImplicitlyUnwrappedType;
import com.jetbrains.swift.psi.types.SwiftInoutIsolatedType;
import com.jetbrains.swift.psi.types.SwiftMetaType;
import com.jetbrains.swift.psi.types.SwiftNotForSubstitution;
import com.jetbrains.swift.psi.types.SwiftOpaqueType;
import com.jetbrains.swift.psi.types.SwiftOptionalType;
import com.jetbrains.swift.psi.types.SwiftPartialType;
import com.jetbrains.swift.psi.types.SwiftProtocolCompositionType;
import com.jetbrains.swift.psi.types.SwiftRecursiveTypeVisitor;
import com.jetbrains.swift.psi.types.SwiftReferenceClassType;
import com.jetbrains.swift.psi.types.SwiftSelfType;
import com.jetbrains.swift.psi.types.SwiftSoftType;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;
import com.jetbrains.swift.psi.types.SwiftTypeVisitor;
import com.jetbrains.swift.psi.types.SwiftVoidType;
import com.jetbrains.swift.psi.types.sequence.SwiftTypeChecker;
import com.jetbrains.swift.psi.types.sequence.SwiftTypeCheckerWithVariance;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;
import com.jetbrains.swift.symbols.SwiftGenericSymbol;
import com.jetbrains.swift.symbols.SwiftProtocolSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.swift.codeinsight.SwiftCommonClassNames.cgFloat;
import static com.jetbrains.swift.codeinsight.SwiftCommonClassNames.swiftAnyObject;
import static com.jetbrains.swift.codeinsight.SwiftCommonClassNames.swiftDouble;
import static com.jetbrains.swift.codeinsight.SwiftCommonClassNames.swiftExpressibleByNilLiteral;
import static com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil.isAnyHashableAndHashable;
import static com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil.isAnyObject;
import static com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil.isImplicitlyAssignablePointer;
import static com.jetbrains.swift.psi.impl.types.SwiftTypeUtil.checkInheritorOrSelf;
import static com.jetbrains.swift.psi.impl.types.SwiftTypeUtil.normalize;
import static com.jetbrains.swift.psi.impl.types.SwiftTypeUtil.simplify;
import static com.jetbrains.swift.psi.impl.types.SwiftTypeUtilKt.resolvesTo;
import static com.jetbrains.swift.psi.types.SwiftType.ANY;

/**
 * Implements `SwiftTypeCheckerWithVariance` so the same instance can be passed to tuple and
 * function-domain mapping, which call back into `check` once per element pair.
 */
public class SwiftSubstitutorInferenceHelper implements SwiftTypeCheckerWithVariance<SwiftSubstitutorBuilder> {
  /**
   * Variance used to compare `param` with `arg`; it picks the visitor in `createVisitor` and is
   * passed to every `addSubstitution`, `addEquation` and `addSelfSubstitution` call. Under
   * covariant the argument must be the parameter's symbol or an inheritor of it, and under
   * contravariant the reverse.
   */
  @NotNull private final SwiftCovariance myKind;
  @NotNull private final SwiftContext myContext;
  /**
   * Decides which generic symbols are inference targets. Only symbols it accepts get a
   * substitution through `substituteGeneric` or a deferred equation; every other generic is
   * compared structurally.
   */
  @NotNull private final Condition<SwiftGenericSymbol> myTargetVariableCondition;
  /**
   * When true, a `Self` type on the parameter side (or, in the invariant and contravariant
   * visitors, on the argument side) is bound through `addSelfSubstitution` instead of being
   * compared.
   */
  private final boolean mySelfIsTarget;

  /**
   * No generic symbol is a target and `Self` is not a target, so this helper never reaches
   * `substituteGeneric`, `substituteSelf` or an equation on its own: it only tests fit and counts
   * conversion costs.
   */
  public SwiftSubstitutorInferenceHelper(@NotNull SwiftContext context, @NotNull SwiftCovariance kind) {
    this(context, kind, false, Conditions.alwaysFalse());
  }

  public SwiftSubstitutorInferenceHelper(@NotNull SwiftContext context, @NotNull SwiftCovariance kind, boolean selfIsTarget,
                                         @NotNull Condition<SwiftGenericSymbol> targetVariableCondition) {
    myContext = context;
    myKind = kind;
    myTargetVariableCondition = targetVariableCondition;
    mySelfIsTarget = selfIsTarget;
  }

  /**
   * Reuses `this` when the variance is unchanged. Otherwise it copies the context, `Self` flag and
   * target condition, so the same variables stay targets after a variance flip.
   */
  @NotNull
  private SwiftSubstitutorInferenceHelper derive(@NotNull SwiftCovariance kind) {
    return kind == myKind ? this : new SwiftSubstitutorInferenceHelper(myContext, kind, mySelfIsTarget, myTargetVariableCondition);
  }

  /**
   * Used for function domains: a parameter function's inputs are compared with the argument
   * function's inputs under the opposite variance.
   */
  @NotNull
  private SwiftSubstitutorInferenceHelper invertedHelper() {
    return derive(myKind.invert());
  }

  /**
   * Used where the component types must match exactly, such as protocol metatype components and
   * the generic arguments of types that `isCovariantType` does not accept.
   */
  @NotNull
  private SwiftSubstitutorInferenceHelper invariantHelper() {
    return derive(SwiftCovariance.invariant);
  }

  /**
   * Runs a full check on a fresh builder seeded from `partial` and discards the bindings. The
   * result is true exactly when the check would have produced a builder.
   */
  public boolean checkWithoutInferring(@NotNull SwiftType param, @NotNull SwiftType arg, @NotNull SwiftSubstitutor partial) {
    return check(param, arg, new SwiftSubstitutorBuilderImpl(partial, myContext.getProject())) != null;
  }

  /**
   * Same as the builder-based `check`, but turns the resulting builder into a substitutor. Returns
   * null when the types do not fit.
   */
  @Nullable
  public SwiftSubstitutor check(@NotNull SwiftType param, @NotNull SwiftType arg, @NotNull SwiftSubstitutor partial) {
    SwiftSubstitutorBuilder builder = check(param, arg, new SwiftSubstitutorBuilderImpl(partial, myContext.getProject()));
    return builder != null ? builder.buildSubstitutor() : null;
  }

  @NotNull
  @Override
  public SwiftCovariance getVariance() {
    return myKind;
  }

  /**
   * The ordering is significant: an `UNKNOWN` argument fails before the `SOFT` test is reached, so
   * `UNKNOWN` against a `SOFT` parameter still yields null. The `param == arg` test is a reference
   * comparison, and it is repeated after resolution.
   */
  @Override
  @Nullable
  public SwiftSubstitutorBuilder check(@NotNull SwiftType param, @NotNull SwiftType arg, @NotNull SwiftSubstitutorBuilder builder) {
    if (arg == SwiftType.UNKNOWN) {
      return null;
    }
    if (arg == SwiftType.SOFT || param == SwiftType.SOFT || param == arg) {
      return builder;
    }

    // The parameter is resolved before a member type such as `S.Element` is substituted, so the
    // substitutor sees the resolved reference.
    param = param.resolveType();
    // A member type of a generic variable (`S.Element`) is that member of the variable's substitution found so far.
    if (param instanceof SwiftReferenceClassType && ((SwiftReferenceClassType)param).getReference() instanceof SwiftSubstitutedReference) {
      param = builder.buildSubstitutor().substitute(param);
      // Before the variable is found, the check waits as an equation, so the arguments' order does not matter.
      if (param instanceof SwiftReferenceClassType classType && classType.getReference() instanceof SwiftSubstitutedReference reference &&
          isTargetVariableCondition(reference.getQualifierSubstitution())) {
        builder.addEquation(param, arg, myKind, myContext, "member type of a generic variable");
        return builder;
      }
    }
    // The simplified but unresolved argument is kept and later reaches `substituteGeneric` as
    // `unresolvedArg`, so that form is what gets recorded for a target variable. The resolved form
    // drives all structural matching in the visitors.
    arg = SwiftTypeUtil.simplify(arg);
    SwiftType resolvedArg = arg.resolveType();

    if (param == resolvedArg) {
      return builder;
    }

    // Protocol compositions on either side are simplified and resolved again, so a visitor may
    // receive a different kind of type than the one written.
    if (param instanceof SwiftProtocolCompositionType) {
      param = ((SwiftProtocolCompositionType)param).simplify(myContext).resolveType();
    }
    if (arg instanceof SwiftProtocolCompositionType) {
      resolvedArg = ((SwiftProtocolCompositionType)resolvedArg).simplify(myContext).resolveType();
    }

    if (resolvedArg instanceof SwiftProtocolCompositionType) {
      resolvedArg = ((SwiftProtocolCompositionType)resolvedArg).simplify(myContext);
    }

    // When only the argument is a target variable, the check is recorded as an equation with the
    // roles swapped and the variance inverted. For example, covariant `param Int` against `arg T`
    // (where `T` is a target) becomes the equation `T` against `Int` under contravariant. No
    // visitor runs in that case.
    if (isTargetVariableCondition(resolvedArg) && !isTargetVariableCondition(param)) {
      builder.addEquation(resolvedArg, param, myKind.invert(), myContext, "generic variable assignment");
      return builder;
    }

    // A fresh visitor is built for each call because it captures this call's argument and builder;
    // the visitor's return value is the final result.
    SwiftTypeVisitor<SwiftSubstitutorBuilder> visitor = createVisitor(arg, resolvedArg, builder);
    return param.accept(visitor);
  }

  /**
   * True only when the type resolves to a generic symbol that the target condition accepts. Null,
   * unresolved or non-generic types give false.
   */
  private boolean isTargetVariableCondition(@Nullable SwiftType arg) {
    SwiftTypeSymbol symbol = SwiftTypeUtil.resolveClassTypeSymbol(arg);
    if (symbol instanceof SwiftGenericSymbol) {
      if (myTargetVariableCondition.value((SwiftGenericSymbol)symbol)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Every `SwiftCovariance` constant has a case in the switch. The `IncompatibleClassChangeError`
   * is reached only if the enum gains a constant that the switch does not handle.
   */
  private SwiftTypeVisitor<SwiftSubstitutorBuilder> createVisitor(@NotNull SwiftType unresolvedArg,
                                                                  @NotNull SwiftType resolvedArg,
                                                                  @NotNull SwiftSubstitutorBuilder partial) {
    switch (myKind) {
      case covariant:
        return new CovariantVisitor(unresolvedArg, resolvedArg, partial);
      case contravariant:
        return new ContravariantVisitor(unresolvedArg, resolvedArg, partial);
      case invariant:
        return new InvariantVisitor(unresolvedArg, resolvedArg, partial);
    }

    throw new IncompatibleClassChangeError();
  }

  /**
   * True when the compiler version configured for the context is at least
   * `majorVersion.minorVersion`.
   */
  private boolean isSwiftVersion(int majorVersion, int minorVersion) {
    return SwiftCompilerSettings.getSwiftVersion(myContext).isOrGreaterThan(majorVersion, minorVersion);
  }

  @Nullable
  private SwiftTypeSymbol resolveAttribute(@NotNull SwiftFunctionType functionType) {
    return functionType.resolveAttribute(this.myContext);
  }

  /**
   * True when the parameter component equals `Any`, or when both components resolve to
   * `AnyObject`. The contravariant visitor passes its two metatypes in the reverse order, so the
   * first argument is always the side that must be `Any`.
   */
  private boolean isAnyOrBothAnyObject(@NotNull SwiftMetaType parameterType, @NotNull SwiftMetaType argumentType) {
    return parameterType.getComponent().equalsInContext(ANY, this.myContext) ||
           resolvesTo(argumentType.getComponent(), swiftAnyObject, this.myContext) &&
           resolvesTo(parameterType.getComponent(), swiftAnyObject, this.myContext);
  }

  /**
   * The argument order matters: the first symbol must be `Double` and the second `CGFloat`.
   * Callers test both orders to tell which direction of implicit conversion applies.
   */
  private boolean isDoubleAndCGFloat(@NotNull SwiftTypeSymbol possibleDouble, @NotNull SwiftTypeSymbol possibleCGFloat) {
    final Project project = this.myContext.getProject();
    return possibleDouble.hasQualifiedName(swiftDouble, project) && possibleCGFloat.hasQualifiedName(cgFloat, project);
  }

  /**
   * Used when the parameter itself does not resolve. The argument is then accepted only if it is a
   * class type that also fails to resolve and has the same reference name, so two broken
   * references to one name still match.
   */
  private static boolean inUnresolvedClassTypeWithSameName(@NotNull SwiftType type, @NonNls @NotNull String referenceName) {
    return type instanceof SwiftClassType && ((SwiftClassType)type).resolveToSymbol() == null &&
           referenceName.equals(((SwiftClassType)type).getReferenceName());
  }

  /**
   * Each protocol is tried on its own copy of `partial`, so a failed attempt leaves no bindings
   * behind. The lazy stream stops at the first protocol that fits and returns that copy. An empty
   * composition yields null.
   */
  @Nullable
  private static SwiftSubstitutorBuilder checkProtocolCompositionAny(@NotNull SwiftProtocolCompositionType composition,
                                                                     @NotNull SwiftSubstitutorBuilder partial,
                                                                     @NotNull BiFunction<SwiftClassType, SwiftSubstitutorBuilder,
                                                                                         SwiftSubstitutorBuilder> doCheck) {
    return composition.getProtocols().stream()
      .map(protocol -> doCheck.apply(protocol, partial.copy()))
      .filter(Objects::nonNull)
      .findFirst().orElse(null);
  }

  /**
   * One builder is threaded through every protocol in order, so bindings made for an earlier
   * protocol constrain later ones. Any failure fails the whole composition, while an empty list
   * returns `partial` unchanged. Because `partial` is passed without copying, a failure can leave
   * it partly updated.
   */
  @Nullable
  private static SwiftSubstitutorBuilder checkProtocolCompositionAll(@NotNull SwiftProtocolCompositionType composition,
                                                                     @NotNull SwiftSubstitutorBuilder partial,
                                                                     @NotNull BiFunction<SwiftClassType, SwiftSubstitutorBuilder,
                                                                                         SwiftSubstitutorBuilder> doCheck) {
    // Snapshot of the costs, taken so that one upcast can be charged for the whole composition
    // instead of one per protocol.
    SwiftConversionCostCounter before = partial.getConversionCostCounter().copy();
    for (SwiftClassType protocol : composition.getProtocols()) {
      partial = doCheck.apply(protocol, partial);
      if (partial == null) {
        return null;
      }
    }
    SwiftConversionCostCounter after = partial.getConversionCostCounter();
    // Runs only when some protocol check changed the counter. The snapshot is merged into the
    // final counter through `mergeCopyBackInto`, and then a single upcast is added.
    if (!before.equals(after)) {
      before.mergeCopyBackInto(after);
      after.addUpcast();
    }

    return partial;
  }

  /**
   * Covariant matching: the argument must be usable where the parameter is expected. `arg` is the
   * resolved argument, `unresolvedArg` is used only when binding a target variable, and `partial`
   * is the builder that each method returns, possibly after changing it.
   */
  private final class CovariantVisitor extends SwiftTypeVisitor<SwiftSubstitutorBuilder> {
    @NotNull private final SwiftType unresolvedArg;
    @NotNull private final SwiftType arg;
    @NotNull private final SwiftSubstitutorBuilder partial;

    private CovariantVisitor(@NotNull SwiftType unresolvedArg, @NotNull SwiftType resolvedArg, @NotNull SwiftSubstitutorBuilder partial) {
      this.unresolvedArg = unresolvedArg;
      this.arg = resolvedArg;
      this.partial = partial;
    }

    @Override
    public SwiftSubstitutorBuilder visitProtocolCompositionType(@NotNull final SwiftProtocolCompositionType param) {
      final List<SwiftClassType> myProtocols = param.getProtocols();
      final SwiftType arg = normalize(this.arg);
      if (myProtocols.isEmpty()) {
        if (!SwiftType.ANY.equalsInContext(arg, myContext)) {
          partial.getConversionCostCounter().addAnyConversion();
        }
        return partial;
      } else {
        return checkProtocolCompositionAll(param, partial, (protocol, partial) -> SwiftSubstitutorInferenceHelper.this.check(protocol, arg, partial));
      }
    }

    @Override
    public SwiftSubstitutorBuilder visitSelfType(@NotNull SwiftSelfType type) {
      SwiftType arg = this.arg instanceof SwiftOptionalType ? ((SwiftOptionalType)this.arg).getComponent() : this.arg;
      SwiftTypeSymbol self = type.getSelf();
      if (self == null) {
        return null;
      } else if (mySelfIsTarget) {
        return self.getSwiftType().isAssignableFrom(arg, myContext) ? SwiftSubstitutorInferenceHelper.this.substituteSelf(arg, partial) : null;
      } else if (arg instanceof SwiftSelfType) {
        return partial;
      } else if (type.isEquivalentToType()) {
        return self.getSwiftType().isAssignableFrom(arg, myContext) ? partial : null;
      } else {
        return null;
      }
    }

    @Override
    public SwiftSubstitutorBuilder visitVoidType(@NotNull SwiftVoidType type) {
      SwiftType resolvedArg = normalize(arg.resolveType());
      return resolvedArg == SwiftType.VOID ? partial : null;
    }

    @Override
    public SwiftSubstitutorBuilder visitFunctionType(@NotNull SwiftFunctionType param) {
      final SwiftType a = normalize(this.arg);
      if (a instanceof SwiftFunctionType) {
        final SwiftFunctionType arg = (SwiftFunctionType)a;
        if (!param.isThrows() && arg.isThrows()) {
          return null;
        }
        if (!param.isAsync() && arg.isAsync()) {
          return null;
        }
        if (param.isEscaping() && !arg.isEscaping()) {
          return null;
        }

        // Despite its name, `paramAttribute` holds the argument function's attribute. When that
        // attribute exists, the parameter function must resolve to the same one; an argument with
        // no attribute passes this step.
        SwiftTypeSymbol paramAttribute = resolveAttribute(arg);
        if (paramAttribute != null && !Objects.equals(paramAttribute, resolveAttribute(param))) {
          return null;
        }

        SwiftType paramImage = param.getImage();
        SwiftType argImage = arg.getImage();
        SwiftFunctionDomainType paramDomain = param.getDomain();
        SwiftFunctionDomainType argDomain = arg.getDomain();
        // Domains are mapped with the inverted helper and run before the result types, so bindings
        // made from the parameter lists are already in the builder when the images are compared
        // covariantly.
        SwiftCallArgumentMap<SwiftSubstitutorBuilder> map =
          paramDomain.mapFunctionDomain(argDomain, SwiftSubstitutorInferenceHelper.this.invertedHelper(), partial);

        if (map == null) {
          return null;
        }

        SwiftSubstitutorBuilder result = map.getState();
        result = SwiftSubstitutorInferenceHelper.this.check(paramImage, argImage, result);
        return result;
      }
      return null;
    }

    @Override
    public SwiftSubstitutorBuilder visitOptionalType(@NotNull SwiftOptionalType param) {
      SwiftType arg = normalize(this.arg);
      if (arg == SwiftType.NIL) {
        partial.getConversionCostCounter().addNilToOptionalConversion(param);
        return partial;
      }

      // A parameter like `Any??` accepts any argument. For that parameter `getAnyOptionalLevel`
      // returns 2, and the any-optional cost is charged with that level.
      int anyOptionalLevel = getAnyOptionalLevel(param);
      if (anyOptionalLevel > 0) {
        partial.getConversionCostCounter().addAnyOptionalConversion(anyOptionalLevel, arg);
        return partial;
      }

      SwiftType component = param.getComponent();

      // First tries to match wrapped value with wrapped value on a copy. For example, `T?` against
      // `Int?` binds `T` to `Int` with no extra cost.
      if (arg instanceof SwiftOptionalType) {
        SwiftSubstitutorBuilder unwrappedResult =
          SwiftSubstitutorInferenceHelper.this.check(component, ((SwiftOptionalType)arg).getComponent(), partial.copy());
        if (unwrappedResult != null) {
          return unwrappedResult;
        }
      }

      // Fallback that wraps the argument: `T?` against `Int` charges one optional conversion and
      // then checks `T` against `Int`. The cost is added before the inner check runs.
      partial.getConversionCostCounter().addOptionalConversion();
      return SwiftSubstitutorInferenceHelper.this.check(component, arg, partial);
    }

    @Override
    public SwiftSubstitutorBuilder visitProtocolMetaType(@NotNull SwiftProtocolMetaType param) {
      final SwiftType a = normalize(this.arg);

      if (a instanceof SwiftMetaType) {
        final SwiftMetaType arg = (SwiftMetaType)a;
        if (!arg.isProtocol()) {
          return null;
        }

        final SwiftType myComponent = simplify(param.getComponent(), myContext);
        final SwiftType otherComponent = simplify(arg.getComponent(), myContext);

        return SwiftSubstitutorInferenceHelper.this.invariantHelper().check(myComponent, otherComponent, partial);
      }

      return null;
    }

    @Override
    public SwiftSubstitutorBuilder visitImplementationMetaType(@NotNull SwiftImplementationMetaType param) {
      final SwiftType a = normalize(this.arg);
      if (a instanceof SwiftMetaType) {
        final SwiftMetaType arg = (SwiftMetaType)a;
        final SwiftType myComponent = simplify(param.getComponent(), myContext);
        if (arg.isProtocol() && !isUnboundGenericParameter(myComponent)) {
          return isAnyOrBothAnyObject(param, arg) ? partial : null;
        }

        final SwiftType otherComponent = simplify(arg.getComponent(), myContext);
        if (myComponent instanceof SwiftClassType || myComponent instanceof SwiftProtocolCompositionType) {
          return SwiftSubstitutorInferenceHelper.this.check(myComponent, otherComponent, partial);
        }

        return SwiftSubstitutorInferenceHelper.this.invariantHelper().check(myComponent, otherComponent, partial);
      }

      return null;
    }

    @Override
    public SwiftSubstitutorBuilder visitImplicitlyUnwrappedType(@NotNull SwiftImplicitlyUnwrappedType param) {
      SwiftType arg = normalize(this.arg);
      if (arg == SwiftType.NIL) {
        return partial;
      }

      SwiftType component = param.getComponent();
      if (arg instanceof SwiftOptionalType) {
        SwiftSubstitutorBuilder checked =
          SwiftSubstitutorInferenceHelper.this.check(component, ((SwiftOptionalType)arg).getComponent(), partial.copy());
        if (checked != null) {
          return checked;
        }
      }

      SwiftSubstitutorBuilder checked = SwiftSubstitutorInferenceHelper.this.check(component, arg, partial.copy());
      if (checked != null) {
        return checked;
      }

      return visitClassType(param);
    }

    @Override
    public SwiftSubstitutorBuilder visitTupleType(@NotNull SwiftTupleType params) {
      final SwiftTupleType tupleArg;

      if (arg instanceof SwiftTupleType) {
        tupleArg = (SwiftTupleType) arg;
      } else {
        final SwiftType normalized = SwiftTypeUtil.normalize(arg);

        tupleArg = normalized instanceof SwiftTupleType
                    ? (SwiftTupleType) normalized
                    : SwiftTypeFactory.getInstance().createTupleType(Collections.singletonList(arg));
      }

      final SwiftCallArgumentMap<SwiftSubstitutorBuilder> map =
        params.mapTupleArguments(tupleArg, myContext, SwiftSubstitutorInferenceHelper.this, partial, false);
      return map != null ? map.getState() : null;
    }

    @Override
    public SwiftSubstitutorBuilder visitClassType(@NotNull SwiftClassType param) {
      final SwiftSymbolResult<? extends SwiftTypeSymbol> symbolResult = param.advancedResolve().asSymbolResult();
      if (symbolResult == null) {
        if (inUnresolvedClassTypeWithSameName(arg, param.getReferenceName())) {
          return partial;
        }
        return null;
      }
      final SwiftTypeSymbol paramSymbol = symbolResult.getSymbol();
      SwiftType arg = this.arg;

      // A target variable is bound to the unresolved argument. This test runs before every other
      // argument-shape test, so a target can absorb a tuple, metatype or `nil`.
      if (paramSymbol instanceof SwiftGenericSymbol && myTargetVariableCondition.value((SwiftGenericSymbol)paramSymbol)) {
        return substituteGeneric((SwiftGenericSymbol)paramSymbol, unresolvedArg, partial);
      }

      // A generic parameter that has not been substituted is checked by the variance's own
      // assignability rule and adds no bindings.
      if (param instanceof SwiftNonSubstitutedGenericType) {
        return myKind.checkAssignability(param, arg, myContext) ? partial : null;
      }

      // An argument that is a non-substituted generic is accepted without further checks once the
      // parameter is known not to be a target.
      if (arg instanceof SwiftNonSubstitutedGenericType) {
        return partial;
      }

      arg = SwiftTypeUtil.normalize(arg);
      // `nil` fits a non-optional class type only when the parameter's symbol inherits
      // `ExpressibleByNilLiteral`.
      if (arg == SwiftType.NIL) {
        if (isExpressibleByNilLiteral(symbolResult, myContext)) {
          return partial;
        }
        return null;
      }

      if (arg instanceof SwiftTupleType) {
        return null;
      }

      // A metatype argument fits only an `AnyObject` parameter, and only when the metatype is not
      // a protocol metatype.
      if (arg instanceof SwiftMetaType) {
        if (!((SwiftMetaType)arg).isProtocol() && isAnyObject(paramSymbol, myContext.getProject())) {
          return partial;
        }
        return null;
      }

      // The argument is a value of the composition type, so meeting any one of its protocols is
      // enough. Each try runs on its own copy.
      if (arg instanceof SwiftProtocolCompositionType) {
        return checkProtocolCompositionAny((SwiftProtocolCompositionType)arg, partial,
                                           (protocol, partial) -> SwiftSubstitutorInferenceHelper.this.check(param, protocol, partial));
      }
      // Opaque, partial and isolated arguments are unwrapped to their underlying type and checked
      // again from the top.
      if (arg instanceof SwiftOpaqueType) {
        return SwiftSubstitutorInferenceHelper.this.check(param, ((SwiftOpaqueType)arg).getComponent(), partial);
      }
      if (arg instanceof SwiftPartialType) {
        return SwiftSubstitutorInferenceHelper.this.check(param, ((SwiftPartialType)arg).getAsComposition(), partial);
      }
      final SwiftInoutIsolatedType isolatedArg = SwiftTypeUtilKt.asIsolatedType(arg);
      if (isolatedArg != null) {
        return SwiftSubstitutorInferenceHelper.this.check(param, SwiftTypeUtilKt.unwrapIsolated(isolatedArg), partial);
      }
      // Two resolvable class types fall through to symbol-level inheritance and generic-argument
      // checking. An argument class that does not resolve fails.
      if (arg instanceof SwiftClassType) {
        final SwiftSymbolResult<? extends SwiftTypeSymbol> argResult = ((SwiftClassType)arg).advancedResolve().asSymbolResult();
        if (argResult == null) {
          return null;
        }

        return SwiftSubstitutorInferenceHelper.this.substituteClassCovariant(symbolResult, argResult, partial);
      }

      return null;
    }

    @Override
    public SwiftSubstitutorBuilder visitNil(@NotNull SwiftType type) {
      return arg == SwiftType.NIL ? partial : null;
    }

    @Override
    public SwiftSubstitutorBuilder visitArrayType(@NotNull SwiftArrayType type) {
      if (arg instanceof SwiftEllipsisType) {
        return SwiftSubstitutorInferenceHelper.this.check(type.getComponentType(), ((SwiftEllipsisType)arg).getComponent(), partial);
      }
      return super.visitArrayType(type);
    }

    @Override
    public SwiftSubstitutorBuilder visitEllipsisType(@NotNull SwiftEllipsisType type) {
      if (!(arg instanceof SwiftEllipsisType)) {
        return null;
      }
      return SwiftSubstitutorInferenceHelper.this.check(type.getComponent(), ((SwiftEllipsisType)arg).getComponent(), partial);
    }

    @Override
    public SwiftSubstitutorBuilder visitInoutIsolatedType(@NotNull SwiftInoutIsolatedType type) {
      if (type.isInout() && !SwiftTypeUtilKt.isInout(arg)) {
        return null;
      }
      if (type.isIsolated() && !SwiftTypeUtilKt.isIsolated(arg)) {
        return null;
      }
      return SwiftSubstitutorInferenceHelper.this.check(type.getComponent(), SwiftTypeUtilKt.unwrapInoutIsolated(arg), partial);
    }

    @Override
    public SwiftSubstitutorBuilder visitOpaqueType(@NotNull SwiftOpaqueType type) {
      if (arg instanceof SwiftOpaqueType) {
        return arg.equalsInContext(type, myContext) ? partial : null;
      }
      return null;
    }

    @Override
    public SwiftSubstitutorBuilder visitExistentialType(@NotNull SwiftExistentialType type) {
      return type.getComponent().accept(this);
    }

    @Override
    public SwiftSubstitutorBuilder visitPartialType(@NotNull SwiftPartialType param) {
      if (arg instanceof SwiftProtocolCompositionType) {
        return checkPartialTypeGenericVariable(param, ((SwiftProtocolCompositionType)arg)) ? partial : null;
      }
      if (arg instanceof SwiftPartialType) {
        return param.getGenericVariable().equals(((SwiftPartialType)arg).getGenericVariable()) ? partial : null;
      }
      if (arg instanceof SwiftClassType) {
        return checkPartialTypeGenericVariable(param, ((SwiftClassType)arg)) ? partial : null;
      }
      return null;
    }
  }

  /**
   * Invariant matching: both sides must have the same shape and, after binding targets, the same
   * symbols. Wrappers such as a single-value tuple or an added optional are never inserted on this
   * path.
   */
  private final class InvariantVisitor extends SwiftTypeVisitor<SwiftSubstitutorBuilder> {
    @NotNull private final SwiftType unresolvedArg;
    @NotNull private final SwiftType arg;
    @NotNull private final SwiftSubstitutorBuilder partial;

    private InvariantVisitor(@NotNull SwiftType unresolvedArg, @NotNull SwiftType resolvedArg, @NotNull SwiftSubstitutorBuilder partial) {
      this.unresolvedArg = unresolvedArg;
      this.arg = resolvedArg;
      this.partial = partial;
    }

    @Override
    public SwiftSubstitutorBuilder visitProtocolCompositionType(@NotNull final SwiftProtocolCompositionType param) {
      // Compositions are compared with `equals`, so protocol order and identity decide the result;
      // no protocol is checked on its own.
      return param.equals(arg) ? partial : null;
    }

    @Override
    public SwiftSubstitutorBuilder visitSelfType(@NotNull SwiftSelfType param) {
      if (mySelfIsTarget) {
        return SwiftSubstitutorInferenceHelper.this.substituteSelf(arg, partial);
      }
      return arg instanceof SwiftSelfType ? partial : null;
    }

    @Override
    public SwiftSubstitutorBuilder visitVoidType(@NotNull SwiftVoidType param) {
      return arg == SwiftType.VOID ? partial : null;
    }

    @Override
    public SwiftSubstitutorBuilder visitFunctionType(@NotNull SwiftFunctionType param) {
      if (!(arg instanceof SwiftFunctionType)) {
        return null;
      }

      final SwiftFunctionType arg = (SwiftFunctionType)this.arg;

      if (param.isThrows() != arg.isThrows()) {
        return null;
      }
      if (param.isAsync() != arg.isAsync()) {
        return null;
      }
      if (param.isEscaping() != arg.isEscaping()) {
        return null;
      }

      if (!Objects.equals(resolveAttribute(param), resolveAttribute(arg))) {
        return null;
      }

      SwiftType paramImage = param.getImage();
      SwiftType argImage = arg.getImage();
      SwiftFunctionDomainType paramDomain = param.getDomain();
      SwiftFunctionDomainType argDomain = arg.getDomain();

      SwiftCallArgumentMap<SwiftSubstitutorBuilder> map =
        paramDomain.mapFunctionDomain(argDomain, SwiftSubstitutorInferenceHelper.this, this.partial);

      if (map == null) {
        return null;
      }

      SwiftSubstitutorBuilder result = map.getState();
      result = SwiftSubstitutorInferenceHelper.this.check(paramImage, argImage, result);

      return result;
    }

    @Override
    public SwiftSubstitutorBuilder visitMetaType(@NotNull SwiftMetaType param) {
      if (!(arg instanceof SwiftMetaType)) {
        return null;
      }

      if (param.isProtocol() != ((SwiftMetaType)arg).isProtocol()) {
        return null;
      }

      final SwiftType myComponent = simplify(param.getComponent(), myContext);
      final SwiftType otherComponent = simplify(((SwiftMetaType)arg).getComponent(), myContext);

      return SwiftSubstitutorInferenceHelper.this.check(myComponent, otherComponent, partial);
    }

    @Override
    public SwiftSubstitutorBuilder visitTupleType(@NotNull SwiftTupleType params) {
      if (!(arg instanceof SwiftTupleType)) {
        return null;
      }

      SwiftCallArgumentMap<SwiftSubstitutorBuilder> map =
        params.mapTupleArguments((SwiftTupleType)arg, myContext, SwiftSubstitutorInferenceHelper.this, partial, false);
      return map != null ? map.getState() : null;
    }

    @Override
    public SwiftSubstitutorBuilder visitClassType(@NotNull SwiftClassType param) {
      final SwiftSymbolResult<? extends SwiftTypeSymbol> symbolResult = param.advancedResolve().asValidSymbolResult();
      if (symbolResult == null) {
        return inUnresolvedClassTypeWithSameName(arg, param.getReferenceName()) ? partial : null;
      }
      final SwiftTypeSymbol paramSymbol = symbolResult.getSymbol();

      // As in the other visitors, a target variable is bound before any argument-shape test.
      if (paramSymbol instanceof SwiftGenericSymbol && myTargetVariableCondition.value((SwiftGenericSymbol)paramSymbol)) {
        return substituteGeneric((SwiftGenericSymbol)paramSymbol, unresolvedArg, partial);
      }

      if (param instanceof SwiftNonSubstitutedGenericType) {
        return param.isAssignableFrom(arg, myContext) ? partial : null;
      }

      if (arg instanceof SwiftNonSubstitutedGenericType) {
        return partial;
      }

      if (arg instanceof SwiftPartialType) {
        return checkPartialTypeGenericVariable((SwiftPartialType)arg, param) ? partial : null;
      }

      // When `Self` is a target, an argument `Self` is bound to the parameter's class type, with
      // the roles reversed from `visitSelfType`.
      if (arg instanceof SwiftSelfType) {
        if (mySelfIsTarget) {
          return SwiftSubstitutorInferenceHelper.this.substituteSelf(param, partial);
        }
        return null;
      }

      if (!(arg instanceof SwiftClassType)) {
        return null;
      }
      final SwiftSymbolResult<? extends SwiftTypeSymbol> argResult = ((SwiftClassType)arg).advancedResolve().asSymbolResult();
      if (argResult == null) {
        return null;
      }

      // Both sides must resolve; `substituteClassInvariant` then requires the same symbol and
      // equal generic arguments.
      return SwiftSubstitutorInferenceHelper.this.substituteClassInvariant(symbolResult, argResult, partial);
    }

    @Override
    public SwiftSubstitutorBuilder visitEllipsisType(@NotNull SwiftEllipsisType type) {
      if (!(arg instanceof SwiftEllipsisType)) {
        return null;
      }
      return SwiftSubstitutorInferenceHelper.this.check(type.getComponent(), ((SwiftEllipsisType)arg).getComponent(), partial);
    }

    @Override
    public SwiftSubstitutorBuilder visitInoutIsolatedType(@NotNull SwiftInoutIsolatedType type) {
      if (type.isInout() != SwiftTypeUtilKt.isInout(arg) || type.isIsolated() != SwiftTypeUtilKt.isIsolated(arg)) {
        return null;
      }
      return SwiftSubstitutorInferenceHelper.this.check(type.getComponent(), SwiftTypeUtilKt.unwrapInoutIsolated(arg), partial);
    }

    @Override
    public SwiftSubstitutorBuilder visitOpaqueType(@NotNull SwiftOpaqueType type) {
      if (arg instanceof SwiftOpaqueType) {
        return arg.equals(type) ? partial : null;
      }
      return null;
    }

    @Override
    public SwiftSubstitutorBuilder visitExistentialType(@NotNull SwiftExistentialType type) {
      return type.getComponent().accept(this);
    }

    @Override
    public SwiftSubstitutorBuilder visitPartialType(@NotNull SwiftPartialType param) {
      if (arg instanceof SwiftPartialType) {
        return ((SwiftPartialType)arg).getGenericVariable().equals(param.getGenericVariable()) ? partial : null;
      }
      if (arg instanceof SwiftClassType) {
        return checkPartialTypeGenericVariable(param, ((SwiftClassType)arg)) ? partial : null;
      }
      return null;
    }

    @Override
    public SwiftSubstitutorBuilder visitNil(@NotNull SwiftType type) {
      return arg == SwiftType.NIL ? partial : null;
    }
  }

  /**
   * Contravariant matching: the argument is the wider side. The parameter's symbol must be the
   * argument's symbol or one of its inheritors, and an `Any` argument accepts most parameter
   * shapes.
   */
  private final class ContravariantVisitor extends SwiftTypeVisitor<SwiftSubstitutorBuilder> {

    @NotNull
    private final SwiftType unresolvedArg;
    @NotNull
    private final SwiftType arg;
    @NotNull
    private final SwiftSubstitutorBuilder partial;

    private ContravariantVisitor(@NotNull SwiftType unresolvedArg, @NotNull SwiftType resolvedArg, @NotNull SwiftSubstitutorBuilder partial) {
      this.unresolvedArg = unresolvedArg;
      this.arg = resolvedArg;
      this.partial = partial;
    }

    /**
     * Removes every optional layer from the argument and charges one optional conversion per
     * layer. For example, `Int??` becomes `Int` at a cost of 2. The cost stays in `partial` even
     * if the caller later fails.
     */
    @NotNull
    private SwiftType unwrapArgAndIncrementCost() {
      SwiftType arg = this.arg;
      while (arg instanceof SwiftOptionalType) {
        arg = ((SwiftOptionalType)arg).getComponent().resolveType();
        partial.getConversionCostCounter().addOptionalConversion();
      }
      return arg;
    }

    @Override
    public SwiftSubstitutorBuilder visitProtocolCompositionType(@NotNull final SwiftProtocolCompositionType param) {
      final List<SwiftClassType> myProtocols = param.getProtocols();
      final SwiftType arg = unwrapArgAndIncrementCost();

      if (myProtocols.isEmpty()) {
        return arg == SwiftType.ANY ? partial : null;
      } else if (arg instanceof SwiftProtocolCompositionType) {
        return checkProtocolCompositionAll((SwiftProtocolCompositionType)arg, partial, (protocol, partial) -> SwiftSubstitutorInferenceHelper.this.check(param, protocol, partial));
      } else {
        return checkProtocolCompositionAny(param, partial, (protocol, partial) -> SwiftSubstitutorInferenceHelper.this.check(protocol, arg, partial));
      }
    }

    @Override
    public SwiftSubstitutorBuilder visitSelfType(@NotNull SwiftSelfType type) {
      SwiftType arg = unwrapArgAndIncrementCost();
      if (arg instanceof SwiftSelfType) {
        return partial;
      }
      return visitClassType(type);
    }

    @Override
    public SwiftSubstitutorBuilder visitVoidType(@NotNull SwiftVoidType type) {
      SwiftType resolvedArg = unwrapArgAndIncrementCost();

      return resolvedArg == SwiftType.VOID || arg == SwiftType.ANY ? partial : null;
    }

    @Override
    public SwiftSubstitutorBuilder visitFunctionType(@NotNull SwiftFunctionType param) {
      final SwiftType a = unwrapArgAndIncrementCost();

      if (a == ANY) {
        return partial;
      }

      if (a instanceof SwiftFunctionType) {
        final SwiftFunctionType arg = (SwiftFunctionType)a;
        if (param.isThrows() && !arg.isThrows()) {
          return null;
        }
        if (param.isAsync() && !arg.isAsync()) {
          return null;
        }
        if (!param.isEscaping() && arg.isEscaping()) {
          return null;
        }

        SwiftTypeSymbol paramAttribute = resolveAttribute(param);
        if (paramAttribute != null && !Objects.equals(paramAttribute, resolveAttribute(arg))) {
          return null;
        }

        SwiftType paramImage = param.getImage();
        SwiftType argImage = arg.getImage();
        SwiftFunctionDomainType paramDomain = param.getDomain();
        SwiftFunctionDomainType argDomain = arg.getDomain();
        SwiftCallArgumentMap<SwiftSubstitutorBuilder> map =
          paramDomain.mapFunctionDomain(argDomain, SwiftSubstitutorInferenceHelper.this.invertedHelper(), partial);

        if (map == null) {
          return null;
        }

        SwiftSubstitutorBuilder result = map.getState();
        result = SwiftSubstitutorInferenceHelper.this.check(paramImage, argImage, result);
        return result;
      }
      return null;
    }

    @Override
    public SwiftSubstitutorBuilder visitProtocolMetaType(@NotNull SwiftProtocolMetaType param) {
      final SwiftType a = unwrapArgAndIncrementCost();

      if (a == ANY) {
        return partial;
      }

      if (a instanceof SwiftMetaType) {
        final SwiftMetaType arg = (SwiftMetaType)a;
        final SwiftType argComponent = simplify(arg.getComponent(), myContext);
        final SwiftType myComponent = simplify(param.getComponent(), myContext);
        if (!arg.isProtocol() && !isUnboundGenericParameter(myComponent)) {
          return isAnyOrBothAnyObject(arg, param) ? partial : null;
        }

        return SwiftSubstitutorInferenceHelper.this.invariantHelper().check(myComponent, argComponent, partial);
      }

      return null;
    }

    @Override
    public SwiftSubstitutorBuilder visitImplementationMetaType(@NotNull SwiftImplementationMetaType param) {
      final SwiftType a = unwrapArgAndIncrementCost();

      if (a == ANY) {
        return partial;
      }

      if (a instanceof SwiftClassType) {
        final SwiftTypeSymbol argSymbol = SwiftTypeUtil.resolveClassTypeSymbol(a);

        if (isAnyObject(argSymbol, myContext.getProject())) {
          return partial;
        }
      }

      if (a instanceof SwiftMetaType) {
        final SwiftMetaType arg = (SwiftMetaType)a;
        final SwiftType myComponent = simplify(param.getComponent(), myContext);
        if (arg.isProtocol() && !isUnboundGenericParameter(myComponent)) {
          return null;
        }
        final SwiftType argComponent = simplify(arg.getComponent(), myContext);
        if (!arg.isProtocol() && isUnboundGenericParameter(myComponent)) {
          final SwiftTypeSymbol argComponentSymbol = SwiftTypeUtil.resolveClassTypeSymbol(argComponent);
          if (argComponentSymbol instanceof SwiftProtocolSymbol) {
            return null;
          }
        }
        // An `Any` component accepts any parameter metatype. Class and composition components are
        // then compared contravariantly and others invariantly.
        if (argComponent == ANY) {
          return partial;
        }

        if (myComponent instanceof SwiftClassType || myComponent instanceof SwiftProtocolCompositionType) {
          return SwiftSubstitutorInferenceHelper.this.check(myComponent, argComponent, partial);
        }
        else {
          SwiftSubstitutorInferenceHelper invariantHelper = SwiftSubstitutorInferenceHelper.this.invariantHelper();
          return invariantHelper.check(myComponent, argComponent, partial);
        }
      }

      return null;
    }

    @Override
    public SwiftSubstitutorBuilder visitOptionalType(@NotNull SwiftOptionalType param) {
      if (arg instanceof SwiftOptionalType) {
        int anyOptionalLevel = getAnyOptionalLevel(((SwiftOptionalType)arg));
        if (anyOptionalLevel > 0) {
          partial.getConversionCostCounter().addAnyOptionalConversion(anyOptionalLevel, param);
          return partial;
        }
        return SwiftSubstitutorInferenceHelper.this.check(param.getComponent(), ((SwiftOptionalType)arg).getComponent(), partial);
      }

      return visitClassType(param);
    }

    @Override
    public SwiftSubstitutorBuilder visitImplicitlyUnwrappedType(@NotNull SwiftImplicitlyUnwrappedType param) {
      final SwiftType unwrapped = unwrapArgAndIncrementCost();

      if (unwrapped == ANY) {
        return partial;
      }

      SwiftType component = param.getComponent();
      if (arg instanceof SwiftOptionalType) {
        SwiftSubstitutorBuilder checked =
          SwiftSubstitutorInferenceHelper.this.check(component, ((SwiftOptionalType)arg).getComponent(), partial.copy());
        if (checked != null) {
          return checked;
        }
      }

      SwiftSubstitutorBuilder checked = SwiftSubstitutorInferenceHelper.this.check(component, arg, partial.copy());
      if (checked != null) {
        return checked;
      }

      return visitClassType(param);
    }

    @Override
    public SwiftSubstitutorBuilder visitTupleType(@NotNull SwiftTupleType params) {
      final SwiftType arg = unwrapArgAndIncrementCost();

      if (arg == ANY) {
        return partial;
      }

      if (!(arg instanceof SwiftTupleType)) {
        return null;
      }

      final SwiftCallArgumentMap<SwiftSubstitutorBuilder> map =
        params.mapTupleArguments((SwiftTupleType)arg, myContext, SwiftSubstitutorInferenceHelper.this, partial, false);
      return map != null ? map.getState() : null;
    }

    @Override
    public SwiftSubstitutorBuilder visitClassType(@NotNull SwiftClassType param) {
      final SwiftSymbolResult<? extends SwiftTypeSymbol> symbolResult = param.advancedResolve().asValidSymbolResult();
      if (symbolResult == null) {
        return inUnresolvedClassTypeWithSameName(arg, param.getReferenceName()) ? partial : null;
      }
      final SwiftTypeSymbol paramSymbol = symbolResult.getSymbol();

      if (paramSymbol instanceof SwiftGenericSymbol && myTargetVariableCondition.value((SwiftGenericSymbol)paramSymbol)) {
        return substituteGeneric((SwiftGenericSymbol)paramSymbol, unresolvedArg, partial);
      }

      // A non-substituted generic parameter is accepted outright here. The covariant path checks
      // assignability instead.
      if (param instanceof SwiftNonSubstitutedGenericType) {
        return partial;
      }

      // An optional argument is first tried by its wrapped value on a copy. When that copy fits,
      // one optional conversion is charged to it and it becomes the result.
      if (arg instanceof SwiftOptionalType) {
        SwiftSubstitutorBuilder result = SwiftSubstitutorInferenceHelper.this.check(param, ((SwiftOptionalType)arg).getComponent(), partial.copy());
        if (result != null) {
          result.getConversionCostCounter().addOptionalConversion();
        }
        if (result != null) {
          return result;
        }
      }

      // The roles are reversed compared with the covariant path: the generic argument must be
      // assignable from the parameter.
      if (arg instanceof SwiftNonSubstitutedGenericType) {
        return arg.isAssignableFrom(param, myContext) ? partial : null;
      }

      // `Any` accepts every class-type parameter, at the any-conversion cost.
      if (arg == ANY) {
        partial.getConversionCostCounter().addAnyConversion();
        return partial;
      }

      // When `Self` is a target, an argument `Self` goes straight to contravariant class
      // substitution. Otherwise only an equivalent-to-type `Self` continues, and it reaches the
      // class-type checks below.
      if (arg instanceof SwiftSelfType) {
        final SwiftSymbolResult<? extends SwiftTypeSymbol> argResult = ((SwiftClassType)arg).advancedResolve().asSymbolResult();
        if (argResult == null) {
          return null;
        }

        if (mySelfIsTarget) {
          return SwiftSubstitutorInferenceHelper.this.substituteClassContravariant(symbolResult, argResult, partial);
        }
        if (!((SwiftSelfType)arg).isEquivalentToType()){
          return null;
        }
      }

      // A composition argument needs the parameter to meet all of its protocols, and the builder
      // is threaded through each check.
      if (arg instanceof SwiftProtocolCompositionType) {
        return checkProtocolCompositionAll((SwiftProtocolCompositionType)arg, partial, (protocol, partial) -> SwiftSubstitutorInferenceHelper.this.check(param, protocol, partial));
      }
      if (arg instanceof SwiftPartialType) {
        return checkPartialTypeGenericVariable(((SwiftPartialType)arg), param) ? partial : null;
      }

      if (!(arg instanceof SwiftClassType)) {
        return null;
      }
      final SwiftSymbolResult<? extends SwiftTypeSymbol> argResult = ((SwiftClassType)arg).advancedResolve().asSymbolResult();
      if (argResult == null) {
        return null;
      }

      return SwiftSubstitutorInferenceHelper.this.substituteClassContravariant(symbolResult, argResult, partial);
    }

    @Override
    public SwiftSubstitutorBuilder visitEllipsisType(@NotNull SwiftEllipsisType type) {
      final SwiftType component;
      if (arg instanceof SwiftEllipsisType) {
        component = ((SwiftEllipsisType)arg).getComponent();
      }
      else if (arg instanceof SwiftArrayType) {
        component = ((SwiftArrayType)arg).getComponentType();
      }
      else {
        return null;
      }

      return SwiftSubstitutorInferenceHelper.this.check(type.getComponent(), component, partial);
    }

    @Override
    public SwiftSubstitutorBuilder visitInoutIsolatedType(@NotNull SwiftInoutIsolatedType type) {
      if (SwiftTypeUtilKt.isInout(arg) != type.isInout()) {
        return null;
      }
      return SwiftSubstitutorInferenceHelper.this.check(type.getComponent(), SwiftTypeUtilKt.unwrapInoutIsolated(arg), partial);
    }

    @Override
    public SwiftSubstitutorBuilder visitOpaqueType(@NotNull SwiftOpaqueType type) {
      if (arg instanceof SwiftOpaqueType) {
        return arg.equalsInContext(type, myContext) ? partial : null;
      }
      return SwiftSubstitutorInferenceHelper.this.check(type.getComponent(), arg, partial);
    }

    @Override
    public SwiftSubstitutorBuilder visitExistentialType(@NotNull SwiftExistentialType type) {
      return type.getComponent().accept(this);
    }

    @Override
    public SwiftSubstitutorBuilder visitPartialType(@NotNull SwiftPartialType param) {
      if (arg instanceof SwiftPartialType) {
        return ((SwiftPartialType)arg).getGenericVariable().equals(param.getGenericVariable()) ? partial : null;
      }
      return SwiftSubstitutorInferenceHelper.this.check(param.getAsComposition(), arg, partial);
    }

    @Override
    public SwiftSubstitutorBuilder visitNil(@NotNull SwiftType type) {
      if (arg == SwiftType.NIL) {
        return partial;
      }
      if (arg instanceof SwiftOptionalType) {
        partial.getConversionCostCounter().addNilToOptionalConversion(((SwiftOptionalType)arg));
        return partial;
      }
      final SwiftSymbolResult<? extends SwiftTypeSymbol> symbolResult = SwiftTypeUtil.resolveSymbolResult(arg).asSymbolResult();
      return symbolResult != null && isExpressibleByNilLiteral(symbolResult, myContext) ? partial : null;
    }
  }

  /**
   * Binds a target generic symbol to the argument. The binding is skipped when the argument is the
   * same symbol or directly related by inheritance, or when it contains a soft or unknown type.
   * Returns null only when the builder reports `Failed`.
   */
  @Nullable
  private SwiftSubstitutorBuilder substituteGeneric(@NotNull SwiftGenericSymbol paramSymbol,
                                                    @NotNull SwiftType arg,
                                                    @NotNull SwiftSubstitutorBuilder partial) {
    if (arg instanceof SwiftTupleType) {
      if (((SwiftTupleType)arg).getProducer() != SwiftTupleType.Producer.Other) {
        // tuples from other producers are rebuilt as plain tuple types
        arg = SwiftTypeFactory.getInstance().createTupleType(((SwiftTupleType)arg));
      }
    }
    else if (arg instanceof SwiftClassType) {
      // the same symbol or direct inheritance in either direction is accepted without a new substitution
      final SwiftTypeSymbol argSymbol = SwiftTypeUtil.resolveClassTypeSymbol(arg);
      if (argSymbol == paramSymbol) {
        return partial;
      }
      if (argSymbol != null) {
        final SwiftInheritanceService inheritanceService = SwiftInheritanceService.getInstance(myContext);
        if (inheritanceService.checkDirectInheriting(argSymbol, paramSymbol) || inheritanceService.checkDirectInheriting(paramSymbol, argSymbol)) {
          return partial;
        }
      }
    }
    // A soft or unknown part makes the binding meaningless, so the argument is accepted without
    // recording anything.
    if (hasSoftOrUnknown(arg)) {
      return partial;
    }
    // With assertions enabled, argument types annotated `SwiftNotForSubstitution` may be bound
    // only to `GenericVariable` symbols; the message names the offending class.
    assert (paramSymbol instanceof GenericVariable || arg.getClass().getAnnotation(SwiftNotForSubstitution.class) == null) : arg.getClass();

    // The variance is passed along so the builder can combine this binding with any earlier one
    // for the same symbol. Every result other than `Failed` keeps the builder.
    if (partial.addSubstitution(paramSymbol, arg, myKind, myContext) == SwiftSubstitutorBuilder.Result.Failed) {
      return null;
    }

    return partial;
  }

  /**
   * The visitor returns false when it reaches an unknown or soft type, and the result is negated.
   * As a result, true means such a type was found.
   */
  public static boolean hasSoftOrUnknown(@NotNull SwiftType arg) {
    return !arg.accept(new SwiftRecursiveTypeVisitor() {
      @Override
      public Boolean visitUnknown(@NotNull SwiftType unknown) {
        return false;
      }

      @Override
      public Boolean visitSoftType(@NotNull SwiftSoftType type) {
        return false;
      }
    });
  }

  /**
   * Binds `Self` only when `Self` is a target and the argument is a class type. Otherwise, or when
   * the builder reports `Failed`, the result is null.
   */
  @Nullable
  private SwiftSubstitutorBuilder substituteSelf(@NotNull SwiftType arg, @NotNull SwiftSubstitutorBuilder partial) {
    if (mySelfIsTarget && arg instanceof SwiftClassType) {
      final SwiftSubstitutorBuilder.Result result = partial.addSelfSubstitution((SwiftClassType)arg, myKind, myContext);
      if (result == SwiftSubstitutorBuilder.Result.Failed) {
        return null;
      }

      return partial;
    }
    return null;
  }

  /**
   * The parameter's symbol must be the argument's symbol or a supertype of it. When neither holds,
   * four implicit conversions are tried in order, each with its own cost: AnyHashable, pointer,
   * `CGFloat` to a `Double` parameter, and `Double` to a `CGFloat` parameter.
   */
  @Nullable
  private SwiftSubstitutorBuilder substituteClassCovariant(@NotNull final SwiftSymbolResult<? extends SwiftTypeSymbol> parameterResult,
                                                           @NotNull final SwiftSymbolResult<? extends SwiftTypeSymbol> argResult,
                                                           @NotNull SwiftSubstitutorBuilder partial) {
    assert myKind == SwiftCovariance.covariant;

    final SwiftTypeSymbol paramSymbol = parameterResult.getSymbol();
    final SwiftTypeSymbol argSymbol = argResult.getSymbol();
    if (!checkInheritorOrSelf(paramSymbol, argResult, myContext)) {
      if (isAnyHashableAndHashable(paramSymbol, argSymbol,  myContext)) {
        partial.getConversionCostCounter().addImplicitAnyHashableConversion(paramSymbol, myContext.getProject());
        return partial;
      }
      if (isImplicitlyAssignablePointer(parameterResult, argResult, myContext)) {
        partial.getConversionCostCounter().addImplicitPointerConversion();
        return partial;
      }
      if (isDoubleAndCGFloat(paramSymbol, argSymbol)) {
        partial.getConversionCostCounter().addImplicitCGFloatToDoubleConversion();
        return partial;
      }
      if (isDoubleAndCGFloat(argSymbol, paramSymbol)) {
        partial.getConversionCostCounter().addImplicitDoubleToCGFloatConversion();
        return partial;
      }
      return null;
    }

    // A non-generic parameter needs no argument comparison, and only a change of symbol costs an
    // upcast.
    final List<SwiftGenericParameterSymbol> genericParameters = SwiftSubstitutionUtil.collectGenerics(paramSymbol, true);
    if (genericParameters.isEmpty()) {
      if (!paramSymbol.equals(argSymbol)) {
        partial.getConversionCostCounter().addUpcast();
      }
      return partial;
    }

    // get substitution to make `B<T,U>` from `B<U>`
    final SwiftSubstitutor argSubstitutor = SwiftSubstitutionCache.getInstance(myContext.getProject()).
      get(argSymbol, paramSymbol, argResult.getSubstitutor(), myContext);
    final SwiftSubstitutor paramSubstitutor = parameterResult.getSubstitutor();

    // Generic arguments follow the parameter's variance only for types that `isCovariantType`
    // accepts; all other types require them to match exactly.
    final SwiftSubstitutorInferenceHelper helper =
      SwiftCommonClassNames.INSTANCE.isCovariantType(paramSymbol, myContext.getProject()) ? this : invariantHelper();
    final SwiftConversionCostCounter before = partial.getConversionCostCounter().copy();
    final SwiftSubstitutorBuilder result = checkGenerics(genericParameters, paramSubstitutor, argSubstitutor, partial, helper);

    // For example, if `Box` is accepted by `isCovariantType`, then `Box<Base>` against
    // `Box<Derived>` has the same symbol. The element check adds an upcast, so the counter differs
    // from `before` and one more upcast is charged for the container.
    if (result != null && (!paramSymbol.equals(argSymbol) || !result.getConversionCostCounter().equals(before))) {
      result.getConversionCostCounter().addUpcast();
    }

    return result;
  }

  /**
   * This mirrors the covariant rule with the roles swapped: the argument's symbol must be the
   * parameter's symbol or a supertype, and the same four implicit conversions are tried as
   * fallbacks.
   */
  @Nullable
  private SwiftSubstitutorBuilder substituteClassContravariant(@NotNull final SwiftSymbolResult<? extends SwiftTypeSymbol> parameterResult,
                                                               @NotNull final SwiftSymbolResult<? extends SwiftTypeSymbol> argResult,
                                                               @NotNull SwiftSubstitutorBuilder partial) {
    assert myKind == SwiftCovariance.contravariant;

    final SwiftTypeSymbol paramSymbol = parameterResult.getSymbol();
    final SwiftTypeSymbol argSymbol = argResult.getSymbol();
    if (!checkInheritorOrSelf(argSymbol, parameterResult, myContext)) {
      if (isAnyHashableAndHashable(argSymbol, paramSymbol,  myContext)) {
        partial.getConversionCostCounter().addImplicitAnyHashableConversion(argSymbol, myContext.getProject());
        return partial;
      }
      if (isImplicitlyAssignablePointer(argResult, parameterResult, myContext)) {
        partial.getConversionCostCounter().addImplicitPointerConversion();
        return partial;
      }
      if (isDoubleAndCGFloat(argSymbol, paramSymbol)) {
        partial.getConversionCostCounter().addImplicitCGFloatToDoubleConversion();
        return partial;
      }
      if (isDoubleAndCGFloat(paramSymbol, argSymbol)) {
        partial.getConversionCostCounter().addImplicitDoubleToCGFloatConversion();
        return partial;
      }
      return null;
    }

    if (argSymbol.getDeclarationKind() == SwiftDeclarationKind.protocolDeclaration || SwiftSubstitutionUtil.collectGenerics(argSymbol, true).isEmpty()) {
      // for protocols or if there is no generic parameter just check upcast
      if (!paramSymbol.equals(argSymbol)) {
        partial.getConversionCostCounter().addUpcast();
      }
      return partial;
    }

    // actual arguments for parameter, they are substituted with our generics
    final SwiftSubstitutor paramSubstitutor = parameterResult.getSubstitutor();
    final SwiftSubstitutor argSubstitutor = argResult.getSubstitutor();
    // get substitution to make ` B<T,U> ` from ` A<T> `
    final SwiftSubstitutor superSubstitutor =
      SwiftSubstitutionCache.getInstance(myContext.getProject()).get(paramSymbol, argSymbol, paramSubstitutor, myContext);

    // The covariant-type test uses the parameter's symbol, even though the generic parameters
    // iterated below belong to the argument's symbol.
    final SwiftSubstitutorInferenceHelper helper =
      SwiftCommonClassNames.INSTANCE.isCovariantType(paramSymbol, myContext.getProject()) ? this : invariantHelper();
    final SwiftConversionCostCounter before = partial.getConversionCostCounter().copy();
    final SwiftSubstitutorBuilder result =
      checkGenerics(SwiftSubstitutionUtil.collectGenerics(argSymbol, true), superSubstitutor, argSubstitutor, partial, helper);

    if (result != null && (!paramSymbol.equals(argSymbol) || !result.getConversionCostCounter().equals(before))) {
      result.getConversionCostCounter().addUpcast();
    }

    return result;
  }

  /**
   * The symbols must be the same object. Generic arguments are then compared pairwise with this
   * invariant helper.
   */
  @Nullable
  private SwiftSubstitutorBuilder substituteClassInvariant(@NotNull final SwiftSymbolResult<? extends SwiftTypeSymbol> parameterResult,
                                                           @NotNull final SwiftSymbolResult<? extends SwiftTypeSymbol> argResult,
                                                           @NotNull SwiftSubstitutorBuilder partial) {
    assert myKind == SwiftCovariance.invariant;

    final SwiftTypeSymbol paramSymbol = parameterResult.getSymbol();
    final SwiftTypeSymbol argSymbol = argResult.getSymbol();
    if (paramSymbol != argSymbol) {
      return null;
    }
    // A generic parameter takes no type arguments: collectGenerics would give its owner's, itself among them, and loop.
    if (paramSymbol instanceof SwiftGenericSymbol) {
      return partial;
    }

    final List<SwiftGenericParameterSymbol> genericParameters = SwiftSubstitutionUtil.collectGenerics(paramSymbol, true);
    if (genericParameters.isEmpty()) {
      return partial;
    }
    final SwiftSubstitutor argSubstitutor = argResult.getSubstitutor();
    final SwiftSubstitutor paramSubstitutor = parameterResult.getSubstitutor();
    return checkGenerics(genericParameters, paramSubstitutor, argSubstitutor, partial, this);
  }

  /**
   * For each generic parameter in the order given, both substitutors are applied and the two
   * results are checked with `helper`, threading one builder through. The first failure returns
   * null, and an empty list returns `partial` unchanged.
   */
  @Nullable
  private static SwiftSubstitutorBuilder checkGenerics(@NotNull final List<SwiftGenericParameterSymbol> genericParameters,
                                                       @NotNull final SwiftSubstitutor paramSubstitutor,
                                                       @NotNull final SwiftSubstitutor argSubstitutor,
                                                       @NotNull SwiftSubstitutorBuilder partial,
                                                       @NotNull final SwiftTypeChecker<SwiftSubstitutorBuilder> helper) {
    SwiftSubstitutorBuilder substituted = partial;
    for (final SwiftGenericParameterSymbol parameter : genericParameters) {
      final SwiftType p = paramSubstitutor.substitute(parameter);
      final SwiftType a = argSubstitutor.substitute(parameter);
      substituted = helper.check(p, a, substituted);
      if (substituted == null) {
        return null;
      }
    }
    return substituted;
  }

  /**
   * True only when the class type resolves to exactly the partial type's generic variable. An
   * unresolved class type never matches.
   */
  public static boolean checkPartialTypeGenericVariable(@NotNull SwiftPartialType partialType, @NotNull SwiftClassType classType) {
    return partialType.getGenericVariable().equals(classType.resolveToSymbol());
  }

  /**
   * True when any protocol of the composition resolves to the partial type's generic variable; an
   * empty composition gives false.
   */
  public static boolean checkPartialTypeGenericVariable(@NotNull SwiftPartialType partialType, @NotNull SwiftProtocolCompositionType compositionType) {
    return compositionType.getProtocols().stream().anyMatch(it -> checkPartialTypeGenericVariable(partialType, it));
  }

  private static boolean isExpressibleByNilLiteral(@NotNull final SwiftSymbolResult<? extends SwiftTypeSymbol> symbolResult, @NotNull final SwiftContext context) {
    return SwiftTypeUtil.isInheritorOf(symbolResult, swiftExpressibleByNilLiteral, context);
  }

  /**
   * Counts optional layers and returns that count only when the innermost type equals `Any`, or -1
   * otherwise. For `Any??`: the level starts at 1, the component `Any?` is optional, so the level
   * becomes 2 with component `Any`, and the method returns 2. For `Int?` it returns -1.
   */
  private int getAnyOptionalLevel(@NotNull SwiftOptionalType optional) {
    int argLevel = 1;
    SwiftType component = optional.getComponent();
    for (;; argLevel++) {
      if (!(component instanceof SwiftOptionalType)) {
        break;
      }
      component = ((SwiftOptionalType)component).getComponent().resolveType();
    }
    return ANY.equalsInContext(component, myContext) ? argLevel : -1;
  }

  /**
   * True for a generic parameter declaration with no supertypes, such as an unconstrained `T`. A
   * `T: P` gives false, as does any type that is not a generic parameter or does not resolve.
   */
  private boolean isUnboundGenericParameter(@NotNull SwiftType type) {
    SwiftTypeSymbol symbol = SwiftTypeUtil.resolveClassTypeSymbol(type);
    return symbol != null && symbol.getDeclarationKind() == SwiftDeclarationKind.genericParameter &&
           symbol.getSuperTypes(this.myContext.getProject()).isEmpty();
  }
}
