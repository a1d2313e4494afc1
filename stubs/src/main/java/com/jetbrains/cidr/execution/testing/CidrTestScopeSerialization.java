// Stand-in for the C-family engine: makes the test scope element of a suite or test found in a file, as kept in the
// test caches (its place: file and offset).
package com.jetbrains.cidr.execution.testing;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.function.Function;

public final class CidrTestScopeSerialization {
  private CidrTestScopeSerialization() {
  }

  public static CidrTestScopeElement createTestScopeElementForCaching(String testName, String suiteName, long complexOffset,
                                                                     Object configuration, PsiFile file, Object properties,
                                                                     Function<CidrTestScopeElement, ?> propertiesGenerator) {
    return new CidrTestScopeElementImpl(suiteName, testName) {
      @Override
      public PsiElement findElement(Project project) {
        return file == null || !file.isValid() ? null : file.findElementAt((int)complexOffset);
      }

      @Override
      public String toString() {
        return getTestPath();
      }
    };
  }
}
