// Stand-in for the IDE platform: the structure of a hierarchy tree: its base node and each node's children, built
// by the subclass when the tree asks for them.
package com.intellij.ide.hierarchy;

import com.intellij.openapi.project.Project;

public abstract class HierarchyTreeStructure {
  protected final Project myProject;
  private final HierarchyNodeDescriptor myBaseDescriptor;

  protected HierarchyTreeStructure(Project project, HierarchyNodeDescriptor baseDescriptor) {
    myProject = project;
    myBaseDescriptor = baseDescriptor;
  }

  public final HierarchyNodeDescriptor getBaseDescriptor() {
    return myBaseDescriptor;
  }

  /** The children of a node of the tree (as the tree asks when it expands it). */
  public final Object[] getChildElements(Object element) {
    return buildChildren((HierarchyNodeDescriptor)element);
  }

  protected abstract Object[] buildChildren(HierarchyNodeDescriptor descriptor);
}
