/*
 * Models the parameter of an enum's synthesized raw-value initializer. It is typed by the raw type
 * passed to the constructor, which wraps it in a TypeAnnotationInfo. It has no context, is never
 * optional and always reports itself as synthetic; its name info is rebuilt from its own name on
 * each call.
 */
package com.jetbrains.swift.symbols.impl.parameter;

import com.jetbrains.swift.codeinsight.resolve.SwiftScope;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftParameterNameInfo;
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo;
import com.jetbrains.swift.symbols.impl.SymbolProps;
import com.jetbrains.swift.symbols.impl.variable.TypeAnnotationInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The {@code rawValue} parameter of the synthesized {@code init?(rawValue:)} of an enum with a raw type.
 */
public class SwiftRawValueParameterSymbol extends SwiftTypedParameterSymbol {

  public SwiftRawValueParameterSymbol(@NotNull SymbolProps props, @NotNull SwiftType type) {
    // The type info is built here from the bare type instead of being supplied by the caller, so
    // every instance carries a plain type annotation.
    super(props, new TypeAnnotationInfo(type));
  }

  @Deprecated
  public SwiftRawValueParameterSymbol() {
  }

  @Nullable
  @Override
  public SwiftMemberSymbol getContext() {
    return null;
  }

  @NotNull
  @Override
  public SwiftParameterNameInfo getNameInfo() {
    return SwiftParameterNameInfo.create(getName(), null, true);
  }

  @Override
  public boolean isOptional() {
    return false;
  }

  @Override
  public boolean isSynthetic() {
    return true;
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.parameter;
  }

}
