// Stand-in for the C-family engine: the base of the Generate handlers that write members into a class (the target
// class as the subclass finds it, the members chosen, the text the subclass makes inserted where it says).
package com.jetbrains.cidr.lang.generate.handlers;

import com.intellij.lang.LanguageCodeInsightActionHandler;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.lang.generate.actions.OCActionContext;
import com.jetbrains.cidr.lang.psi.OCBlockStatement;
import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

import java.util.ArrayList;
import java.util.List;

public abstract class OCClassTextActionHandlerBase<P extends OCSymbol, M extends OCSymbol, C extends OCActionContext<P, M>>
  implements LanguageCodeInsightActionHandler {
  protected abstract Class<? extends OCSymbolDeclarator> getParentClass();

  protected abstract String getActionTitle();

  protected String getChooserTitle() {
    return getActionTitle();
  }

  /** The context of generating into the parent for a caret at the element; null when nothing can be generated there. */
  protected abstract C evaluateActionContext(P parent, PsiElement context);

  protected boolean checkContext(Project project, Editor editor, C context) {
    return context != null;
  }

  protected boolean allowEmptySelection(C context) {
    return false;
  }

  /** The elements the generation may edit and the index of the one it edits (-1: none). */
  protected abstract Pair<List<PsiElement>, Integer> getElementsToModify(C context);

  protected abstract int getInsertPosition(PsiElement parent, int offset, PsiElement anchorAfter, List<M> candidates, C context);

  protected abstract String getInsertText(PsiElement anchor, PsiElement in, List<M> toSelect, C context);

  protected boolean shouldSelectResult(OCBlockStatement statement) {
    return false;
  }

  /** Generates for all member candidates (the host's user choosing them all): the subclass's text goes into the
   *  element to modify at the insert position it gives, in that element's file document. */
  protected void invoke(Project project, Editor editor, PsiFile file, C context) {
    Pair<List<PsiElement>, Integer> elements = getElementsToModify(context);
    if (elements.second < 0) return;
    PsiElement target = elements.first.get(elements.second);
    List<M> members = new ArrayList<>(context.getMemberCandidates());
    String text = getInsertText(target, null, members, context);
    if (text == null) return;
    int offset = getInsertPosition(target, 0, null, members, context);
    PsiDocumentManager documents = PsiDocumentManager.getInstance(project);
    Document document = documents.getDocument(target.getContainingFile());
    if (document == null) return;
    document.insertString(offset, text);
    documents.commitDocument(document);
  }
}
