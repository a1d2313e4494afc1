package com.jetbrains.cidr.xib.references;

import com.intellij.psi.PsiElement;

/**
 * A connection of the document format (storyboards and newer XIBs): the element is the attribute value that names
 * the member (an outlet's property, an action's selector); subclasses find the owning class from the tags around it.
 */
public abstract class SBConnectionReference extends IBConnectionReference {
  public SBConnectionReference(PsiElement element) {
    super(element);
  }
}
