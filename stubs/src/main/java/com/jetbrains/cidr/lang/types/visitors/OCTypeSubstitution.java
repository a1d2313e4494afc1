// Stand-in for the C-family engine: the types that stand for type parameters.
package com.jetbrains.cidr.lang.types.visitors;

import com.jetbrains.cidr.lang.types.OCType;
import com.jetbrains.cidr.lang.symbols.OCTypeParameterSymbol;

import java.util.Map;

public class OCTypeSubstitution {
  public static final OCTypeSubstitution EMPTY = new OCTypeSubstitution(Map.of());
  /** The identity: substitutes nothing. */
  public static final OCTypeSubstitution ID = EMPTY;

  private final Map<OCTypeParameterSymbol, OCType> myMap;

  public OCTypeSubstitution(Map<OCTypeParameterSymbol, OCType> map) {
    myMap = map;
  }

  public Object getSubstitutionFor(OCTypeParameterSymbol parameter) {
    return myMap.get(parameter);
  }
}
