/*
 * Holds what every converted Objective-C type shares: its supertypes, its members keyed by name,
 * its declaration kind, the type it is nested in and its generic parameters. Subclasses such as
 * the protocol, struct and option-set symbols pass a fixed kind to the constructor, and the
 * staticness and ARC answers here follow from that kind and the containing type. Generic
 * parameters are filled in later through setGenericParameters, since the constructor does not take
 * them.
 */
package com.jetbrains.swift.symbols.swiftoc;

import com.intellij.openapi.project.Project;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftStaticness;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Swift type standing for an Objective-C class, protocol, enum, struct or category: its converted members and
 * supertypes.
 */
public abstract class SwiftObjcTypeSymbol extends SwiftObjcDelegateSymbol implements SwiftTypeSymbol {
  /**
   * Starts empty, so getRawSuperTypes still works after the no-argument constructor.
   */
  private SwiftClassType @NotNull [] mySuperTypes = SwiftClassType.EMPTY_ARRAY;
  /**
   * A multimap, so several members may share one name. The caller's map is stored as is, not
   * copied.
   */
  private MostlySingularMultiMap<String, SwiftMemberSymbol> myMembers;
  private SwiftDeclarationKind myKind;
  @Nullable private SwiftTypeSymbol myContainingType;

  protected SwiftObjcTypeSymbol(@NotNull Project project,
                                @NotNull OCSymbol delegate,
                                @NotNull String name,
                                @NotNull List<SwiftClassType> superTypes,
                                @NotNull MostlySingularMultiMap<String, SwiftMemberSymbol> members,
                                @NotNull SwiftDeclarationKind kind,
                                @Nullable SwiftTypeSymbol containingType) {
    super(project, delegate, name);
    // Copies the list's elements into an array, so later changes to the caller's list do not reach
    // this symbol.
    mySuperTypes = superTypes.toArray(SwiftClassType.EMPTY_ARRAY);
    myMembers = members;
    myKind = kind;
    myContainingType = containingType;
  }

  protected SwiftObjcTypeSymbol() {
  }

  /**
   * Empty until setGenericParameters runs; the list given there is stored as is.
   */
  @NotNull private List<SwiftGenericParameterSymbol> myGenericParameters = List.of();

  @NotNull
  @Override
  public List<SwiftGenericParameterSymbol> getGenericParameters() {
    return myGenericParameters;
  }

  public void setGenericParameters(@NotNull List<SwiftGenericParameterSymbol> genericParameters) {
    myGenericParameters = genericParameters;
  }

  @NotNull
  @Override
  public MostlySingularMultiMap<String, SwiftMemberSymbol> getRawMembers() {
    return myMembers;
  }

  @NotNull
  @Override
  public List<SwiftClassType> getRawSuperTypes() {
    // List.of builds a fresh immutable list from the array on each call, so callers cannot change
    // the stored supertypes.
    return List.of(mySuperTypes);
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return myKind;
  }

  /**
   * getContext and getContainingTypeSymbol both answer with the same field, which is null for a
   * top-level type.
   */
  @Nullable
  @Override
  public SwiftMemberSymbol getContext() {
    return myContainingType;
  }

  @Nullable
  @Override
  public SwiftTypeSymbol getContainingTypeSymbol() {
    return myContainingType;
  }

  @NotNull
  @Override
  public SwiftType getSwiftType() {
    // Builds a new class type for this symbol on each call; nothing is cached here.
    return SwiftTypeFactory.getInstance().createClassType(this);
  }

  @NotNull
  @Override
  public SwiftStaticness getStaticness() {
    // A nested type counts as STATIC, a member of its containing type; a top-level one gets
    // NOT_APPLICABLE.
    return myContainingType != null ? SwiftStaticness.STATIC : SwiftStaticness.NOT_APPLICABLE;
  }

  @Override
  public boolean canHaveObjcMembers() {
    return true;
  }

  /** Whether values of the type are Objective-C objects, retained and released by ARC (C structs and enums are not). */
  public boolean isARCManaged() {
    // Decided by kind alone: an option-set, struct or union symbol (structDeclaration) gives
    // false, and a protocol symbol gives true.
    return getDeclarationKind() != SwiftDeclarationKind.structDeclaration &&
           getDeclarationKind() != SwiftDeclarationKind.enumDeclaration;
  }
}
