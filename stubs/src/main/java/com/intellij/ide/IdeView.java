// Stand-in for the IDE platform: the view an action runs from (the project view's selected directories).
package com.intellij.ide;

import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;

public interface IdeView {
  PsiDirectory[] getDirectories();

  PsiDirectory getOrChooseDirectory();

  default void selectElement(PsiElement element) {
  }
}
