package com.jetbrains.swift.symbols.impl.parameter;

import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;
import com.jetbrains.swift.symbols.SwiftImplicitlyAccessible;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftModifierInfo;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftStaticness;
import com.jetbrains.swift.symbols.SwiftVariableSymbol;
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo;
import com.jetbrains.swift.symbols.impl.SwiftSymbolBaseWithFile;
import com.jetbrains.swift.symbols.impl.SymbolProps;
import com.jetbrains.swift.symbols.impl.variable.TypeAnnotationInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An item of a tuple type ({@code (x: Int, String)}) or of a function type's domain ({@code (_ a: Int, b: Int = 0)}):
 * a symbol so that {@code t.x} and {@code t.0} resolve to it.
 */
public abstract class SwiftTupleTypeItemSymbolBase extends SwiftSymbolBaseWithFile
  implements SwiftVariableSymbol, SwiftSequencedType.Item, SwiftImplicitlyAccessible {

  /** The name the builder gives an item without a name of its own. */
  public static final String UNNAMED = "<unnamed>";

  private SwiftType myType;

  protected SwiftTupleTypeItemSymbolBase(@NotNull SymbolProps props, @NotNull SwiftType type) {
    super(props);
    myType = type;
  }

  @Deprecated
  protected SwiftTupleTypeItemSymbolBase() {
  }

  /** A parameter or tuple item belongs to no type, so staticness does not apply. */
  @NotNull
  @Override
  public SwiftStaticness getStaticness() {
    return SwiftStaticness.NOT_APPLICABLE;
  }

  /**
   * An item of a tuple type (or tuple expression) at [index]: named by its label where it has one.
   */
  @NotNull
  public static SwiftTupleTypeItemSymbolBase createTupleItem(@NotNull SymbolProps props, @NotNull SwiftType type, int index) {
    String name = props.name;
    boolean unnamed = UNNAMED.equals(name) || "_".equals(name) || name.isEmpty();
    if (unnamed && index == 0) return new SwiftAnonymousFirstTupleTypeItemSymbol(props, type);
    return new SwiftTupleTypeItemSymbolImpl(props, unnamed ? null : name, type, index);
  }

  /**
   * A parameter item of a function type: {@code label name: T}, {@code _ name: T}, {@code name: T} or a bare {@code T}.
   */
  @NotNull
  public static SwiftTupleTypeItemSymbolBase createDomainItem(@NotNull SymbolProps props,
                                                              @NotNull SwiftType type,
                                                              @Nullable String internalName,
                                                              @Nullable SwiftVariableTypeInfo initializerInfo) {
    String name = props.name;
    if ("_".equals(name)) return new SwiftAnonymousDomainTypeItemSymbol(props, type, internalName, initializerInfo);
    if (UNNAMED.equals(name) || name.isEmpty()) return new SwiftUnnamedDomainTypeItemSymbol(props, type, internalName, initializerInfo);
    return new SwiftNamedDomainTypeItemSymbol(props, type, internalName, initializerInfo);
  }

  @NotNull
  @Override
  public SwiftType getSwiftType() {
    return myType;
  }

  @NotNull
  @Override
  public SwiftResolveResult<? extends SwiftSymbol> getResolveResult() {
    return SwiftSymbolResult.create(this);
  }

  /** The label callers write; null for an item without one. */
  @Nullable
  @Override
  public abstract String getExternalName();

  /** The name the item is known by inside (a parameter name); null where there is none. */
  @Nullable
  public String getInternalName() {
    return getExternalName();
  }

  @NotNull
  @Override
  public String getName() {
    String external = getExternalName();
    if (external != null) return external;
    String internal = getInternalName();
    return internal != null ? internal : super.getName();
  }

  @Nullable
  @Override
  public SwiftMemberSymbol getContext() {
    return null;
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.tupleTypeItem;
  }

  @NotNull
  @Override
  public SwiftVariableTypeInfo getTypeInfo() {
    return new TypeAnnotationInfo(myType);
  }

  @NotNull
  @Override
  public SwiftModifierInfo getModifiers() {
    return SwiftModifierInfo.LET;
  }

  @Nullable
  @Override
  public SwiftExpression getInitializer() {
    return null;
  }

  /** The item has a default value (a defaulted parameter of a function type). */
  public boolean hasInitializer() {
    return false;
  }

  @Override
  public boolean isReadOnly() {
    return false;
  }

  @Override
  public boolean equals(Object o) {
    if (!super.equals(o)) return false;
    SwiftTupleTypeItemSymbolBase other = (SwiftTupleTypeItemSymbolBase)o;
    return myType.equals(other.myType);
  }

  @Override
  public int hashCode() {
    return 31 * super.hashCode() + myType.hashCode();
  }
}
