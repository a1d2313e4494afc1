/*
 * Claims the rename action in Objective-C files for Swift members that are not types, functions,
 * variables or enum cases, and answers every invocation with an error hint saying such renames are
 * not supported. A rename of an Objective-C name, as detected by SwiftObjcNameRenameHandler, is
 * never claimed here, so this handler does not block it.
 */
package com.jetbrains.swift.refactoring.rename;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.rename.PsiElementRenameHandler;
import com.intellij.refactoring.rename.RenameHandler;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.jetbrains.cidr.lang.psi.OCFile;
import com.jetbrains.swift.SwiftBundle;
import com.jetbrains.swift.psi.SwiftEnumCase;
import com.jetbrains.swift.psi.SwiftFunctionDeclaration;
import com.jetbrains.swift.psi.SwiftMemberDeclaration;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.SwiftVariable;
import com.jetbrains.swift.refactoring.rename.objcName.SwiftObjcNameRenameHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftDisableRenameExtension implements RenameHandler {
  @Override
  public boolean isAvailableOnDataContext(@NotNull DataContext dataContext) {
    PsiElement element = PsiElementRenameHandler.getElement(dataContext);

    PsiFile file = CommonDataKeys.PSI_FILE.getData(dataContext);
    Editor editor = CommonDataKeys.EDITOR.getData(dataContext);

    // This check comes first so an Objective-C name rename is not turned into the error below.
    if (file != null && editor != null && SwiftObjcNameRenameHandler.isRenamingObjcName(element, editor, file)) {
      return false;
    }

    // Types, functions, variables and enum cases are excluded here, which leaves them to other
    // handlers. Any other Swift member in an Objective-C file is claimed.
    return file instanceof OCFile
           && !(element instanceof SwiftTypeDeclaration)
           && !(element instanceof SwiftFunctionDeclaration)
           && !(element instanceof SwiftVariable)
           && !(element instanceof SwiftEnumCase)
           && element instanceof SwiftMemberDeclaration;
  }

  @Override
  public void invoke(@NotNull final Project project, final Editor editor, final PsiFile file, final DataContext dataContext) {
    // Both invoke paths show the same error. The editor given here anchors the hint.
    showError(project, editor, dataContext);
  }

  @Override
  public void invoke(@NotNull final Project project, final PsiElement @NotNull [] elements, final DataContext dataContext) {
    // The element-array form has no editor argument, so showError looks one up.
    showError(project, null, dataContext);
  }

  private static void showError(@NotNull Project project, @Nullable Editor editor, @NotNull DataContext dataContext) {
    // Falls back to the editor in the data context so the hint can be placed. The editor may still
    // be null.
    if (editor == null) {
      editor = CommonDataKeys.EDITOR.getData(dataContext);
    }
    CommonRefactoringUtil.showErrorHint(project,
                  editor,
                  SwiftBundle.message("rename.error.message.renaming.swift.member.elements.in.objective.c.code.is.not.supported"),
                  SwiftBundle.message("rename.error.title"), null);
  }
}
