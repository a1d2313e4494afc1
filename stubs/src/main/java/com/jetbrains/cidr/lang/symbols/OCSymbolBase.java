// Stand-in for the C-family engine: the base of its symbols; here the lookup of a symbol's declaration in its file.
package com.jetbrains.cidr.lang.symbols;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

public abstract class OCSymbolBase implements OCSymbol {
  /** The element of that class at the offset in the file (a macro substitution's offsets are not tracked here). */
  public static PsiElement doLocateDefinition(Class<? extends PsiElement> psiElementClass, long complexOffset, PsiFile file, boolean unnamed) {
    return PsiTreeUtil.findElementOfClassAtOffset(file, (int)complexOffset, psiElementClass, false);
  }
}
