// Stand-in for the C-family engine: the Extract Subclass dialog (see OCAbstractMoveDialog).
package com.jetbrains.cidr.lang.refactoring.move.ui;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

/**
 * Titles the base move dialog "Extract Subclass" and passes every argument unchanged to it.
 */
public class OCExtractSubClassDialog extends OCAbstractMoveDialog {
  public OCExtractSubClassDialog(OCSymbolDeclarator<?> declarator, OCSymbol firstSymbol, Condition<PsiElement> sourcePreSelectionFilter) {
    super(declarator, firstSymbol, sourcePreSelectionFilter);
    setTitle("Extract Subclass");
  }
}
