/*
 * Offers to move a function definition out of a header into the header's associated source file.
 * The action is available only for a valid header file that has an associated file, and only when
 * the definition under the caret has no namespace qualifier. getInsertAnchor supplies the
 * insertion point in the source file: a matching namespace block if one exists, otherwise the
 * file's last child.
 */
package com.jetbrains.objc.intentions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.lang.intentions.OCSplitFunctionIntentionAction;
import com.jetbrains.cidr.lang.psi.OCFile;
import com.jetbrains.cidr.lang.psi.OCFunctionDefinition;
import com.jetbrains.cidr.lang.refactoring.util.OCChangeUtil;
import com.jetbrains.cidr.lang.symbols.cpp.OCFunctionSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCNamespaceSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCSymbolWithQualifiedName;
import com.jetbrains.cidr.lang.util.OCCodeInsightUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCMoveFunctionDefinitionToSourceFileIntentionAction extends OCSplitFunctionIntentionAction {
  @NotNull
  @Override
  public String getText() {
    return "Move function definition to source file";
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    if (OCCodeInsightUtil.isValid(file) && file instanceof OCFile) {
      final OCFunctionDefinition function = getFunction(editor, file);
      final OCFile ocFile = (OCFile) file;
      // Qualified definitions such as ns::f are rejected here.
      return function != null && function.getNamespaceQualifier() == null && ocFile.isHeader() && ocFile.getAssociatedFile() != null;
    }
    return false;
  }

  @Override
  @Nullable
  protected PsiElement getInsertAnchor(OCFunctionDefinition definition) {
    final OCFunctionSymbol symbol = definition.getSymbol();
    final OCFile associatedFile = definition.getContainingOCFile().getAssociatedFile();
    // A null anchor is returned when the definition has no resolved symbol or the header has no
    // associated file.
    if (associatedFile == null || symbol == null) return null;
    final OCSymbolWithQualifiedName parent = symbol.getParent();
    // Functions declared inside a namespace go into the matching namespace block of the source file, if one exists
    if (parent instanceof OCNamespaceSymbol) {
      final PsiElement anchorParent = OCChangeUtil.findInsertionParentInFile(associatedFile, (OCNamespaceSymbol) parent);
      // Getting the file itself back means no matching namespace block exists, so control falls
      // through to the end of the file.
      if (!(anchorParent instanceof OCFile)) {
        return OCChangeUtil.getRealAnchorForInsertion(anchorParent, null);
      }
    }
    return associatedFile.getLastChild();
  }
}
