// Stand-in for the IDE platform: the content of the Messages tree: messages under their group nodes (by name), in
// the order they came.
package com.intellij.ide.errorTreeView;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ErrorViewStructure {
  private final Object myRoot = new Object();
  private final Map<String, GroupingElement> myGroups = new LinkedHashMap<>();
  private final Map<Object, List<ErrorTreeElement>> myChildren = new LinkedHashMap<>();

  public ErrorViewStructure(Project project, boolean canHideWarnings) {
  }

  public Object getRootElement() {
    return myRoot;
  }

  /** The nodes under a node (the root's: the group nodes and the messages of no group). */
  public Object[] getChildElements(Object element) {
    return myChildren.getOrDefault(element, List.of()).toArray();
  }

  /** Adds the message under the group of that name (made at its first message), or under the root. */
  public void addNavigatableMessage(String groupName, NavigatableMessageElement element) {
    Object parent = myRoot;
    if (groupName != null) {
      parent = myGroups.computeIfAbsent(groupName, name -> {
        GroupingElement group = new GroupingElement(name, null, null);
        myChildren.computeIfAbsent(myRoot, key -> new ArrayList<>()).add(group);
        return group;
      });
    }
    myChildren.computeIfAbsent(parent, key -> new ArrayList<>()).add(element);
  }
}
