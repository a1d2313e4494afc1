/*
 * Models a Swift enum as a symbol and adds the members the language synthesizes for it.
 * processMembers offers synthetic allCases, rawValue and == symbols to the processor before the
 * declared members, each only when the processor asks for that kind and name and no declared
 * member with that name and kind exists. The raw value type is the first raw supertype when it
 * resolves to a non-protocol type, and this decision also shapes the explicit supertypes and the
 * implicit protocol lists. Whether every case is simple is computed once by walking the enum
 * cases, then cached in a field.
 */
package com.jetbrains.swift.symbols.impl.typeDeclarations;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.ResolveState;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName;
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.symbols.SwiftEnumSymbol;
import com.jetbrains.swift.symbols.SwiftFunctionSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.SwiftVariableSymbol;
import com.jetbrains.swift.symbols.impl.SwiftTypeSymbolImpl;
import com.jetbrains.swift.symbols.impl.SymbolProps;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftEnumSymbolImpl extends SwiftTypeSymbolImpl implements SwiftEnumSymbol {
  /**
   * Used both to ask whether the processor accepts the name and to look for a declared property of
   * that name.
   */
  private static final String ALL_CASES = "allCases";

  /**
   * Null until the first check finishes, and never cleared afterwards, so later calls reuse the
   * value computed with the first caller's project.
   */
  @Nullable
  private transient volatile Boolean myCachedHasCasesAndAllOfThemAreSimple;

  public SwiftEnumSymbolImpl(@NotNull SymbolProps props,
                             @NotNull final MostlySingularMultiMap<String, SwiftMemberSymbol> members) {
    super(props, members);
  }

  @Deprecated
  public SwiftEnumSymbolImpl() {
  }

  @Override
  public boolean processMembers(@NotNull SwiftSymbolProcessor processor, @NotNull ResolveState state) {
    EnumSet<SwiftDeclarationKind> kinds = processor.getKinds();
    SwiftSyntheticMemberFactory factory = null;
    // Adding implicit conformances if appropriate
    if (kinds.contains(SwiftDeclarationKind.property) && processor
      .acceptsName(ALL_CASES) && !hasMember(ALL_CASES, SwiftDeclarationKind.property) &&
        SwiftTypeUtil.isInheritorOf(SwiftSymbolResult.create(this, state),
            SwiftCommonClassNames.caseIterable, processor.getPlace())) {
      factory = new SwiftSyntheticMemberFactory(this);
      SwiftVariableSymbol syntheticRawRepresentableRawValue = factory.createAllCasesProperty(getSwiftType());
      // A false result means the processor wants no more symbols, so the walk stops here without
      // reaching the declared members.
      if (!processor.process(syntheticRawRepresentableRawValue, state)) {
        return false;
      }
    }

    if (kinds.contains(SwiftDeclarationKind.property) && processor
      .acceptsName("rawValue") && !hasMember("rawValue", SwiftDeclarationKind.property)) {
      SwiftClassType rawValueType = getRawValueType();
      if (rawValueType != null) {
        factory = new SwiftSyntheticMemberFactory(this);
        SwiftVariableSymbol syntheticRawRepresentableRawValue = factory.createSyntheticRawRepresentableRawValue(rawValueType);
        if (!processor.process(syntheticRawRepresentableRawValue, state)) {
          return false;
        }
      }
    }

    // The kind is tested before hasCasesAndAllOfThemAreSimple runs. That method calls
    // processMembers itself with an enum-case processor, which fails this test and so does not
    // recurse.
    if (kinds.contains(SwiftDeclarationKind.infixOperatorFunction) &&
      processor.acceptsName("==") && hasCasesAndAllOfThemAreSimple(processor.getProject()) &&
      !hasMember("==", SwiftDeclarationKind.infixOperatorFunction)) {
      if (factory == null) {
        factory = new SwiftSyntheticMemberFactory(this);
      }
      SwiftFunctionSymbol syntheticEnumEquals = factory.createSyntheticEnumEquals();
      if (!processor.process(syntheticEnumEquals, state)) {
        return false;
      }
    }
    return super.processMembers(processor, state);
  }

  private boolean hasMember(@NotNull String name, @NotNull SwiftDeclarationKind kind) {
    // The callback returns false on the first raw member of the given kind, which stops
    // processForKey and makes it return false. For example, a declared rawValue property makes
    // hasMember("rawValue", property) true.
    return !getRawMembers().processForKey(name, symbol -> symbol.getDeclarationKind() != kind);
  }

  @NotNull
  @Override
  public List<SwiftClassType> getExplicitSuperTypes() {
    // With a raw value, the first raw supertype is the raw type and not a conformance. For
    // example, with raw supertypes [Int, Codable], only [Codable] is returned.
    return hasRawValue() ? ContainerUtil.subList(getRawSuperTypes(), 1) : getRawSuperTypes();
  }

  @NotNull
  @Override
  public List<QualifiedName> getImplicitlyAdoptedProtocolNames(@NotNull Project project) {
    // Simple cases with a raw value give RawRepresentable and Hashable, simple cases alone give
    // Hashable, a raw value alone gives RawRepresentable, and neither gives an empty list.
    if (hasCasesAndAllOfThemAreSimple(project)) {
      List<QualifiedName> qualifiedNames =
        hasRawValue() ? Arrays.asList(SwiftCommonClassNames.swiftRawRepresentable, SwiftCommonClassNames.swiftHashable)
                      : Collections.singletonList(SwiftCommonClassNames.swiftHashable);
      return qualifiedNames;
    }
    List<QualifiedName> qualifiedNames = hasRawValue() ? Collections.singletonList(SwiftCommonClassNames.swiftRawRepresentable)
                      : Collections.emptyList();
    return qualifiedNames;
  }

  @NotNull
  @Override
  public List<QualifiedName> getImplicitlyImplementableProtocols(@NotNull Project project) {
    SwiftEnumMemberImplicitConformanceProcessor processor = new SwiftEnumMemberImplicitConformanceProcessor(this, project);
    processMembers(processor, ResolveState.initial());
    List<QualifiedName> protocols = super.getImplicitlyImplementableProtocols(project);
    if (processor.hasMembers()) {
      protocols = processor.appendProtocols(protocols);
    }
    // CaseIterable is added when the processor reports no members, or when every case is simple.
    if (!processor.hasMembers() || hasCasesAndAllOfThemAreSimple(processor.getProject())) {
      protocols = ContainerUtil.append(protocols, SwiftCommonClassNames.caseIterable);
    }
    return protocols;
  }

  private boolean hasCasesAndAllOfThemAreSimple(@NotNull Project project) {
    Boolean cachedValue = myCachedHasCasesAndAllOfThemAreSimple;
    if (cachedValue != null) {
      return cachedValue;
    }
    // Starts false, so an enum with no cases counts as not simple.
    Ref<Boolean> hasCasesAndAllOfThemAreSimple = new Ref<>(false);
    processMembers(SwiftSymbolProcessor.create(
      null,
      SwiftPlace.of(this, project),
      SwiftDeclarationKind.enumCase.asEnumSet(),
      (Function1<SwiftSymbol, Boolean>)symbol -> {
        // A case whose type is a function type is treated as complex. Returning false then stops
        // the walk with the flag left false. For example, with cases a and b(Int), a sets the flag
        // true, then b sets it false and ends the walk.
        boolean isComplex = symbol.getSwiftType() instanceof SwiftFunctionType;
        hasCasesAndAllOfThemAreSimple.set(!isComplex);
        return !isComplex;
      }), ResolveState.initial());
    myCachedHasCasesAndAllOfThemAreSimple = hasCasesAndAllOfThemAreSimple.get();
    return hasCasesAndAllOfThemAreSimple.get();
  }

  @Nullable
  @Override
  public SwiftClassType getRawValueType() {
    // Returns the first raw supertype only when hasRawValue confirms it is a non-protocol type.
    return hasRawValue() ? getRawSuperTypes().get(0) : null;
  }

  @Override
  public boolean hasRawValue() {
    final List<SwiftClassType> superTypes = getRawSuperTypes();

    if (superTypes.isEmpty()) {
      return false;
    }

    final SwiftTypeSymbol typeSymbol = SwiftTypeUtil.resolveClassTypeSymbol(superTypes.get(0));
    // An unresolvable first supertype, or one that is a protocol, as in enum E: Equatable, means
    // there is no raw value.
    return typeSymbol != null && typeSymbol.getDeclarationKind() != SwiftDeclarationKind.protocolDeclaration;
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.enumDeclaration;
  }
}
