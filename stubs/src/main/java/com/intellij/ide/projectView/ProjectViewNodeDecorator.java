// Stand-in for the IDE platform: a registered decorator of project view nodes (`projectViewNodeDecorator`).
package com.intellij.ide.projectView;

import com.intellij.openapi.extensions.ExtensionPointName;

public interface ProjectViewNodeDecorator {
  ExtensionPointName<ProjectViewNodeDecorator> EP_NAME = ExtensionPointName.create("com.intellij.projectViewNodeDecorator");

  void decorate(ProjectViewNode<?> node, PresentationData data);
}
