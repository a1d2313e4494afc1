// Stand-in for the IDE platform: Complete Statement: fixers repair the statement at the caret, then Enter runs.
package com.intellij.lang;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * In this stub, doEnter and processDefaultEnter do nothing unless overridden, and plainEnter only
 * inserts a line break and moves the caret past it. In the IDE platform, plainEnter runs the
 * editor's Enter action.
 */
public abstract class SmartEnterProcessorWithFixers {
  protected final List<Fixer<? extends SmartEnterProcessorWithFixers>> myFixers = new ArrayList<>();

  public abstract static class Fixer<P extends SmartEnterProcessorWithFixers> {
    public abstract void apply(Editor editor, P processor, PsiElement element);
  }

  @SafeVarargs
  public final void addFixers(Fixer<? extends SmartEnterProcessorWithFixers>... fixers) {
    myFixers.addAll(Arrays.asList(fixers));
  }

  protected PsiElement getStatementAtCaret(Editor editor, PsiFile psiFile) {
    int offset = editor.getCaretModel().getOffset();
    PsiElement e = psiFile.findElementAt(offset);
    // at a line's end (white space or the file's end at the caret) the statement is the one that ends there
    if ((e == null || e instanceof com.intellij.psi.PsiWhiteSpace) && offset > 0) e = psiFile.findElementAt(offset - 1);
    return e;
  }

  @SuppressWarnings("unchecked")
  public boolean process(Project project, Editor editor, PsiFile psiFile) {
    PsiElement atCaret = getStatementAtCaret(editor, psiFile);
    if (atCaret == null) {
      processDefaultEnter(project, editor, psiFile);
      return false;
    }
    for (Fixer<? extends SmartEnterProcessorWithFixers> fixer : myFixers) {
      ((Fixer<SmartEnterProcessorWithFixers>)fixer).apply(editor, this, atCaret);
    }
    doEnter(atCaret, psiFile, editor, false);
    return true;
  }

  protected void doEnter(PsiElement atCaret, PsiFile psiFile, Editor editor, boolean afterCompletion) {
  }

  protected void processDefaultEnter(Project project, Editor editor, PsiFile file) {
  }

  protected void plainEnter(Editor editor) {
    int offset = editor.getCaretModel().getOffset();
    editor.getDocument().insertString(offset, "\n");
    editor.getCaretModel().moveToOffset(offset + 1);
  }
}
