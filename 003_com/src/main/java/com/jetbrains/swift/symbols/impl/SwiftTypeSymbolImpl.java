package com.jetbrains.swift.symbols.impl;

import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;
import com.jetbrains.swift.symbols.SwiftGenericParametersInfo;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftStaticness;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the type declarations built from source (class, struct, enum, protocol, actor, extension): holds the
 * members by name, the supertypes of the inheritance clause and the generic clause. The builder fills generics and
 * supertypes after the members are collected.
 */
public abstract class SwiftTypeSymbolImpl extends SwiftSymbolImpl implements SwiftTypeSymbol {
  @NotNull
  protected MostlySingularMultiMap<String, SwiftMemberSymbol> myMembers;
  @NotNull
  protected SwiftClassType[] mySuperClasses = SwiftClassType.EMPTY_ARRAY;
  @NotNull
  protected SwiftGenericParametersInfo myGenerics = SwiftGenericParametersInfo.EMPTY;

  protected SwiftTypeSymbolImpl(@NotNull SymbolProps props, @NotNull MostlySingularMultiMap<String, SwiftMemberSymbol> members) {
    super(props);
    myMembers = members;
  }

  /**
   * for serialization only
   */
  @SuppressWarnings("DataFlowIssue")
  protected SwiftTypeSymbolImpl() {
    myMembers = new MostlySingularMultiMap<>();
  }

  @NotNull
  @Override
  public MostlySingularMultiMap<String, SwiftMemberSymbol> getRawMembers() {
    return myMembers;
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
  public List<SwiftClassType> getSuperClasses() {
    return getRawSuperTypes();
  }

  public void setSuperClasses(@NotNull List<SwiftClassType> superClasses) {
    mySuperClasses = superClasses.isEmpty() ? SwiftClassType.EMPTY_ARRAY : superClasses.toArray(SwiftClassType.EMPTY_ARRAY);
  }

  @NotNull
  @Override
  public List<SwiftClassType> getRawSuperTypes() {
    return mySuperClasses.length == 0 ? Collections.emptyList() : Collections.unmodifiableList(Arrays.asList(mySuperClasses));
  }

  /**
   * The type this declaration declares, {@code A<T>} for {@code class A<T>}.
   */
  @NotNull
  @Override
  public SwiftType getSwiftType() {
    return SwiftTypeFactory.getInstance().createClassType(this);
  }

  @NotNull
  @Override
  public SwiftStaticness getStaticness() {
    // Nested types are reached through their outer type, like static members.
    return getContext() instanceof SwiftTypeSymbol ? SwiftStaticness.STATIC : SwiftStaticness.NOT_APPLICABLE;
  }

  @Override
  public boolean equals(Object o) {
    if (!super.equals(o)) return false;
    SwiftTypeSymbolImpl other = (SwiftTypeSymbolImpl)o;
    return Arrays.equals(mySuperClasses, other.mySuperClasses);
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }

  @Override
  public String toString() {
    return "(Swift)" + getDeclarationKind() + "[" + getName() + "]";
  }
}
