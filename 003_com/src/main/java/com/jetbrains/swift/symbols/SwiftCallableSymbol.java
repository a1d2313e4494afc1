package com.jetbrains.swift.symbols;

import com.intellij.openapi.project.Project;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;
import com.jetbrains.swift.psi.types.SwiftType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Something that is called with an argument list: function, method, operator, initializer, subscript, enum case
 * with associated values.
 */
public interface SwiftCallableSymbol extends SwiftMemberSymbol, SwiftGenericOwnerSymbol, SwiftModifierOwnerSymbol,
                                             SwiftInvokableSymbol {
  /** The older throws form of a callable: none, `throws` or `rethrows`. */
  enum ThrowKind { NONE, THROWS, RETHROWS }

  /**
   * The declared function type: {@code (params) -> result} without the implicit self of a method.
   */
  @NotNull
  default SwiftFunctionType getSwiftDeclaredType() {
    SwiftType type = getSwiftType();
    if (hasImplicitSelfParameter() && type instanceof SwiftFunctionType) {
      SwiftType image = ((SwiftFunctionType)type).getImage();
      if (image instanceof SwiftFunctionType) return (SwiftFunctionType)image;
    }
    return (SwiftFunctionType)type;
  }

  /** The first part of the method's Objective-C selector, without its colon ({@code greetWithName} of {@code greet(name:)}). */
  @Override
  default String getShortObjcName(@NotNull Project project) {
    List<com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol.SelectorPartSymbol> selectors =
      com.jetbrains.swift.symbols.ocswift.OCSwiftBuildingService.getInstance().buildSelector(getName(), this, project);
    if (selectors == null || selectors.isEmpty()) return getObjcName(project);
    String first = selectors.get(0).getSelectorName();
    return first.endsWith(":") ? first.substring(0, first.length() - 1) : first;
  }

  /**
   * An instance method's type takes self first ({@code (Self) -> (params) -> result}).
   */
  default boolean hasImplicitSelfParameter() {
    return false;
  }

  /**
   * {@code name(label:_:)}: the name with the argument labels; operator functions show the name only.
   */
  @NotNull
  @Override
  default String getSignature(@NotNull Project project) {
    if (getDeclarationKind().isOperatorFunction()) return getName();
    if (!(getSwiftType() instanceof SwiftFunctionType)) return getName();
    StringBuilder builder = new StringBuilder(getName()).append('(');
    for (SwiftSequencedType.Item item : getSwiftDeclaredType().getDomain().getItems()) {
      String label = item.getExternalName();
      builder.append(label != null ? label : "_").append(':');
    }
    return builder.append(')').toString();
  }

  @NotNull
  @Override
  default String getPresentableName() {
    return getSignature(getProject());
  }

  @NotNull
  @Override
  default SwiftGenericParametersInfo getGenericParametersInfo() {
    return SwiftGenericParametersInfo.EMPTY;
  }

  @NotNull
  @Override
  default List<SwiftGenericParameterSymbol> getGenericParameters() {
    return getGenericParametersInfo().getGenericParameters();
  }

  @NotNull
  @Override
  default SwiftModifierInfo getModifiers() {
    return SwiftModifierInfo.EMPTY;
  }

  @Override
  default SwiftVariableTypeInfo getModifierValueTypeInfo() {
    return null;
  }

  @NotNull
  @Override
  default SwiftAsyncThrowsKind getAsyncThrowsKind() {
    // `rethrows` is no declaration specifier: the declared function type carries it (and async, throws)
    if (getSwiftType() instanceof SwiftFunctionType) return getSwiftDeclaredType().getAsyncThrowsKind();
    return SwiftAsyncThrowsKind.create(getSwiftAttributes().contains(SwiftDeclarationSpecifiers.ASYNC),
                                       getSwiftAttributes().contains(SwiftDeclarationSpecifiers.THROWS));
  }
}
