// Stand-in for the IDE platform: remembers how names resolved before a refactoring, to restore them after it.
package com.intellij.refactoring.rename;

import com.intellij.psi.PsiElement;

public abstract class ResolveSnapshotProvider {

  public abstract static class ResolveSnapshot {
    public abstract void apply(String name);
  }
}
