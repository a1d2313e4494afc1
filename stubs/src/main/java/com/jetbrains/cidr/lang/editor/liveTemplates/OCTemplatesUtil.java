// Stand-in for the C-family engine: live-template helpers: the element where a template is being inserted.
package com.jetbrains.cidr.lang.editor.liveTemplates;

import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class OCTemplatesUtil {
  private OCTemplatesUtil() {
  }

  /** The element of the editor's file at the template's start (the one before it at the file's end; else the file). */
  public static PsiElement getInsertionPlace(ExpressionContext context) {
    Document document = context.getEditor().getDocument();
    PsiDocumentManager manager = PsiDocumentManager.getInstance(context.getProject());
    manager.commitDocument(document);
    PsiFile file = manager.getPsiFile(document);
    if (file == null) throw new IllegalStateException("no file for the template's document");
    int offset = context.getTemplateStartOffset();
    PsiElement element = file.findElementAt(offset);
    if (element == null && offset > 0) element = file.findElementAt(offset - 1);
    return element != null ? element : file;
  }

  /** Whether the element is template code that depends on template parameters not given in the context; no template is parsed here. */
  public static boolean isDependentCode(PsiElement element, com.jetbrains.cidr.lang.symbols.OCResolveContext context) {
    return false;
  }
}
