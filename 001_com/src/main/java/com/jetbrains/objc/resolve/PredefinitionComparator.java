/*
 * Orders definitions (rank 0) before predeclarations (rank 1), which filterPredeclarations relies
 * on to meet definitions first.
 */
package com.jetbrains.objc.resolve;

import com.jetbrains.cidr.lang.symbols.OCSymbol;

import java.util.Comparator;

final class PredefinitionComparator implements Comparator<OCSymbol> {
  private int predefinitionRank(OCSymbol s) {
    return s.isPredefinition() ? 1 : 0;
  }

  @Override
  public int compare(OCSymbol s1, OCSymbol s2) {
    return predefinitionRank(s1) - predefinitionRank(s2);
  }
}
