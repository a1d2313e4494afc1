package com.jetbrains.swift.symbols;

import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Something that is called with an argument list: function, method, operator, initializer, subscript, enum case
 * with associated values.
 */
public interface SwiftCallableSymbol extends SwiftMemberSymbol, SwiftGenericOwnerSymbol, SwiftModifierOwnerSymbol,
                                             SwiftInvokableSymbol {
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

  /**
   * An instance method's type takes self first ({@code (Self) -> (params) -> result}).
   */
  default boolean hasImplicitSelfParameter() {
    return false;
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
    return SwiftAsyncThrowsKind.create(getSwiftAttributes().contains(SwiftDeclarationSpecifiers.ASYNC),
                                       getSwiftAttributes().contains(SwiftDeclarationSpecifiers.THROWS));
  }
}
