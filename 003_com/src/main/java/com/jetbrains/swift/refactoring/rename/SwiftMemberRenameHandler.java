/*
 * Decides when a Swift member declaration or generic parameter is renamed in place, and runs that
 * rename. doRename asks the element's RenamePsiElementProcessor for a substitute, and all further
 * work happens in the callback it passes. A substitute that is an OCElement goes to the dialog
 * rename with a rebuilt data context. Any other substitute goes to a SwiftMemberInplaceRenamer
 * built by createMemberRenamer. If the inplace rename fails and a data context exists, the dialog
 * is used instead.
 */
package com.jetbrains.swift.refactoring.rename;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Pass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiNamedElement;
import com.intellij.refactoring.rename.RenamePsiElementProcessor;
import com.intellij.refactoring.rename.inplace.InplaceRefactoring;
import com.intellij.refactoring.rename.inplace.MemberInplaceRenameHandler;
import com.intellij.refactoring.rename.inplace.MemberInplaceRenamer;
import com.jetbrains.cidr.lang.psi.OCElement;
import com.jetbrains.swift.psi.SwiftFile;
import com.jetbrains.swift.psi.SwiftGenericParameter;
import com.jetbrains.swift.psi.SwiftInitializerDeclaration;
import com.jetbrains.swift.psi.SwiftNamedMemberDeclaration;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftMemberRenameHandler extends MemberInplaceRenameHandler {
  @Override
  protected boolean isAvailable(@Nullable PsiElement element, @NotNull final Editor editor, @NotNull PsiFile file) {
    // Every condition must hold: the editor's inplace-rename setting is on, the file is a
    // SwiftFile, the element is a named member or generic parameter, and the veto check passes.
    return editor.getSettings().isVariableInplaceRenameEnabled() &&
           file instanceof SwiftFile &&
           (element instanceof SwiftNamedMemberDeclaration || element instanceof SwiftGenericParameter) &&
           !SwiftVetoRenameCondition.isVetoed(element) &&
           // initializers and type declarations are not handled here while the caret is on an 'init' declaration
           (!(element instanceof SwiftInitializerDeclaration || element instanceof SwiftTypeDeclaration) ||
            !SwiftRenameUtils.isInitDeclarationAtCaret(editor));
  }

  @NotNull
  @Override
  protected MemberInplaceRenamer createMemberRenamer(@NotNull PsiElement element,
                                                     @NotNull PsiNameIdentifierOwner elementToRename,
                                                     @NotNull Editor editor) {
    // The element is the substitute from doRename, not the element whose name is edited; the cast
    // throws ClassCastException if it is not a PsiNamedElement.
    PsiNamedElement substituted = (PsiNamedElement)element;
    return new SwiftMemberInplaceRenamer(elementToRename, substituted, editor);
  }

  @Override
  public InplaceRefactoring doRename(@NotNull PsiElement elementToRename,
                                     @NotNull Editor editor,
                                     @Nullable DataContext dataContext) {
    RenamePsiElementProcessor processor = RenamePsiElementProcessor.forElement(elementToRename);
    // The processor decides whether and when the callback runs; for operator functions it never
    // runs, so nothing is renamed.
    processor.substituteElementToRename(elementToRename, editor, new Pass<PsiElement>() {
      @Override
      public void pass(PsiElement substituted) {
        if (substituted instanceof OCElement) {
          // Wraps the caller's context so that PSI_ELEMENT resolves to the substitute. Every other
          // key is delegated to the original context, or yields null when there is none.
          final DataContext newContext = new DataContext() {
            @Override
            public Object getData(final String dataId) {
              if (CommonDataKeys.PSI_ELEMENT.getName().equals(dataId)) {
                return substituted;
              }
              if (dataContext != null) {
                return dataContext.getData(dataId);
              }
              return null;
            }
          };

          SwiftMemberRenameHandler.performDialogRename(substituted, editor, newContext, null);
          return;
        }

        // The original element, cast to PsiNameIdentifierOwner, supplies the name being edited,
        // while the substitute is what gets renamed.
        MemberInplaceRenamer renamer = createMemberRenamer(substituted, (PsiNameIdentifierOwner)elementToRename, editor);
        // The dialog fallback needs a non-null data context and receives the renamer's initial
        // name.
        if (!renamer.performInplaceRename() && dataContext != null) {
          SwiftMemberRenameHandler.performDialogRename(substituted, editor, dataContext, renamer.getInitialName());
        }
      }
    });
    // Always null, because the rename is started from the callback rather than returned to the
    // caller.
    return null;
  }
}
