/*
 * Holds an associated type's default, its protocol constraints and its generic clause. The default
 * is set only by the constructor; the protocols and generics are set afterwards through setters.
 * The protocols are stored as an array, and each read wraps them in a new immutable list. So
 * getSuperProtocols, getRawSuperTypes and getSuperTypes(project) all report the same constraints,
 * with no alias resolution. The symbol declares no members, and it counts as static.
 */
package com.jetbrains.swift.symbols.impl;

import com.intellij.openapi.project.Project;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;
import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol;
import com.jetbrains.swift.symbols.SwiftGenericParametersInfo;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftStaticness;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An associated type of a protocol: the protocols it must conform to, its default and its where clause.
 */
public class SwiftAssociatedTypeSymbolImpl extends SwiftSymbolImpl implements SwiftAssociatedTypeSymbol {
  @Nullable private SwiftType myDefaultValue;
  /**
   * Replaced as a whole by setSuperProtocols; toArray copies the elements, so later changes to the
   * caller's list are not seen here.
   */
  private SwiftClassType @NotNull [] mySuperProtocols = SwiftClassType.EMPTY_ARRAY;
  @NotNull private SwiftGenericParametersInfo myGenerics = SwiftGenericParametersInfo.EMPTY;

  public SwiftAssociatedTypeSymbolImpl(@NotNull SymbolProps props, @Nullable SwiftType defaultValue) {
    super(props);
    myDefaultValue = defaultValue;
  }

  @Deprecated
  public SwiftAssociatedTypeSymbolImpl() {
  }

  @NotNull
  @Override
  public SwiftType getDefaultValue() {
    // Gives UNKNOWN when no default was written (`associatedtype Element` without `= Int`), so
    // callers need no null check.
    return myDefaultValue != null ? myDefaultValue : SwiftType.UNKNOWN;
  }

  @NotNull
  public List<SwiftClassType> getSuperProtocols() {
    // List.of returns an unmodifiable list, so callers cannot change the stored protocols through
    // it.
    return List.of(mySuperProtocols);
  }

  public void setSuperProtocols(@NotNull List<SwiftClassType> superProtocols) {
    mySuperProtocols = superProtocols.toArray(SwiftClassType.EMPTY_ARRAY);
  }

  @NotNull
  public SwiftGenericParametersInfo getGenerics() {
    return myGenerics;
  }

  public void setGenerics(@NotNull SwiftGenericParametersInfo generics) {
    myGenerics = generics;
  }

  @NotNull
  @Override
  public SwiftGenericParametersInfo getGenericParametersInfo() {
    return myGenerics;
  }

  @NotNull
  @Override
  public List<SwiftClassType> getRawSuperTypes() {
    return List.of(mySuperProtocols);
  }

  @NotNull
  @Override
  public List<SwiftClassType> getSuperTypes(@NotNull Project project) {
    // The project is ignored: the stored protocols are returned as written, without resolving type
    // aliases.
    return getRawSuperTypes();
  }

  @NotNull
  @Override
  public MostlySingularMultiMap<String, SwiftMemberSymbol> getRawMembers() {
    // A new empty map on every call, so anything added to it is lost.
    return new MostlySingularMultiMap<>();
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.associatedType;
  }

  @NotNull
  @Override
  public SwiftType getSwiftType() {
    // Builds a new class type naming this symbol on every call instead of caching one.
    return SwiftTypeFactory.getInstance().createClassType(this);
  }

  @NotNull
  @Override
  public SwiftStaticness getStaticness() {
    // Reported as static whatever the symbol's attributes say.
    return SwiftStaticness.STATIC;
  }
}
