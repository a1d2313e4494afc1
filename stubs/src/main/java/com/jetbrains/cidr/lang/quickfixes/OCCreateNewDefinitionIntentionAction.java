// Stand-in for the C-family engine: the quick fix declaring a missing symbol (e.g. an instance variable) of a kind,
// name and type in a parent. The engine's code generation is not here: it is offered and changes nothing.
package com.jetbrains.cidr.lang.quickfixes;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.OCSymbolKind;
import com.jetbrains.cidr.lang.types.OCType;

public class OCCreateNewDefinitionIntentionAction implements IntentionAction {
  private final OCSymbolKind myKind;
  private final OCSymbol myParent;
  private final String myName;

  public OCCreateNewDefinitionIntentionAction(OCSymbolKind kind, PsiElement context, OCSymbol origin, OCSymbol parent, String name,
                                              OCType type, boolean isStatic) {
    myKind = kind;
    myParent = parent;
    myName = name;
  }

  @Override
  public String getText() {
    return "Create " + myKind + " '" + myName + "'" + (myParent != null ? " in " + myParent.getName() : "");
  }

  @Override
  public String getFamilyName() {
    return getText();
  }

  @Override
  public boolean isAvailable(Project project, Editor editor, PsiFile file) {
    return myParent != null;
  }

  @Override
  public void invoke(Project project, Editor editor, PsiFile file) {
  }

  @Override
  public boolean startInWriteAction() {
    return true;
  }
}
