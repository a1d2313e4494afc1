// Stand-in for the IDE platform (diagram framework): turns dropped objects into diagram elements.
package com.intellij.diagram.extras.providers;

import com.intellij.openapi.project.Project;

public interface DiagramDnDProvider<T> {
  boolean isAcceptedForDnD(Object o, Project project);

  T[] wrapToModelObject(Object o, Project project);
}
