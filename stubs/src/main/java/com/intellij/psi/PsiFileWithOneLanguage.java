// Stand-in for the IDE platform: a file whose whole text is of one language.
package com.intellij.psi;

public interface PsiFileWithOneLanguage extends PsiFile {
}
