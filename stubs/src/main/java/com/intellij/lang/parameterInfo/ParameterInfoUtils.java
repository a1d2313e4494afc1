// Stand-in for the IDE platform: parameter info helpers (the index of the argument at an offset).
package com.intellij.lang.parameterInfo;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;

public final class ParameterInfoUtils {
  private ParameterInfoUtils() {
  }

  /** The number of delimiter children of the argument list that start before the offset. */
  public static int getCurrentParameterIndex(ASTNode argList, int offset, IElementType delimiterType) {
    int index = 0;
    for (ASTNode child = argList.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getStartOffset() >= offset) break;
      if (child.getElementType() == delimiterType) index++;
    }
    return index;
  }

  public static <T extends PsiElement> T findParentOfType(PsiFile file, int offset, Class<T> parentClass) {
    PsiElement e = file.findElementAt(offset);
    while (e != null && !parentClass.isInstance(e)) e = e.getParent();
    return parentClass.cast(e);
  }
}
