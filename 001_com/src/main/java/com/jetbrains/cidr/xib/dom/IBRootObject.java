package com.jetbrains.cidr.xib.dom;

import com.intellij.psi.PsiElement;

/**
 * An object of the archive's root-objects section (File's Owner, first responder, top-level views).
 */
public abstract class IBRootObject extends IBObject {
  /** The text of the object's string keyed "className", or null when it names no class. */
  public PsiElement getClassNamePsiElement() {
    return getChildValueWithKey("className");
  }
}
