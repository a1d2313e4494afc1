// Stand-in for the IDE platform: an element whose references come from registered reference contributors.
package com.intellij.psi;

public interface ContributedReferenceHost extends PsiElement {
}
