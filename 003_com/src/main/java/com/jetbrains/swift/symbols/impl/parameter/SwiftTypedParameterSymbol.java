/*
 * Describes a function parameter symbol whose type comes from a SwiftVariableTypeInfo kept in a
 * compact inlined form. The constructor inlines the type info through SwiftInlineUtils, and each
 * type query (getTypeInfo, getSwiftType, isReadOnly, isIsolatedParameter) expands it again on
 * demand. Parameters always report LET modifiers, and their mutability and isolation are read from
 * the expanded type.
 */
package com.jetbrains.swift.symbols.impl.parameter;

import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtilKt;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftModifierInfo;
import com.jetbrains.swift.symbols.SwiftParameterSymbol;
import com.jetbrains.swift.symbols.SwiftStaticness;
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo;
import com.jetbrains.swift.symbols.impl.SwiftInlineUtils;
import com.jetbrains.swift.symbols.impl.SwiftSymbolBaseWithFile;
import com.jetbrains.swift.symbols.impl.SymbolProps;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftTypedParameterSymbol extends SwiftSymbolBaseWithFile implements SwiftParameterSymbol {
  @NotNull
  private Object myTypeInfo;

  public SwiftTypedParameterSymbol(@NotNull SymbolProps props, @NotNull SwiftVariableTypeInfo typeInfo) {
    super(props);
    myTypeInfo = SwiftInlineUtils.inline(typeInfo);
  }

  public SwiftTypedParameterSymbol() {
  }

  /** A parameter belongs to no type, so staticness does not apply. */
  @NotNull
  @Override
  public SwiftStaticness getStaticness() {
    return SwiftStaticness.NOT_APPLICABLE;
  }

  @NotNull
  @Override
  public SwiftModifierInfo getModifiers() {
    // Every parameter reports the LET modifier set, whatever its type; writability is judged
    // separately by isReadOnly.
    return SwiftModifierInfo.LET;
  }

  @Override
  @NotNull
  public SwiftVariableTypeInfo getTypeInfo() {
    @NotNull SwiftVariableTypeInfo typeInfo = SwiftInlineUtils.getInlinedVariableTypeInfo(myTypeInfo);
    return typeInfo;
  }

  @Override
  public boolean isReadOnly() {
    // Only an inout type makes the parameter writable; every other parameter is read-only.
    return !SwiftTypeUtilKt.isInout(getOriginalType());
  }

  @Override
  public boolean isIsolatedParameter() {
    return SwiftTypeUtilKt.isIsolated(getOriginalType());
  }

  @Override
  public void updateOffset(int start, int lengthShift) {
    super.updateOffset(start, lengthShift);
    // Only a stored SwiftVariableTypeInfo has its offsets shifted here; any other inlined form is
    // left unchanged.
    if (myTypeInfo instanceof SwiftVariableTypeInfo) {
      ((SwiftVariableTypeInfo)myTypeInfo).updateOffset(start, lengthShift);
    }
  }

  @Nullable
  @Override
  public SwiftExpression getInitializer() {
    // Without a full SwiftVariableTypeInfo no initializer can be resolved, so null is returned;
    // the symbol itself is passed as context for the lookup.
    if (myTypeInfo instanceof SwiftVariableTypeInfo) {
      return ((SwiftVariableTypeInfo)myTypeInfo).getExpression(this);
    }
    return null;
  }

  @NotNull
  @Override
  public SwiftType getSwiftType() {
    return getOriginalType();
  }

  @NotNull
  private SwiftType getOriginalType() {
    // Expands the inlined info back to a SwiftType with this symbol as context; getSwiftType,
    // isReadOnly and isIsolatedParameter all go through here.
    @NotNull SwiftType inlinedVariableTypeInfoType = SwiftInlineUtils.getInlinedVariableTypeInfoType(myTypeInfo, this);
    return inlinedVariableTypeInfoType;
  }
}
