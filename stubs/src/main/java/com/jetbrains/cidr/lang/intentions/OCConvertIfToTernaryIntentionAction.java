// Stand-in for the C-family engine: the intention turning `if (c) x = a; else x = b;` into `x = c ? a : b;`. The
// conversion's pattern matching is the engine's and is not here: its converter finds no such form, so the intention
// is not available.
package com.jetbrains.cidr.lang.intentions;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.lang.psi.OCExpression;

public class OCConvertIfToTernaryIntentionAction implements IntentionAction {
  /** What an `if` statement converts to: its condition and the values of its two branches. */
  public class Converter {
    private final PsiElement myNode;

    public Converter(PsiElement node) {
      myNode = node;
    }

    /** Whether the `if` around the node has the convertible form (never here). */
    public boolean isAvailable() {
      return false;
    }

    public OCExpression getCondition() {
      return null;
    }

    public OCExpression getThenExpression() {
      return null;
    }

    public OCExpression getElseExpression() {
      return null;
    }
  }

  protected Converter createConverter(PsiElement node) {
    return new Converter(node);
  }

  /** The conditional expression the converted statement gets. */
  protected OCExpression getNewExpression(Converter converter) {
    return null;
  }

  @Override
  public String getText() {
    return "Replace 'if else' with '?:'";
  }

  @Override
  public String getFamilyName() {
    return getText();
  }

  @Override
  public boolean isAvailable(Project project, Editor editor, PsiFile file) {
    return editor != null && createConverter(file.findElementAt(editor.getCaretModel().getOffset())).isAvailable();
  }

  @Override
  public void invoke(Project project, Editor editor, PsiFile file) {
  }

  @Override
  public boolean startInWriteAction() {
    return true;
  }
}
