// Stand-in for the C-family engine: one element of a test scope: a suite, one test of it, or a name pattern.
package com.jetbrains.cidr.execution.testing;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public interface CidrTestScopeElement {
  String getSuiteName();

  String getTestName();

  default boolean isPatternLike() {
    return false;
  }

  default String getConfigurationName() {
    String suite = getSuiteName();
    String test = getTestName();
    return suite == null ? test : test == null ? suite : suite + "." + test;
  }

  /** The element's path as test locations name it: `Suite` or `Suite/test`. */
  default String getTestPath() {
    String suite = getSuiteName();
    String test = getTestName();
    return suite == null ? test : test == null ? suite : suite + "/" + test;
  }

  /** Whether the element is one test (not a suite or a pattern). */
  default boolean isTest() {
    return getTestName() != null && !isPatternLike();
  }

  /** Orders elements found at one place (the lowest first). */
  default int getSortIndex() {
    return 0;
  }

  /** The source element the suite or test starts at (as its test location shows it); null when its place is not known. */
  PsiElement findElement(Project project);
}
