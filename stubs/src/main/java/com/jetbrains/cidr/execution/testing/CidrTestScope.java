// Stand-in for the C-family engine: the tests a test run covers, as name patterns (suite, suite/test).
package com.jetbrains.cidr.execution.testing;

import java.util.ArrayList;
import java.util.List;

public class CidrTestScope {
  private final List<String> myPatterns = new ArrayList<>();

  /** The scope's patterns, one per suite or test. */
  public List<String> getAsPatternList() {
    return myPatterns;
  }
}
