/*
 * Represents a tuple item that createTupleItem builds for any item that either has a label or is
 * not at index 0. The item is named by its label when present and otherwise by its index as text.
 * The index also takes part in equality and hashing.
 */
package com.jetbrains.swift.symbols.impl.parameter;

import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.impl.SymbolProps;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An item of a tuple type at its index, with its label where it has one ({@code t.label} or {@code t.1}).
 */
public class SwiftTupleTypeItemSymbolImpl extends SwiftTupleTypeItemSymbolBase {
  @Nullable private String myExternalName;
  private int myIndex;

  public SwiftTupleTypeItemSymbolImpl(@NotNull SymbolProps props, @Nullable String externalName, @NotNull SwiftType type, int index) {
    super(props, type);
    myExternalName = externalName;
    myIndex = index;
  }

  @Deprecated
  public SwiftTupleTypeItemSymbolImpl() {
  }

  public int getIndex() {
    return myIndex;
  }

  @Nullable
  @Override
  public String getExternalName() {
    return myExternalName;
  }

  @NotNull
  @Override
  public String getName() {
    // An unlabelled item at index 2 yields "2", which matches the t.2 access form.
    return myExternalName != null ? myExternalName : String.valueOf(myIndex);
  }

  @Override
  public boolean equals(Object o) {
    // Two items of the same type at different positions stay distinct because the index is
    // compared on top of the base equality.
    return super.equals(o) && myIndex == ((SwiftTupleTypeItemSymbolImpl)o).myIndex;
  }

  @Override
  public int hashCode() {
    return 31 * super.hashCode() + myIndex;
  }
}
