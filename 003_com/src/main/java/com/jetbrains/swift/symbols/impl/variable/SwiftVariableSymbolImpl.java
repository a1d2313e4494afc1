package com.jetbrains.swift.symbols.impl.variable;

import com.jetbrains.swift.symbols.SwiftModifierInfo;
import com.jetbrains.swift.symbols.SwiftSettableVariableSymbol;
import com.jetbrains.swift.symbols.SwiftStaticness;
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo;
import com.jetbrains.swift.symbols.impl.SwiftSymbolBase;
import com.jetbrains.swift.symbols.impl.SymbolProps;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the variables built from source (global, local, property): where the type comes from and the
 * accessors ({@code let}, get/set, willSet/didSet). The file comes from the subclass.
 */
public abstract class SwiftVariableSymbolImpl extends SwiftSymbolBase implements SwiftSettableVariableSymbol {
  @Nullable private SwiftVariableTypeInfo myTypeInfo;
  @NotNull private SwiftModifierInfo myModifiers = SwiftModifierInfo.EMPTY;

  @Deprecated
  protected SwiftVariableSymbolImpl() {
  }

  protected SwiftVariableSymbolImpl(@NotNull SymbolProps props, @Nullable SwiftVariableTypeInfo typeInfo,
                                    @NotNull SwiftModifierInfo modifiers) {
    super(props);
    myTypeInfo = typeInfo;
    myModifiers = modifiers;
  }

  @Nullable
  @Override
  public SwiftVariableTypeInfo getTypeInfo() {
    return myTypeInfo;
  }

  /** A name declared without a type takes the type of a later name in the same declaration ({@code var a, b: Int}). */
  public void setTypeInfo(@Nullable SwiftVariableTypeInfo typeInfo) {
    myTypeInfo = typeInfo;
  }

  @NotNull
  @Override
  public SwiftModifierInfo getModifiers() {
    return myModifiers;
  }

  /**
   * Only members are static; a variable outside a type is neither.
   */
  @NotNull
  public SwiftStaticness getStaticness() {
    return SwiftStaticness.NOT_APPLICABLE;
  }

  @Override
  public void updateOffset(int start, int lengthShift) {
    super.updateOffset(start, lengthShift);
    if (myTypeInfo != null) myTypeInfo.updateOffset(start, lengthShift);
  }
}
