// Stand-in for the C-family engine: the dialog of an Objective-C move refactoring (extract category or subclass): the
// members of the declaration's class to move, those the filter preselects first. The engine's move itself is not here:
// the dialog is shown to the host's user and moves nothing.
package com.jetbrains.cidr.lang.refactoring.move.ui;

import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class OCAbstractMoveDialog extends DialogWrapper {
  protected OCAbstractMoveDialog(OCSymbolDeclarator<?> declarator, OCSymbol firstSymbol, Condition<PsiElement> sourcePreSelectionFilter) {
    super(declarator.getProject(), true);
  }

  @Override
  protected JComponent createCenterPanel() {
    return new JPanel();
  }
}
