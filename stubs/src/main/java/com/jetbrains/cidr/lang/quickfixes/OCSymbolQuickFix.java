// Stand-in for the C-family engine: a quick fix built on a symbol: an intention whose availability, text and change
// come from the symbol it was made for.
package com.jetbrains.cidr.lang.quickfixes;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

public abstract class OCSymbolQuickFix<T extends OCSymbol> implements IntentionAction {
  private final T mySymbol;

  public OCSymbolQuickFix(T symbol) {
    mySymbol = symbol;
  }

  protected abstract boolean isAvailable(T symbol);

  protected abstract String getTextInternal(T symbol);

  protected abstract void invoke(T symbol);

  @Override
  public String getText() {
    return getTextInternal(mySymbol);
  }

  @Override
  public boolean isAvailable(Project project, Editor editor, PsiFile file) {
    return mySymbol != null && isAvailable(mySymbol);
  }

  @Override
  public void invoke(Project project, Editor editor, PsiFile file) {
    invoke(mySymbol);
  }

  @Override
  public boolean startInWriteAction() {
    return true;
  }
}
