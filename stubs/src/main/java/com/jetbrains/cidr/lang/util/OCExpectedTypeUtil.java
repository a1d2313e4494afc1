// Stand-in for the C-family engine: the types an expression is expected to have where it stands; none are told here
// (no C-family type inference).
package com.jetbrains.cidr.lang.util;

import com.jetbrains.cidr.lang.psi.OCExpression;
import com.jetbrains.cidr.lang.types.OCType;

import java.util.Collections;
import java.util.List;

public final class OCExpectedTypeUtil {
  private OCExpectedTypeUtil() {
  }

  public static List<OCType> getExpectedTypes(OCExpression expression, boolean strict) {
    return Collections.emptyList();
  }
}
