// Stand-in for the IDE platform (diagram framework): offers more elements related to a node (e.g. implementations).
package com.intellij.diagram;

import com.intellij.openapi.project.Project;

import java.util.Comparator;

public interface DiagramElementsProvider<T> {
  T[] getElements(T element, Project project);

  String getName();

  String getHeaderName(T element, Project project);

  boolean isEnabledOn(T element);

  Comparator<? super T> getComparator();
}
