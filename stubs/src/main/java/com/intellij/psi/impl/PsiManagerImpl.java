// Stand-in for the IDE platform: the project's PSI manager (the one PsiManager.getInstance hands out).
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiManager;
import com.intellij.util.messages.Topic;

public class PsiManagerImpl extends PsiManager {
  public static final Topic<AnyPsiChangeListener> ANY_PSI_CHANGE_TOPIC = Topic.create("ANY_PSI_CHANGE_TOPIC", AnyPsiChangeListener.class);

  public PsiManagerImpl(Project project) {
    super(project);
  }

  public static PsiManagerImpl getInstance(Project project) {
    return (PsiManagerImpl)PsiManager.getInstance(project);
  }
}
