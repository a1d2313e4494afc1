// Stand-in for the IDE platform: the base of navigation bar extensions; by default it names no item, gives no parent
// and shows an element as it is.
package com.intellij.ide.navigationToolbar;

import com.intellij.psi.PsiElement;

public abstract class AbstractNavBarModelExtension implements NavBarModelExtension {
  @Override
  public abstract String getPresentableText(Object object);

  @Override
  public PsiElement getParent(PsiElement element) {
    return null;
  }

  @Override
  public PsiElement adjustElement(PsiElement element) {
    return element;
  }
}
