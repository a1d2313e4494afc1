// Stand-in for the IDE platform: marks a visitor that walks whole subtrees.
package com.intellij.psi;

public interface PsiRecursiveVisitor {
}
