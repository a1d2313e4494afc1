// Stand-in for the IDE platform: applies the registered project view node decorators.
package com.intellij.ide.projectView.impl;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ProjectViewNodeDecorator;
import com.intellij.openapi.project.Project;

/**
 * One instance is shared by every project, whose argument is ignored; each call runs the
 * registered decorators in turn.
 */
public final class CompoundProjectViewNodeDecorator {
  private static final CompoundProjectViewNodeDecorator INSTANCE = new CompoundProjectViewNodeDecorator();

  public static CompoundProjectViewNodeDecorator get(Project project) { return INSTANCE; }

  public void decorate(ProjectViewNode<?> node, PresentationData data) {
    for (ProjectViewNodeDecorator decorator : ProjectViewNodeDecorator.EP_NAME.getExtensionList()) decorator.decorate(node, data);
  }
}
