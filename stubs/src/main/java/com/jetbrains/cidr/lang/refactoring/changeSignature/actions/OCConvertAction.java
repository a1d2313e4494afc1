// Stand-in for the C-family engine: an action converting the callable at the caret (function, method or block) to
// another kind through Change Signature; enabled where the action takes that callable. The engine's conversion
// (its dialog and processor) is not here: it runs the stand-in Change Signature handler, which changes nothing.
package com.jetbrains.cidr.lang.refactoring.changeSignature.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.cidr.lang.psi.OCBlockExpression;
import com.jetbrains.cidr.lang.psi.OCCallable;
import com.jetbrains.cidr.lang.psi.OCMethod;
import com.jetbrains.cidr.lang.refactoring.changeSignature.OCCallableKind;
import com.jetbrains.cidr.lang.refactoring.changeSignature.OCChangeSignatureActionHandler;

import java.util.EnumSet;

public abstract class OCConvertAction extends AnAction {
  protected abstract boolean isAvailableFor(PsiElement element);

  protected abstract OCCallableKind getCallableKind();

  private PsiElement findCallable(AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
    PsiElement at = editor != null && file != null ? file.findElementAt(editor.getCaretModel().getOffset()) : e.getData(CommonDataKeys.PSI_ELEMENT);
    return PsiTreeUtil.getParentOfType(at, OCCallable.class, OCMethod.class, OCBlockExpression.class);
  }

  @Override
  public void update(AnActionEvent e) {
    PsiElement callable = findCallable(e);
    e.getPresentation().setEnabled(callable != null && isAvailableFor(callable));
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    PsiElement callable = findCallable(e);
    if (callable instanceof OCCallable && isAvailableFor(callable)) {
      OCChangeSignatureActionHandler.getHandler((OCCallable<?>)callable, callable, EnumSet.noneOf(OCChangeSignatureActionHandler.ChangeSignatureFlags.class)).invoke();
    }
  }
}
