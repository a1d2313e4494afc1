/*
 * Decides whether one Swift member overrides or implements another (property, method, operator,
 * initializer or associated type), and sorts located definitions for navigation. Member checks
 * first compare names, parameter labels and containing types. They then build a TypeProcessor that
 * holds one substitutor per side and an ApplicabilityChecker, chosen by whether the base lives in
 * a protocol and the impl in a protocol extension. The processor substitutes both declared
 * function types and hands them to the checker, which compares them by equality, by inference
 * without binding, or with class-style variance. Definition sorting puts extensions last, then
 * orders by rendered text, declaration kind and source text.
 */
package com.jetbrains.swift.search;

import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.PsiSearchScopeUtil;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.Query;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.psi.OCClassDeclaration;
import com.jetbrains.cidr.lang.psi.OCProtocol;
import com.jetbrains.cidr.lang.search.scopes.OCSearchScope;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.SwiftCompilerSettings;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolsManager;
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleUtil;
import com.jetbrains.swift.codeinsight.resolve.recursive.CacheKind;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableInheritorCache;
import com.jetbrains.swift.codeinsight.resolve.inheritance.SwiftInheritorCache;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftRequirementSubstitutionCache;
import com.jetbrains.swift.codeinsight.resolve.inheritance.SwiftSubstitutionCache;
import com.jetbrains.swift.psi.SwiftClassDeclaration;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftEnumDeclaration;
import com.jetbrains.swift.psi.SwiftExtensionDeclaration;
import com.jetbrains.swift.psi.SwiftProtocolDeclaration;
import com.jetbrains.swift.psi.SwiftStructDeclaration;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.impl.SwiftPsiUtil;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftCovariance;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutionUtil;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorInferenceHelper;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftOptionalType;
import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;
import com.jetbrains.swift.search.supers.SwiftMethodAncestorsSearch;
import com.jetbrains.swift.search.supers.SwiftVariableAncestorsSearch;
import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol;
import com.jetbrains.swift.symbols.SwiftAttributesInfo;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;
import com.jetbrains.swift.symbols.SwiftCanBeStatic;
import com.jetbrains.swift.symbols.SwiftCanBeStatic.Staticness;
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftFailableStatus;
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftPropertySymbol;
import com.jetbrains.swift.symbols.SwiftProtocolSymbol;
import com.jetbrains.swift.symbols.SwiftRawEnumCaseSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftSymbolAttributes;
import com.jetbrains.swift.symbols.SwiftTaggedEnumCaseSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftAnyExtensionSymbol;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SwiftSearchUtil {
  /**
   * Holder of static helpers only; the private constructor keeps it from being instantiated.
   */
  private SwiftSearchUtil() {
  }

  /**
   * isClassOrStatic of symbol is computed once, outside the lambda, so each call of the condition
   * only evaluates the candidate; a static base accepts static candidates and rejects instance
   * ones.
   */
  public static @NotNull Condition<SwiftSymbol> getStaticChecker(@NotNull SwiftSymbol symbol) {
    boolean classOrStatic = SwiftResolveUtil.isClassOrStatic(symbol);
    return candidate -> classOrStatic == SwiftResolveUtil.isClassOrStatic(candidate);
  }

  /**
   * Reports whether inheritor is base or derives from it. When the direct check fails and
   * inheritor is an extension, the check is retried on the extended type, recursing through nested
   * extension resolution.
   */
  @Deprecated
  public static boolean checkInheritorOrSelf(@NotNull SwiftTypeSymbol base,
                                             @NotNull SwiftTypeSymbol inheritor,
                                             @NotNull SwiftContext context) {
    if (SwiftTypeUtil.checkInheritorOrSelf(base, inheritor, context)) {
      return true;
    }
    if (inheritor instanceof SwiftExtensionSymbol) {
      SwiftTypeSymbol inheritorSymbol = ((SwiftExtensionSymbol)inheritor).resolveBaseTypeSymbol();
      // An extension of base itself counts only when base is a protocol, so extending a class or
      // struct does not make that extension an inheritor here.
      if (inheritorSymbol == base) return base.getDeclarationKind() == SwiftDeclarationKind.protocolDeclaration;
      return inheritorSymbol != null && checkInheritorOrSelf(base, inheritorSymbol, context);
    }
    return false;
  }

  /**
   * Branches are tried in order: property, then an operator pair of the same operator kind, then
   * other callable members, then associated types; any other pairing returns false. When
   * SwiftCompilerSettings.isCompilerVersion(5, 3) holds, a raw enum case may stand in for a
   * property and a tagged enum case for a callable.
   */
  public static boolean checkInheriting(@NotNull SwiftMemberSymbol base, @NotNull SwiftMemberSymbol impl) {
    if (base.getDeclarationKind() == SwiftDeclarationKind.property
        && (impl.getDeclarationKind() == SwiftDeclarationKind.property
            || impl instanceof SwiftRawEnumCaseSymbol && SwiftCompilerSettings.isCompilerVersion(5, 3))) {
      return checkInheriting(((SwiftPropertySymbol)base), impl);
    }
    if (base.getDeclarationKind().isOperatorFunction() && base.getDeclarationKind() == impl.getDeclarationKind()) {
      return checkOperatorInheriting((SwiftCallableSymbol)base, (SwiftCallableSymbol)impl);
    }
    if (SwiftDeclarationKind.CALLABLE_MEMBERS.contains(base.getDeclarationKind())) {
      if (impl.getDeclarationKind() == base.getDeclarationKind()) {
        return checkInheriting(((SwiftCallableSymbol)base), (SwiftCallableSymbol)impl);
      }
      if (impl instanceof SwiftTaggedEnumCaseSymbol && SwiftCompilerSettings.isCompilerVersion(5, 3)) {
        return checkInheriting((SwiftCallableSymbol)base, (SwiftCallableSymbol)impl);
      }
    }
    if (base.getDeclarationKind() == SwiftDeclarationKind.associatedType
        && SwiftDeclarationKind.ASSOCIATED_TYPE_IMPLEMENTORS.contains(impl.getDeclarationKind())) {
      return checkInheriting(((SwiftAssociatedTypeSymbol)base), ((SwiftTypeSymbol)impl));
    }
    return false;
  }

  /**
   * Names are not compared here; only the containing types must be related and impl must itself be
   * a property symbol.
   */
  public static boolean checkInheriting(@NotNull SwiftPropertySymbol base, @NotNull SwiftMemberSymbol impl) {
    if (!checkContainingTypeInheriting(base, impl)) return false;
    return impl instanceof SwiftPropertySymbol;
  }

  public static boolean isSyntheticInitializer(@NotNull SwiftSymbol symbol) {
    return symbol instanceof SwiftInitializerSymbol && symbol.isSynthetic();
  }

  /**
   * For a local scope the symbol's PSI definition must lie inside it, and a symbol without a
   * locatable definition is out of scope. For any other scope the scope object itself is not
   * consulted: the symbol is in scope when it is in project sources, or when both source and
   * symbol come from module files.
   */
  public static boolean isInScope(@NotNull SearchScope scope, @NotNull SwiftSymbol source, @NotNull SwiftSymbol symbol) {
    Project project = symbol.getProject();
    if (scope instanceof LocalSearchScope) {
      PsiElement element = symbol.locateDefinition(project);
      return element != null && PsiSearchScopeUtil.isInScope(((LocalSearchScope)scope), element);
    }
    return OCSearchScope.isInProjectSources(symbol, project) || SwiftModuleUtil.isModuleFile(source.getContainingFile()) && SwiftModuleUtil.isModuleFile(symbol.getContainingFile());
  }

  /**
   * Checks that {@code impl} implements operator {@code base}:
   * a top-level {@code impl} may only implement an operator declared in a protocol,
   * an {@code impl} declared in a type is checked like a method.
   */
  public static boolean checkOperatorInheriting(@NotNull SwiftCallableSymbol base, @NotNull SwiftCallableSymbol impl) {
    SwiftTypeSymbol baseContainingType = base.getContainingTypeSymbol();
    if (baseContainingType == null) return false;
    // A top-level impl can only satisfy a protocol operator; it still passes the fast checks, then
    // uses a processor that infers which type plays Self.
    if (impl.getContainingTypeSymbol() == null) {
      if (baseContainingType.getDeclarationKind() != SwiftDeclarationKind.protocolDeclaration) return false;
      if (!doCallableFastChecks(base, impl)) return false;
      return getGlobalOperatorTypeProcessor(base, impl).checkFunction(base, impl);
    }
    // class operators are checked as usual class methods
    return checkInheriting(base, impl);
  }

  /**
   * The cheap name, label and generic-count checks run before the project-wide cache is consulted,
   * so plainly mismatched pairs never reach it.
   */
  public static boolean checkInheriting(@NotNull SwiftCallableSymbol baseSymbol, @NotNull SwiftCallableSymbol implSymbol) {
    if (!doCallableFastChecks(baseSymbol, implSymbol)) return false;

    SwiftCallableInheritorCache cache = SwiftCallableInheritorCache.getInstance(baseSymbol.getProject());
    return cache.get(baseSymbol, implSymbol);
  }

  /**
   * Full check without caching: the containing types must be related, then a TypeProcessor built
   * from both containing types compares the substituted function types.
   */
  public static boolean checkInheritingUncached(@NotNull SwiftCallableSymbol baseSymbol, @NotNull SwiftCallableSymbol implSymbol) {
    if (!checkContainingTypeInheriting(baseSymbol, implSymbol)) return false;
    TypeProcessor typeProcessor = getTypeProcessor(baseSymbol, implSymbol);

    return typeProcessor.checkFunction(baseSymbol, implSymbol);
  }

  /**
   * Necessary conditions only, so true does not mean inheriting. Example: base foo<T>(x:) against
   * impl foo(x:) fails because base has 1 generic parameter and impl 0, while the reverse pair
   * passes this step.
   */
  public static boolean doCallableFastChecks(@NotNull SwiftCallableSymbol baseSymbol, @NotNull SwiftCallableSymbol implSymbol) {
    // fast checks
    if (!baseSymbol.getName().equals(implSymbol.getName())) return false;
    if (!SwiftTypeUtil.checkParameterNamesEqual(baseSymbol.getSwiftDeclaredType(), implSymbol.getSwiftDeclaredType())) return false;
    if (baseSymbol.getGenericParameters().size() > implSymbol.getGenericParameters().size()) return false;

    return true;
  }

  /**
   * An associated type named Element is matched only by a type symbol also named Element inside a
   * containing type that inherits from the base's type.
   */
  public static boolean checkInheriting(@NotNull SwiftAssociatedTypeSymbol baseSymbol, @NotNull SwiftTypeSymbol implSymbol) {
    return baseSymbol.getName().equals(implSymbol.getName()) && checkContainingTypeInheriting(baseSymbol, implSymbol);
  }


  public static boolean checkContainingTypeInheriting(@NotNull SwiftMemberSymbol baseSymbol, @NotNull SwiftMemberSymbol implSymbol) {
    SwiftTypeSymbol baseClass = baseSymbol.getContainingTypeSymbol();
    SwiftTypeSymbol implClass = implSymbol.getContainingTypeSymbol();
    // Members of the same containing type never count as inheriting each other, and a member
    // without a containing type cannot inherit at all.
    if (baseClass == null || implClass == null || baseClass == implClass) return false;
    //noinspection ConstantConditions
    @NotNull SwiftContext context = SwiftContext.of(implClass, implClass.getProject());
    if (!checkInheritorOrSelf(baseClass, implClass, context)) { // fast check for classes
      // When base sits in a protocol extension, impl's type is compared with the extended protocol
      // instead of with the extension itself.
      if (SwiftTypeUtil.isProtocolExtension(baseClass)) { // check for protocol extensions
        SwiftTypeSymbol baseBaseSymbol = ((SwiftExtensionSymbol)baseClass).resolveBaseTypeSymbol();
        // A member in the extended protocol itself is not treated as implementing a member of its
        // own extension.
        if (implClass.equals(baseBaseSymbol)) return false;
        SwiftTypeSymbol implBaseSymbol = SwiftSymbolUtil.unwrapExtension(implClass);
        // With impl's type unwrapped from any extension and found to conform, the extension member
        // counts only if an ancestor search finds at least one ancestor for it.
        if (baseBaseSymbol != null && checkInheritorOrSelf(baseBaseSymbol, implBaseSymbol, context)) return hasAncestors(baseSymbol);
      }
      return false;
    }
    return true;
  }

  // checks whether the member has at least one ancestor
  private static boolean hasAncestors(@NotNull SwiftMemberSymbol baseSymbol) {
    // Only callables and properties are supported; other kinds log an error and give false.
    // findFirst stops at the first ancestor and returns null when there is none.
    final Query<?> search;
    if (baseSymbol instanceof SwiftCallableSymbol) {
      search = SwiftMethodAncestorsSearch.search((SwiftCallableSymbol)baseSymbol, baseSymbol.getProject(), false);
    }
    else if (baseSymbol instanceof SwiftPropertySymbol) {
      search = SwiftVariableAncestorsSearch.search((SwiftPropertySymbol)baseSymbol, baseSymbol.getProject(), false);
    }
    else {
      OCLog.LOG.error("Not intended to be called with type " + baseSymbol);
      return false;
    }
    return search.findFirst() != null;

  }


  /**
   * Variant with caller-supplied substitutors and place. It checks name, declaration kind,
   * staticness (skipped for operator functions) and parameter names before any type work. It then
   * picks a checker, maps base generics to impl generics, and for a protocol base tries to infer
   * impl generics.
   */
  public static boolean checkCouldInherit(@NotNull SwiftCallableSymbol baseSymbol,
                                          @NotNull SwiftCallableSymbol implSymbol,
                                          @NotNull SwiftSubstitutor baseSubstitutor,
                                          @NotNull SwiftSubstitutor implSubstitutor,
                                          @NotNull SwiftPlace context) {
    if (!baseSymbol.getName().equals(implSymbol.getName())) return false;
    if (!checkDeclarationKind(baseSymbol, implSymbol)) return false;
    if (!baseSymbol.getDeclarationKind().isOperatorFunction() && !checkStaticness(baseSymbol, implSymbol)) return false;
    if (!SwiftTypeUtil.checkParameterNamesEqual(baseSymbol.getSwiftDeclaredType(), implSymbol.getSwiftDeclaredType())) return false;

    boolean baseIsInProtocol = SwiftTypeUtil.isProtocolOrProtocolExtension(baseSymbol.getContainingTypeSymbol());
    boolean implIsInProtocolExtension = SwiftTypeUtil.isProtocolExtension(implSymbol.getContainingTypeSymbol());
    // Protocol base with impl in a protocol extension uses inference-style matching; other
    // protocol bases need exact equality in context; class bases use variance rules.
    ApplicabilityChecker applicabilityChecker = baseIsInProtocol
                                                ? (implIsInProtocolExtension ? ApplicabilityChecker.PROTOCOL_EXTENSION : ApplicabilityChecker.EQUAL)
                                                : ApplicabilityChecker.CLASS_TO_CLASS;

    baseSubstitutor = substituteOwnGenerics(baseSymbol, implSymbol, baseSubstitutor, baseIsInProtocol);
    if (baseIsInProtocol) {
      implSubstitutor = substituteGenericsToSatisfyNonGenericProtocolMethod(baseSymbol, implSymbol, implSubstitutor, context);
    }

    TypeProcessor typeProcessor = new TypeProcessor(baseSubstitutor, implSubstitutor, applicabilityChecker);
    return typeProcessor.checkFunction(baseSymbol, implSymbol);
  }

  /**
   * Kinds must match, except that a method base may be met by an enum case.
   */
  private static boolean checkDeclarationKind(@NotNull SwiftCallableSymbol baseSymbol, @NotNull SwiftCallableSymbol implSymbol) {
    SwiftDeclarationKind baseKind = baseSymbol.getDeclarationKind();
    SwiftDeclarationKind implKind = implSymbol.getDeclarationKind();
    return baseKind == implKind ||
           baseKind == SwiftDeclarationKind.method && implKind == SwiftDeclarationKind.enumCase;
  }

  /**
   * Symbols that are not SwiftCanBeStatic count as NOT_STATIC. A CLASS base accepts any impl
   * staticness other than NOT_STATIC. A CLASS impl is accepted only for a STATIC base inside a
   * protocol or protocol extension. Every other pair must be equal.
   */
  private static boolean checkStaticness(@NotNull SwiftCallableSymbol baseSymbol, @NotNull SwiftCallableSymbol implSymbol) {
    Staticness baseStaticness = (baseSymbol instanceof SwiftCanBeStatic) ? ((SwiftCanBeStatic)baseSymbol).getCanBeStaticStaticness() : Staticness.NOT_STATIC;
    Staticness implStaticness = (implSymbol instanceof SwiftCanBeStatic) ? ((SwiftCanBeStatic)implSymbol).getCanBeStaticStaticness() : Staticness.NOT_STATIC;
    if (baseStaticness == Staticness.CLASS) {
      return implStaticness != Staticness.NOT_STATIC;
    }
    if (implStaticness == Staticness.CLASS) {
      return SwiftTypeUtil.isProtocolOrProtocolExtension(baseSymbol.getContainingTypeSymbol()) && baseStaticness == Staticness.STATIC;
    }
    return baseStaticness == implStaticness;
  }

  @NotNull
  public static TypeProcessor getGlobalOperatorTypeProcessor(@NotNull SwiftCallableSymbol base, @NotNull SwiftCallableSymbol impl) {
    SwiftPlace context = SwiftPlace.of(impl, impl.getProject());
    SwiftSubstitutor substitutor = substituteGenericsToSatisfyNonGenericProtocolMethod(base, impl, SwiftSubstitutor.EMPTY, context);
    // infer base context class
    SwiftSubstitutor inferredSelfSubstitutor = new SwiftSubstitutorInferenceHelper(context, SwiftCovariance.invariant).check(
      impl.getSwiftDeclaredType(), base.getSwiftDeclaredType(), substitutor);
    // Non-null because checkOperatorInheriting returns early when base has no containing type; the
    // protocol itself is the fallback when no Self can be inferred.
    SwiftTypeSymbol self = Objects.requireNonNull(base.getContainingTypeSymbol());
    if (inferredSelfSubstitutor != null) {
      SwiftTypeSymbol inferredSelf = inferredSelfSubstitutor.getSelf();
      if (inferredSelf != null) self = inferredSelf;
    }
    return new TypeProcessor(SwiftSubstitutor.EMPTY.withSelves(self), substitutor, ApplicabilityChecker.PROTOCOL_EXTENSION);
  }

  /**
   * For {@code base} and corresponding {@code impl} method returns substitutor for
   * generic arguments from declarations of base class to generic arguments and some other properties of impl class
   * E.g. for {@code class A<T> {foo(t: T) {}}, class B<K> : A<K> {override func foo(t: K) {}}} base's type parameter should substituted to K;
   * for {@code protocol P { associatedType M, foo() -> M }; class C implements P {typealias M = Int; fun foo() -> M {}}}
   * base's associated type should be inferred as Int from impl method and corresponding substitution will be returned.
   *
   * Note that classes B and C are not generic so no other substitutions are returned
   */
  public static @NotNull SwiftSubstitutor getInheritorSubstitutor(@NotNull SwiftCallableSymbol base, @NotNull SwiftCallableSymbol impl, @NotNull SwiftContext context) {
    SwiftTypeSymbol implType = impl.getContainingTypeSymbol();
    SwiftTypeSymbol baseType = base.getContainingTypeSymbol();
    // Gives the empty substitutor when either member has no containing type or both are the same
    // symbol.
    if (implType == null || baseType == null || base == impl) return SwiftSubstitutor.EMPTY;
    // Only the impl-side substitutor of the processor is kept, as the seed for the cached
    // substitution from implType to baseType.
    SwiftSubstitutor substitutor = getTypeProcessor(base, impl).myImplSubstitutor;
    return SwiftSubstitutionCache.getInstance(context.getProject()).get(implType, baseType, substitutor, context);
  }

  @NotNull
  private static TypeProcessor getTypeProcessor(@NotNull SwiftCallableSymbol base, @NotNull SwiftCallableSymbol impl) {
    SwiftPlace context = SwiftPlace.of(impl, impl.getProject());
    SwiftTypeSymbol baseClass = base.getContainingTypeSymbol();
    OCLog.LOG.assertTrue(baseClass != null);
    SwiftTypeSymbol implClass = impl.getContainingTypeSymbol();
    OCLog.LOG.assertTrue(implClass != null);

    Project project = base.getProject();
    boolean baseIsProtocol = SwiftTypeUtil.isProtocolOrProtocolExtension(baseClass);
    boolean implIsProtocol = implClass instanceof SwiftProtocolSymbol;
    boolean implIsProtocolExtension = SwiftTypeUtil.isProtocolExtension(implClass);

    SwiftSubstitutor substitutor = SwiftSubstitutionCache.getInstance(project).get(implClass, baseClass, SwiftSubstitutor.EMPTY, context);
    substitutor = substituteOwnGenerics(base, impl, substitutor, baseIsProtocol);
    ApplicabilityChecker checker = baseIsProtocol
                                   ? (implIsProtocolExtension ? ApplicabilityChecker.PROTOCOL_EXTENSION : ApplicabilityChecker.EQUAL)
                                   : ApplicabilityChecker.CLASS_TO_CLASS;

    SwiftSubstitutor baseSubstitutor;
    SwiftSubstitutor implSubstitutor;
    // Impl in a protocol or protocol extension: requirement substitutions inferred for impl's type
    // are merged into the base side and used alone on the impl side.
    if (implIsProtocol || implIsProtocolExtension) {
      // Only a protocol, protocol extension or any-extension base is expected here; otherwise an
      // error is logged and processing continues.
      if (!baseIsProtocol && !(baseClass instanceof SwiftAnyExtensionSymbol))
        OCLog.LOG.error("Protocol extends class!");
      SwiftSubstitutor inferredSubstitutor = SwiftRequirementSubstitutionCache.getInstance(project).get(implClass);
      baseSubstitutor = SwiftSubstitutionUtil.merge(inferredSubstitutor, substitutor);
      implSubstitutor = inferredSubstitutor;
    }
    else if (baseIsProtocol) {
      SwiftTypeSymbol parameterSelf = SwiftInheritorCache.getInstance(project).getSelf(implClass, baseClass, context);
      baseSubstitutor = substitutor.withParameterSelf(parameterSelf);
      implSubstitutor = substituteGenericsToSatisfyNonGenericProtocolMethod(base, impl, substitutor, context);
      SwiftSubstitutor inferredSubstitutor = SwiftRequirementSubstitutionCache.getInstance(project).get(implClass);
      implSubstitutor = SwiftSubstitutionUtil.merge(implSubstitutor, inferredSubstitutor);
    }
    else {
      baseSubstitutor = substitutor;
      implSubstitutor = SwiftSubstitutor.EMPTY;
    }
    if (isFinalClassOrStructOrEnum(implClass)) {
      // Final classes, structs and enums have no subtypes, so Self is the type itself
      baseSubstitutor = baseSubstitutor.withSelf(implClass);
      implSubstitutor = implSubstitutor.withSelf(implClass);
    }
    return new TypeProcessor(baseSubstitutor, implSubstitutor, checker);
  }

  @NotNull
  private static SwiftSubstitutor substituteGenericsToSatisfyNonGenericProtocolMethod(@NotNull SwiftCallableSymbol base, @NotNull SwiftCallableSymbol impl, @NotNull SwiftSubstitutor substitutor, @NotNull SwiftPlace context) {
    if (base.getGenericParameters().isEmpty() && !impl.getGenericParameters().isEmpty()
          && base.getSwiftDeclaredType().getDomain().itemCount() == impl.getSwiftDeclaredType().getDomain().itemCount()) {
      ProtocolImplementingGenericValue genericValue = new ProtocolImplementingGenericValue(base, substitutor, impl, substitutor, context);

      SwiftSubstitutor inferredSubstitutor = SwiftSymbolsManager.getInstance(base.getProject())
        .getResolveContext()
        .tryRecursiveGenericInference(base, genericValue, CacheKind.Type.INSTANCE, base.getProject());

      if (inferredSubstitutor != null) {
        return inferredSubstitutor;
      }
    }
    return substitutor;
  }

  /**
   * Extensions are judged by the type they extend, recursively, and an unresolved extension gives
   * false; classes qualify only when declared final.
   */
  private static boolean isFinalClassOrStructOrEnum(@NotNull SwiftTypeSymbol impl) {
    if (impl instanceof SwiftExtensionSymbol) {
      SwiftTypeSymbol extensionBase = ((SwiftExtensionSymbol)impl).resolveBaseTypeSymbol();
      return extensionBase != null && isFinalClassOrStructOrEnum(extensionBase);
    }
    return impl.getDeclarationKind() == SwiftDeclarationKind.structDeclaration ||
           impl.getDeclarationKind() == SwiftDeclarationKind.enumDeclaration ||
           impl.getDeclarationKind() == SwiftDeclarationKind.classDeclaration && impl.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.FINAL);
  }

  @NotNull
  private static SwiftSubstitutor substituteOwnGenerics(@NotNull SwiftGenericOwnerSymbol base, @NotNull SwiftGenericOwnerSymbol impl, @NotNull SwiftSubstitutor substitutor, boolean isBaseProtocol) {
    List<SwiftGenericParameterSymbol> baseParameters = base.getGenericParameters();
    List<SwiftGenericParameterSymbol> implParameters = impl.getGenericParameters();
    int baseSize = baseParameters.size();
    if (baseSize == 0 || baseSize != implParameters.size()) return substitutor;

    for (int i = 0; i < baseSize; i++) {
      SwiftGenericParameterSymbol baseSymbol = baseParameters.get(i);
      SwiftGenericParameterSymbol implSymbol = implParameters.get(i);
      List<SwiftClassType> baseSuperTypes = baseSymbol.getSuperTypes();
      List<SwiftClassType> implSuperTypes = implSymbol.getSuperTypes();
      // for a protocol base, a constrained parameter is substituted only if the first supertypes match
      if (isBaseProtocol &&
          !baseSuperTypes.isEmpty() &&
          (implSuperTypes.isEmpty() || !baseSuperTypes.get(0).equals(implSuperTypes.get(0)))) {
        continue;
      }
      SwiftType type = implSymbol.getSwiftType();
      substitutor = substitutor.withSubstitution(baseSymbol, type);
    }
    return substitutor;
  }

  /**
   * Rank used as a tie-breaker in sorting: protocols 1, classes 2, structs 3, enums 4, extensions
   * 5, and anything else, including null, 0, which sorts first.
   */
  private static int getDeclarationOrder(@NotNull PsiElement declaration) {
    if (declaration instanceof SwiftProtocolDeclaration || declaration instanceof OCProtocol) return 1;
    if (declaration instanceof SwiftClassDeclaration || declaration instanceof OCClassDeclaration) return 2;
    if (declaration instanceof SwiftStructDeclaration) return 3;
    if (declaration instanceof SwiftEnumDeclaration) return 4;
    if (declaration instanceof SwiftExtensionDeclaration) return 5;
    return 0;
  }

  /*
   * Orders definitions by their text representation, placing extensions last
   */
  @NotNull
  public static <T extends OCSymbol> List<PsiElement> locateAndSortDefinitions(@NotNull Query<T> search, @NotNull Project project) {
    // Uses a fresh SwiftGotoTargetRenderer to render the element text that sorting compares.
    return locateAndSortDefinitions(search, project, new SwiftGotoTargetRenderer());
  }

  @NotNull
  public static <T extends OCSymbol> List<PsiElement> locateAndSortDefinitions(@NotNull Query<T> search,
                                                                               @NotNull Project project,
                                                                               PsiElementListCellRenderer<PsiElement> renderer) {
    // Nulls are dropped both before and after locating. distinct removes a definition reached
    // through several symbols, and the comparator then decides order.
    List<PsiElement> list = StreamSupport.stream(search.spliterator(), false)
      .filter(Objects::nonNull)
      .map(s -> s.locateDefinition(project))
      .filter(Objects::nonNull)
      .distinct()
      .sorted((element1, element2) -> compareDefinitions(element1, element2, renderer))
      .collect(Collectors.toList());
    return list;
  }

  @Nullable
  private static PsiElement thisOrContainingClass(@NotNull PsiElement element) {
    if (element instanceof SwiftTypeDeclaration || element instanceof OCClassDeclaration) {
      return element;
    }

    return SwiftPsiUtil.getContainingClass(element);
  }

  private static int compareDefinitions(@NotNull PsiElement element1,
                                        @NotNull PsiElement element2,
                                        @NotNull PsiElementListCellRenderer<PsiElement> renderer) {
    // Extension membership is decided before any text comparison, so an extension sorts after
    // every non-extension whatever its name.
    if (element1 instanceof SwiftExtensionDeclaration && !(element2 instanceof SwiftExtensionDeclaration)) {
      return 1;
    }
    else if (!(element1 instanceof SwiftExtensionDeclaration) && element2 instanceof SwiftExtensionDeclaration) {
      return -1;
    }

    PsiElement declaration1 = thisOrContainingClass(element1);
    PsiElement declaration2 = thisOrContainingClass(element2);

    String text1 = renderer.getElementText(element1);
    String text2 = renderer.getElementText(element2);
    // When either rendered text is null the pair compares as equal, leaving their relative order
    // to the stable sort.
    if (text1 != null && text2 != null) {
      int result = text1.compareTo(text2);

      // Equal rendered texts fall back to kind rank, then raw source text; for two entries shown
      // as Foo, a protocol (1) against a class (2) gives -1, so the protocol comes first.
      if (result == 0) {
        result = getDeclarationOrder(declaration1) - getDeclarationOrder(declaration2);

        if (result == 0) result = element1.getText().compareTo(element2.getText());
      }

      return result;
    }
    else {
      return 0;
    }
  }

  @NotNull
  private static SwiftFunctionType stripImage(@NotNull SwiftFunctionType base) {
    return SwiftTypeFactory.getInstance().createFunctionType(base.getDomain(), SwiftType.VOID, base.isThrows(), base.isAsync());
  }

  /**
   * Immutable pairing of a substitutor for each side with the checker that compares the
   * substituted function types.
   */
  private static final class TypeProcessor {
    @NotNull
    private final SwiftSubstitutor myBaseSubstitutor;
    @NotNull
    private final SwiftSubstitutor myImplSubstitutor;
    @NotNull
    private final ApplicabilityChecker myChecker;

    TypeProcessor(@NotNull SwiftSubstitutor baseSubstitutor,
                  @NotNull SwiftSubstitutor implSubstitutor,
                  @NotNull ApplicabilityChecker checker) {
      myBaseSubstitutor = baseSubstitutor;
      myImplSubstitutor = implSubstitutor;
      myChecker = checker;
    }

    public boolean checkFunction(@NotNull SwiftCallableSymbol base, @NotNull SwiftCallableSymbol impl) {
      // A failable impl initializer cannot satisfy a non-failable base one, while the reverse
      // pairing passes this test. Each declared type is then substituted with its own side's
      // substitutor in impl's place.
      boolean isInit = impl instanceof SwiftInitializerSymbol && base instanceof SwiftInitializerSymbol;
      if (isInit &&
          ((SwiftInitializerSymbol)impl).getFailableStatus() != SwiftFailableStatus.none && ((SwiftInitializerSymbol)base).getFailableStatus() == SwiftFailableStatus.none) {
        return false;
      }

      SwiftPlace context = SwiftPlace.of(impl, impl.getProject());
      SwiftFunctionType baseSubstituted = myBaseSubstitutor.substitute(base.getSwiftDeclaredType(), context);
      SwiftFunctionType implSubstituted = myImplSubstitutor.substitute(impl.getSwiftDeclaredType(), context);

      if (isInit) {
        baseSubstituted = stripImage(baseSubstituted);
        implSubstituted = stripImage(implSubstituted);
      }

      return myChecker.checkType(baseSubstituted, implSubstituted, context);
    }
  }


  /**
   * Comparison strategy for two substituted function types; the three shared instances are chosen
   * by where base and impl are declared.
   */
  private abstract static class ApplicabilityChecker {
    abstract boolean checkType(@NotNull SwiftFunctionType base, @NotNull SwiftFunctionType impl, @NotNull SwiftPlace context);

    static ApplicabilityChecker EQUAL = new ApplicabilityChecker() {
      @Override
      protected boolean checkType(@NotNull SwiftFunctionType base, @NotNull SwiftFunctionType impl, @NotNull SwiftPlace context) {
        return base.equalsInContext(impl, context);
      }
    };

    static ApplicabilityChecker PROTOCOL_EXTENSION = new ApplicabilityChecker() {
      @Override
      protected boolean checkType(@NotNull SwiftFunctionType base, @NotNull SwiftFunctionType impl, @NotNull SwiftPlace context) {
        // Invariant matching that starts from an empty substitutor and checks without inferring
        // bindings.
        SwiftSubstitutorInferenceHelper helper = new SwiftSubstitutorInferenceHelper(context, SwiftCovariance.invariant, false, Conditions.alwaysTrue());
        return helper.checkWithoutInferring(base, impl, SwiftSubstitutor.EMPTY);
      }
    };

    static ApplicabilityChecker CLASS_TO_CLASS = new ApplicabilityChecker() {
      @Override
      protected boolean checkType(@NotNull SwiftFunctionType base, @NotNull SwiftFunctionType impl, @NotNull SwiftPlace context) {
        // Loops over base's parameter count and reads impl's parameter at the same index. With
        // classes Animal and Dog, base (Dog) -> Animal is met by impl (Animal) -> Dog, since each
        // parameter check accepts a wider impl type and the result check a narrower one.
        SwiftFunctionDomainType baseDomain = base.getDomain();
        SwiftFunctionDomainType implDomain = impl.getDomain();
        int size = baseDomain.itemCount();
        for (int i = 0; i < size; i++) {
          SwiftFunctionDomainType.ParameterItem baseItem = baseDomain.get(i);
          SwiftFunctionDomainType.ParameterItem implItem = implDomain.get(i);
          SwiftType baseType = baseItem.getSwiftType();
          SwiftType implType = implItem.getSwiftType();
          // parameter types are compared the other way round than the result type
          if (!checkCovariant(implType, baseType, context)) return false;
        }
        SwiftType baseImage = base.getImage();
        SwiftType implImage = impl.getImage();
        return checkCovariant(baseImage, implImage, context);
      }

      /*
       Checks that a value of type right can be used where a value of type left is expected
       */
      private boolean checkCovariant(@NotNull SwiftType left, @NotNull SwiftType right, @NotNull SwiftPlace context) {
        // An optional left is unwrapped, and so is right if optional; left Animal? against right
        // Dog then compares Animal with Dog. A non-optional right only clears matchingOptionals,
        // which matters for function types alone. A non-optional left is never unwrapped.
        boolean matchingOptionals = true;
        if (left instanceof SwiftOptionalType) {
          left = ((SwiftOptionalType)left).getComponent().resolveType();
          if (right instanceof SwiftOptionalType)
            right = ((SwiftOptionalType)right).getComponent().resolveType();
          else matchingOptionals = false;
        }

        // Nested function types must agree on optionality and on the escaping attribute, then
        // recurse through checkType with the same variance rules.
        if (left instanceof SwiftFunctionType && right instanceof SwiftFunctionType) {
          return matchingOptionals &&
                 (left.getAttributes().contains(SwiftSymbolAttributes.ESCAPING) == right.getAttributes().contains(SwiftSymbolAttributes.ESCAPING)) &&
                 checkType((SwiftFunctionType)left, (SwiftFunctionType)right, context);
        }
        // Class subtyping is tried first; anything else, including structs and protocols, must be
        // equal in context.
        if (checkClassesAndRightExtendsLeft(left, right, context)) return true;
        return left.equalsInContext(right, context);
      }

      // Both sides must resolve to class declarations and left must be assignable from right.
      private boolean checkClassesAndRightExtendsLeft(@NotNull SwiftType left, @NotNull SwiftType right, @NotNull SwiftPlace context) {
        SwiftTypeSymbol leftTypeSymbol = SwiftTypeUtil.resolveClassTypeSymbol(left);
        SwiftTypeSymbol rightTypeSymbol = SwiftTypeUtil.resolveClassTypeSymbol(right);
        return leftTypeSymbol != null && leftTypeSymbol.getDeclarationKind() == SwiftDeclarationKind.classDeclaration &&
               rightTypeSymbol != null && rightTypeSymbol.getDeclarationKind() == SwiftDeclarationKind.classDeclaration &&
               left.isAssignableFrom(right, context);
      }
    };
  }
}
