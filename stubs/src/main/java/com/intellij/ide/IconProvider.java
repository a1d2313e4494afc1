// Stand-in for the IDE platform: an extension (iconProvider) that gives an element its icon, or null to leave it to others.
package com.intellij.ide;

import com.intellij.psi.PsiElement;
import javax.swing.Icon;

public abstract class IconProvider {
  public abstract Icon getIcon(PsiElement element, int flags);
}
