// Stand-in for the IDE platform: an extension of the navigation bar (navbar): the text of an item, the parent of an
// element in the bar's path, and the element the bar shows for one.
package com.intellij.ide.navigationToolbar;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

public interface NavBarModelExtension {
  ExtensionPointName<NavBarModelExtension> EP_NAME = ExtensionPointName.create("com.intellij.navbar");

  /** The item's text, or null to leave it to the next extension (then the element's name). */
  String getPresentableText(Object object);

  /** The element's parent in the bar's path, or null to leave it to the next extension (then the file's folder). */
  PsiElement getParent(PsiElement element);

  /** The element the bar shows in place of this one, or null to show none. */
  PsiElement adjustElement(PsiElement element);

  /** Roots beyond the project's content where the bar's paths may end (library folders). */
  default java.util.Collection<com.intellij.openapi.vfs.VirtualFile> additionalRoots(com.intellij.openapi.project.Project project) {
    return java.util.Collections.emptyList();
  }
}
