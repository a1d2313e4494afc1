// Stand-in for the IDE platform: sees each PSI tree change before the listeners (psi.treeChangePreprocessor in plugin.xml).
package com.intellij.psi.impl;

public interface PsiTreeChangePreprocessor {
  void treeChanged(PsiTreeChangeEventImpl event);
}
