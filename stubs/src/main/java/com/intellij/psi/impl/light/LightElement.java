// Stand-in for the IDE platform: an element that no file's tree holds (made in memory).
package com.intellij.psi.impl.light;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

public abstract class LightElement implements PsiElement {
  protected final PsiManager myManager;
  private final Language myLanguage;
  private volatile PsiElement myNavigationElement = this;

  protected LightElement(PsiManager manager, Language language) {
    myManager = manager;
    myLanguage = language;
  }

  public PsiManager getManager() {
    return myManager;
  }

  @Override
  public Language getLanguage() {
    return myLanguage;
  }

  @Override
  public Project getProject() {
    return myManager.getProject();
  }

  @Override
  public PsiElement getParent() {
    return null;
  }

  @Override
  public PsiFile getContainingFile() {
    return null;
  }

  @Override
  public boolean isValid() {
    PsiElement navigation = myNavigationElement;
    return navigation == this || navigation.isValid();
  }

  public PsiElement getNavigationElement() {
    return myNavigationElement;
  }

  public void setNavigationElement(PsiElement navigationElement) {
    myNavigationElement = navigationElement;
  }

  public boolean isPhysical() {
    return false;
  }

  @Override
  public String getText() {
    return null;
  }

  @Override
  public abstract String toString();
}
