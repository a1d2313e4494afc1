// Stand-in for the IDE platform: the structure view's "show inherited members" node provider.
package com.intellij.ide.util;

import com.intellij.ide.util.treeView.smartTree.ActionPresentation;
import com.intellij.ide.util.treeView.smartTree.ActionPresentationData;
import com.intellij.ide.util.treeView.smartTree.NodeProvider;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.openapi.actionSystem.Shortcut;

public abstract class InheritedMembersNodeProvider<T extends TreeElement> implements NodeProvider<T> {
  public static final String ID = "SHOW_INHERITED";

  public abstract Shortcut[] getShortcut();

  @Override
  public ActionPresentation getPresentation() {
    // No icon here, unlike the platform, which gives an inherited-members icon.
    return new ActionPresentationData("Show Inherited", "", null);
  }

  @Override
  public String getName() {
    return ID;
  }
}
