// Stand-in for the IDE platform: gets each occurrence of a searched word (the element at it and the offset in it).
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;

@FunctionalInterface
public interface TextOccurenceProcessor {
  boolean execute(PsiElement element, int offsetInElement);
}
