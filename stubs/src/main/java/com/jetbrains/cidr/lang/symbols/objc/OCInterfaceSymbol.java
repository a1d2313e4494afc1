// Stand-in for the C-family engine: an Objective-C class interface with its generic parameters and their substitution.
package com.jetbrains.cidr.lang.symbols.objc;

import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.types.visitors.OCTypeSubstitution;

import java.util.List;

public interface OCInterfaceSymbol extends OCClassSymbol {
  List<OCGenericParameterSymbol> getGenericParameters();

  OCTypeSubstitution getSubstitution();

  /** The type arguments the class is used with; none for a plain class. */
  default List<com.jetbrains.cidr.lang.types.OCTypeArgument> getGenericArguments() {
    return java.util.Collections.emptyList();
  }

  /** The category name of a category (@interface A (Name)), or null for a class. */
  default String getCategoryName() {
    return null;
  }

}
