/*
 * Directory node for a package directory. Navigation goes entirely through a PackageNavigationItem
 * built over the directory in the constructor, so canNavigate, canNavigateToSource and navigate
 * all answer through that item.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;

public class XcodePackagePsiDirectoryNode extends PsiDirectoryNode {
  private PackageNavigationItem navigationItem;

  public XcodePackagePsiDirectoryNode(Project project, PsiDirectory value, ViewSettings viewSettings) {
    super(project, value, viewSettings);
    // Built from getValue() after the super constructor has stored the directory, so the item
    // wraps the same PsiDirectory this node shows.
    navigationItem = new PackageNavigationItem(getValue());
  }

  @Override
  public NavigationItem getNavigationItem() {
    return navigationItem;
  }

  @Override
  public boolean canNavigate() {
    return navigationItem.canNavigate();
  }

  @Override
  public boolean canNavigateToSource() {
    return navigationItem.canNavigateToSource();
  }

  @Override
  public void navigate(boolean requestFocus) {
    navigationItem.navigate(requestFocus);
  }
}
