// Stand-in for the C-family engine: the types that stand for type parameters.
package com.jetbrains.cidr.lang.types.visitors;

import com.jetbrains.cidr.lang.types.OCTypeArgument;
import com.jetbrains.cidr.lang.symbols.OCTypeParameterSymbol;

import java.util.LinkedHashMap;
import java.util.Map;

public class OCTypeSubstitution {
  public static final OCTypeSubstitution EMPTY = new OCTypeSubstitution(Map.of());
  /** The identity: substitutes nothing. */
  public static final OCTypeSubstitution ID = EMPTY;

  private final Map<OCTypeParameterSymbol, ? extends OCTypeArgument> myMap;

  public OCTypeSubstitution(Map<OCTypeParameterSymbol, ? extends OCTypeArgument> map) {
    myMap = map;
  }

  public OCTypeArgument getSubstitutionFor(OCTypeParameterSymbol parameter) {
    return myMap.get(parameter);
  }

  /** The substitution applying first, then second: first's arguments where both substitute a parameter. */
  public static OCTypeSubstitution compose(OCTypeSubstitution first, OCTypeSubstitution second, boolean strict, Object context) {
    if (second == null || second.myMap.isEmpty()) return first;
    if (first == null || first.myMap.isEmpty()) return second;
    Map<OCTypeParameterSymbol, OCTypeArgument> map = new LinkedHashMap<>(second.myMap);
    map.putAll(first.myMap);
    return new OCTypeSubstitution(map);
  }
}
