// Stand-in for the C-family engine: the handler of a Generate test action: from the caret's class declaration (of
// the handler's parent class) it makes the action context and, where it is valid, inserts the code template named by
// the handler's description at the handler's insert position.
package com.jetbrains.cidr.lang.generate.handlers;

import com.intellij.codeInsight.CodeInsightActionHandler;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.cidr.lang.generate.actions.OCObjCActionContext;
import com.jetbrains.cidr.lang.psi.OCBlockStatement;
import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

import java.util.ArrayList;
import java.util.List;

public abstract class OCAbstractGenerateTestHandler<P extends OCSymbol, M extends OCSymbol, C extends OCObjCActionContext<M>>
  implements CodeInsightActionHandler {
  private final String myName;
  private final String myDescription;

  protected OCAbstractGenerateTestHandler(String name, String description) {
    myName = name;
    myDescription = description;
  }

  protected abstract Class<? extends OCSymbolDeclarator> getParentClass();

  protected abstract C evaluateActionContext(P parent, PsiElement element);

  protected abstract int getInsertPosition(PsiElement decl, int cursorOffset, PsiElement at, List<M> existingMethodSymbols, C context);

  protected boolean shouldSelectResult(OCBlockStatement body) {
    return false;
  }

  @Override
  @SuppressWarnings("unchecked")
  public void invoke(Project project, Editor editor, PsiFile file) {
    int offset = editor.getCaretModel().getOffset();
    PsiElement at = file.findElementAt(offset);
    OCSymbolDeclarator<?> decl = PsiTreeUtil.getParentOfType(at, getParentClass());
    if (decl == null || decl.getSymbol() == null) return;
    C context = evaluateActionContext((P)decl.getSymbol(), at);
    if (!context.isValid()) return;
    int position = getInsertPosition(decl, offset, at, new ArrayList<>(), context);
    if (position < 0) return;
    editor.getDocument().insertString(position, FileTemplateManager.getInstance(project).getCodeTemplate(myDescription).getText());
  }
}
