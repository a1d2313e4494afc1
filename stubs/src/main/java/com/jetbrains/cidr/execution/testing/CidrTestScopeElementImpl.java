// Stand-in for the C-family engine: a test scope element of a test class and, optionally, one test method of it.
package com.jetbrains.cidr.execution.testing;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.Objects;

public abstract class CidrTestScopeElementImpl implements CidrTestScopeElement {
  protected final String myTestClass;
  protected final String myTestMethod;

  protected CidrTestScopeElementImpl(String testClass, String testMethod) {
    myTestClass = testClass;
    myTestMethod = testMethod;
  }

  public String getTestClass() {
    return myTestClass;
  }

  public String getTestMethod() {
    return myTestMethod;
  }

  @Override
  public String getSuiteName() {
    return myTestClass;
  }

  @Override
  public String getTestName() {
    return myTestMethod;
  }

  /** Not known for an element made from names only. */
  @Override
  public PsiElement findElement(Project project) {
    return null;
  }

  @Override
  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass() &&
           Objects.equals(myTestClass, ((CidrTestScopeElementImpl)o).myTestClass) &&
           Objects.equals(myTestMethod, ((CidrTestScopeElementImpl)o).myTestMethod);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myTestClass, myTestMethod);
  }

  /** Computes the presentation properties of a cached test scope element from the element itself. */
  public static class DefaultPropertiesGenerator {
    private final CidrTestScopeElement myElement;

    public DefaultPropertiesGenerator(CidrTestScopeElement element) {
      myElement = element;
    }

    public CidrTestScopeElement getElement() {
      return myElement;
    }

    /** The element's path as test locations name it: `Suite` or `Suite/test`. */
    public String getTestPath() {
      String suite = myElement.getSuiteName();
      String test = myElement.getTestName();
      return suite == null ? test : test == null ? suite : suite + "/" + test;
    }
  }
}
