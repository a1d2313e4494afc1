// Stand-in for the IDE platform: a PSI file-system item made up by the code (no file or folder of its own in the PSI tree).
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.PsiElementProcessor;
import com.intellij.util.IncorrectOperationException;

public abstract class SyntheticFileSystemItem implements PsiFileSystemItem {
  protected final Project myProject;

  protected SyntheticFileSystemItem(Project project) {
    myProject = project;
  }

  @Override
  public Project getProject() { return myProject; }

  @Override
  public PsiManager getManager() { return PsiManager.getInstance(myProject); }

  @Override
  public abstract PsiFileSystemItem getParent();

  public abstract boolean processChildren(PsiElementProcessor<? super PsiFileSystemItem> processor);

  public void checkSetName(String name) throws IncorrectOperationException { }
}
