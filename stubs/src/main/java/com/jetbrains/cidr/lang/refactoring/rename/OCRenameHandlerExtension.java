// Stand-in for the C-family engine: lets a plug-in keep the C-family rename handler off an element
// (cidr.lang.renameHandlerExtension). No C-family rename handler runs here.
package com.jetbrains.cidr.lang.refactoring.rename;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

public abstract class OCRenameHandlerExtension {
  public static final ExtensionPointName<OCRenameHandlerExtension> EP_NAME = ExtensionPointName.create("cidr.lang.renameHandlerExtension");

  /** True when the C-family rename handler must leave the element to another handler. */
  public abstract boolean shouldIgnore(PsiElement element);
}
