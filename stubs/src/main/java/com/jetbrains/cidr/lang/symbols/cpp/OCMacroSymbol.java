// Stand-in for the C-family engine: a #define, with the text it stands for.
package com.jetbrains.cidr.lang.symbols.cpp;

import com.jetbrains.cidr.lang.symbols.OCSymbol;

public interface OCMacroSymbol extends OCSymbol {
  /** The replacement text. */
  default String getSubstitution() {
    return "";
  }

  default boolean hasParameterList() {
    return false;
  }
}
