// Stand-in for the C-family engine: a #define, with the text it stands for.
package com.jetbrains.cidr.lang.symbols.cpp;

import com.jetbrains.cidr.lang.symbols.OCSymbol;

public interface OCMacroSymbol extends OCSymbol {
  /** The replacement text. */
  default String getSubstitution() {
    return "";
  }

  /** A variadic function-like macro (#define F(...)). */
  default boolean isVararg() {
    return false;
  }

  default boolean hasParameterList() {
    return false;
  }

  /** The names of the macro's parameters (`...` last for a variadic one); none for an object-like macro. */
  default java.util.List<String> getParameterNames() {
    return java.util.Collections.emptyList();
  }
}
