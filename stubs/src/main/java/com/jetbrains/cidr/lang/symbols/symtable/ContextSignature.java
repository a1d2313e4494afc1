// Stand-in for the C-family engine: what a symbol table depends on besides its file (the language it was parsed in).
package com.jetbrains.cidr.lang.symbols.symtable;

import java.util.Objects;

public final class ContextSignature {
  private final String myValue;
  /** The language the table was built in (the signature's first part), or null. */
  public final com.jetbrains.cidr.lang.OCLanguageKind myLanguageKind;

  public ContextSignature() {
    this("");
  }

  public ContextSignature(String value) {
    myValue = value;
    String kind = value.split("\\|", 2)[0];
    myLanguageKind = java.util.Arrays.stream(com.jetbrains.cidr.lang.CLanguageKind.values())
      .filter(each -> each.getDisplayName().equals(kind)).findFirst().orElse(null);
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
