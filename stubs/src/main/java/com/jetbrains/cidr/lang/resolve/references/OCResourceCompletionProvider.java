// Stand-in for the C-family engine: resource-name completion for the argument of one Objective-C selector of one
// class; a subclass makes the reference of the argument. Nothing here parses Objective-C, so no message expression
// reaches it.
package com.jetbrains.cidr.lang.resolve.references;

import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.psi.OCExpression;

public abstract class OCResourceCompletionProvider {
  private final String myClassName;
  private final String mySelector;

  protected OCResourceCompletionProvider(String className, String argMethodSelector) {
    myClassName = className;
    mySelector = argMethodSelector;
  }

  public String getClassName() {
    return myClassName;
  }

  public String getSelector() {
    return mySelector;
  }

  protected abstract OCResourceReference createReference(OCExpression expression, PsiElement referenceElement);
}
