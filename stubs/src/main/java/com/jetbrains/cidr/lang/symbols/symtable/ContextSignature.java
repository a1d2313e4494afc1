// Stand-in for the C-family engine: what a symbol table depends on besides its file (the language it was parsed in).
package com.jetbrains.cidr.lang.symbols.symtable;

import java.util.Objects;

public final class ContextSignature {
  private final String myValue;

  public ContextSignature() {
    this("");
  }

  public ContextSignature(String value) {
    myValue = value;
  }

  public String getValue() {
    return myValue;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ContextSignature && Objects.equals(((ContextSignature)o).myValue, myValue);
  }

  @Override
  public int hashCode() {
    return myValue.hashCode();
  }

  @Override
  public String toString() {
    return myValue;
  }
}
