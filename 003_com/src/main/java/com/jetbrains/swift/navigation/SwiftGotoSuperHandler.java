/*
 * Implements Go to Super for Swift editors. getDeclaration picks the declaration around the caret
 * by trying, in order, a target variable, type aliases and associated types, callables, and then
 * type and extension declarations. update uses that declaration to name the menu item. invoke asks
 * SwiftSearchSortUtils for the sorted super declarations and extension bases. With no results
 * nothing happens, with one result the editor navigates straight to it, and with several a
 * filterable popup lists them.
 */
package com.jetbrains.swift.navigation;

import com.intellij.codeInsight.generation.actions.PresentableCodeInsightActionHandler;
import com.intellij.lang.LanguageCodeInsightActionHandler;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.PopupChooserBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.components.JBList;
import com.intellij.util.PsiNavigateUtil;
import com.jetbrains.swift.SwiftBundle;
import com.jetbrains.swift.lang.SwiftTargetElementUtil;
import com.jetbrains.swift.psi.SwiftAssociatedTypeDeclaration;
import com.jetbrains.swift.psi.SwiftCallableDeclaration;
import com.jetbrains.swift.psi.SwiftClassDeclaration;
import com.jetbrains.swift.psi.SwiftEnumDeclaration;
import com.jetbrains.swift.psi.SwiftExtensionDeclaration;
import com.jetbrains.swift.psi.SwiftFile;
import com.jetbrains.swift.psi.SwiftNamedElement;
import com.jetbrains.swift.psi.SwiftProtocolDeclaration;
import com.jetbrains.swift.psi.SwiftStructDeclaration;
import com.jetbrains.swift.psi.SwiftTypeAliasDeclaration;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.SwiftVariable;
import com.jetbrains.swift.psi.SwiftVariableDeclaration;
import com.jetbrains.swift.search.SwiftGotoTargetRenderer;
import com.jetbrains.swift.search.SwiftSearchSortUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftGotoSuperHandler implements PresentableCodeInsightActionHandler, LanguageCodeInsightActionHandler{
  public boolean isValidFor(final Editor editor, final PsiFile file) {
    return file instanceof SwiftFile;
  }

  public void update(@NotNull final Editor editor, @NotNull final PsiFile file, final Presentation presentation) {
    final SwiftNamedElement element = getDeclaration(editor);
    if (element != null) {
      // The menu text changes only when a declaration is found; otherwise the presentation keeps
      // whatever text it already had.
      presentation.setText(SwiftBundle.messagePointer("goto.super.menu.action", getDescription(element)));
      presentation.setDescription("");
    }
  }

  public void invoke(@NotNull final Project project, @NotNull final Editor editor, @NotNull final PsiFile file) {
    final SwiftNamedElement element = getDeclaration(editor);
    List<PsiElement> elements = SwiftSearchSortUtils.getSuperDeclarationsAndExtensionBaseSorted(element);
    if (elements.isEmpty()) {
      return;
    }
    if (elements.size() == 1) {
      PsiNavigateUtil.navigate(elements.get(0));
      return;
    }
    final SwiftGotoTargetRenderer renderer = new SwiftGotoTargetRenderer();
    final JBList<PsiElement> list = new JBList<>(elements);
    // A fixed cell height lets the Swing list skip measuring each row through the renderer.
    list.setFixedCellHeight(20);
    list.setCellRenderer(renderer);

    PopupChooserBuilder<?> builder = JBPopupFactory.getInstance().createListPopupBuilder(list);
    // Typing in the popup filters by the same text the renderer shows, falling back to toString
    // for anything that is not a PSI element.
    builder.setFilteringEnabled(o -> o instanceof PsiElement ? renderer.getElementText((PsiElement)o) : o.toString());
    builder
      .setItemChoosenCallback(() -> {
        // The selection is read from the list when the user chooses; an empty selection does
        // nothing.
        final Object value = list.getSelectedValue();
        if (value != null) {
          PsiNavigateUtil.navigate((PsiElement)value);
        }
      })
      .setTitle(SwiftBundle.message("goto.super.action", getDescription(element)))
      .createPopup()
      .showInBestPositionFor(editor);
  }

  @Nullable
  private static SwiftNamedElement getDeclaration(@NotNull Editor editor) {
    PsiElement element = SwiftTargetElementUtil.findTargetElement(editor);
    if (element == null) return null;

    final SwiftVariable targetVariable = SwiftTargetElementUtil.findTargetVariable(element);
    if (targetVariable != null) return targetVariable;

    // With the caret inside a variable declaration that has no single target variable, no
    // declaration is returned. Aliases and the enclosing function or type are not tried.
    final SwiftVariableDeclaration var = PsiTreeUtil.getContextOfType(element, SwiftVariableDeclaration.class);
    if (var != null) return null;

    final SwiftNamedElement alias =
      PsiTreeUtil.getContextOfType(element, SwiftAssociatedTypeDeclaration.class, SwiftTypeAliasDeclaration.class);
    if (alias != null) return alias;

    final SwiftCallableDeclaration callableDecl = PsiTreeUtil.getContextOfType(element, SwiftCallableDeclaration.class);
    if (callableDecl != null) return callableDecl;

    // Extensions are accepted next to protocols, classes, structs and enums, which matches the
    // extension-base lookup done in invoke.
    final SwiftTypeDeclaration clazz =
      PsiTreeUtil.getContextOfType(element, SwiftProtocolDeclaration.class, SwiftClassDeclaration.class, SwiftStructDeclaration.class,
                                   SwiftEnumDeclaration.class, SwiftExtensionDeclaration.class);
    if (clazz != null) return clazz;

    return null;
  }

  @NotNull
  private static String getDescription(SwiftNamedElement element) {
    // The alias test runs before the type-declaration test, so aliases keep their own label. Other
    // type declarations are labelled as a class, and everything else by its declaration kind.
    if (element instanceof SwiftTypeAliasDeclaration) return SwiftBundle.message("goto.super.typealias");
    if (element instanceof SwiftTypeDeclaration) return SwiftBundle.message("goto.super.class");
    return element.getDeclarationKind().getDescriptiveTextTitleCased();
  }

  /**
   * Runs outside a write action, since the handler only navigates or shows a popup.
   */
  public boolean startInWriteAction() {
    return false;
  }
}
