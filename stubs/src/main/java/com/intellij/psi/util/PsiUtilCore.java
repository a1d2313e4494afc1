// Stand-in for the IDE platform: PSI helpers (the deepest element whose range holds an offset).
package com.intellij.psi.util;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class PsiUtilCore {
  private PsiUtilCore() {
  }

  /** The language of the leaf at the offset (the file's language where there is none). */
  public static com.intellij.lang.Language getLanguageAtOffset(PsiFile file, int offset) {
    PsiElement element = file.findElementAt(offset);
    return element != null ? element.getLanguage() : file.getLanguage();
  }

  public static PsiElement getElementAtOffset(PsiFile file, int offset) {
    PsiElement current = file;
    outer:
    while (true) {
      for (PsiElement child : current.getChildren()) {
        TextRange range = child.getTextRange();
        if (range != null && range.getStartOffset() <= offset && offset < range.getEndOffset()) {
          current = child;
          continue outer;
        }
      }
      return current;
    }
  }

  /** Throws when the element is no longer valid. */
  /** The PSI file or directory of the file; null for none. */
  public static com.intellij.psi.PsiFileSystemItem findFileSystemItem(com.intellij.openapi.project.Project project, com.intellij.openapi.vfs.VirtualFile file) {
    if (project == null || file == null || !file.isValid()) return null;
    com.intellij.psi.PsiManager manager = com.intellij.psi.PsiManager.getInstance(project);
    return file.isDirectory() ? manager.findDirectory(file) : manager.findFile(file);
  }

  public static void ensureValid(PsiElement element) {
    if (!element.isValid()) throw new com.intellij.psi.PsiInvalidElementAccessException(element);
  }

  /** The element type of the element's tree node, null when it has none. */
  public static com.intellij.psi.tree.IElementType getElementType(PsiElement element) {
    if (element == null) return null;
    try {
      Object node = element.getClass().getMethod("getNode").invoke(element);
      return node instanceof com.intellij.lang.ASTNode ? ((com.intellij.lang.ASTNode)node).getElementType() : null;
    }
    catch (ReflectiveOperationException e) {
      return null;
    }
  }

  public static com.intellij.psi.tree.IElementType getElementType(com.intellij.lang.ASTNode node) {
    return node == null ? null : node.getElementType();
  }

  public static com.intellij.openapi.vfs.VirtualFile getVirtualFile(PsiElement element) {
    if (element == null) return null;
    PsiFile file = element instanceof PsiFile ? (PsiFile)element : element.getContainingFile();
    return file == null ? null : file.getVirtualFile();
  }

  public static com.intellij.psi.PsiElement[] toPsiElementArray(java.util.Collection<? extends com.intellij.psi.PsiElement> collection) {
    return collection.toArray(com.intellij.psi.PsiElement.EMPTY_ARRAY);
  }
}
