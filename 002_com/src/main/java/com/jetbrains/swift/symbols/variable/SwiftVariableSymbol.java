package com.jetbrains.swift.symbols.variable;

import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftInitializerOwnerSymbol;
import com.jetbrains.swift.symbols.SwiftModifierInfo;
import com.jetbrains.swift.symbols.SwiftModifierOwnerSymbol;
import com.jetbrains.swift.symbols.SwiftSettableSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftVariableSymbol
  extends SwiftModifierOwnerSymbol, SwiftInitializerOwnerSymbol, SwiftSettableSymbol {

  @Nullable
  VariableTypeInfo getTypeInfo();

  @Nullable
  @Override
  default SwiftExpression getInitializer() {
    VariableTypeInfo typeInfo = getTypeInfo();
    return typeInfo != null ? typeInfo.getExpression(this) : null;
  }

  @Nullable
  @Override
  default String getStaticInitializerText() {
    // Always null by default; implementations override this to supply text.
    return null;
  }

  default boolean isLet() {
    return getModifiers().hasModifier(SwiftModifierInfo.Modifier.let);
  }

  @NotNull
  @Override
  default SwiftType getSwiftType() {
    VariableTypeInfo info = getTypeInfo();
    SwiftType type = info != null ? info.getType(this) : SwiftType.UNKNOWN;
    return type;
  }
}
