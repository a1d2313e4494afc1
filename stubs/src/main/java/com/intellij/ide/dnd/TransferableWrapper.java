// Stand-in for the IDE platform: dragged project items (their PSI elements).
package com.intellij.ide.dnd;

import com.intellij.psi.PsiElement;

public interface TransferableWrapper {
  PsiElement[] getPsiElements();
}
