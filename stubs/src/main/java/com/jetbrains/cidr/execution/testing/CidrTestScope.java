// Stand-in for the C-family engine: the tests a test run covers: its elements (suites or tests), as patterns too.
package com.jetbrains.cidr.execution.testing;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class CidrTestScope {
  private final List<String> myPatterns = new ArrayList<>();
  private final Set<CidrTestScopeElement> myElements = new LinkedHashSet<>();

  public void add(CidrTestScopeElement element) {
    if (myElements.add(element)) myPatterns.add(element.toString());
  }

  public Set<CidrTestScopeElement> getElements() {
    return myElements;
  }

  /** The scope's patterns, one per suite or test. */
  public List<String> getAsPatternList() {
    return myPatterns;
  }
}
