// Stand-in for the C-family engine: the in-place rename of a C-family name (the symbol it names; in category mode a
// category's name), finished as the platform's in-place rename is.
package com.jetbrains.cidr.lang.refactoring.rename;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiNamedElement;
import com.intellij.refactoring.rename.inplace.VariableInplaceRenamer;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

public class OCInplaceRenamer extends VariableInplaceRenamer {
  protected final OCSymbol mySymbol;
  protected final boolean myCategoryMode;

  public OCInplaceRenamer(PsiNamedElement elementToRename, OCSymbol symbol, Editor editor, boolean categoryMode,
                          String initialName, String oldName) {
    super(elementToRename, editor, editor.getProject(), initialName, oldName);
    mySymbol = symbol;
    myCategoryMode = categoryMode;
  }
}
