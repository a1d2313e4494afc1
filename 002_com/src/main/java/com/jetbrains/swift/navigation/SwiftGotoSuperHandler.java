/*
 * Implements go-to-super for Swift files: starting from the caret, it finds an enclosing
 * declaration and asks SwiftDefinitionsSearch for that declaration's super declarations. Enclosing
 * kinds are tried in a fixed priority order: variable, then associated type or type alias, then
 * callable, then type declaration. Each kind picks its own query and popup title. The located and
 * sorted definitions then decide the outcome: none means nothing happens, one is navigated to
 * directly, and several open a chooser popup.
 */
package com.jetbrains.swift.navigation;

import com.intellij.lang.LanguageCodeInsightActionHandler;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.PopupChooserBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.components.JBList;
import com.intellij.util.Query;
import com.jetbrains.swift.SwiftBundle;
import com.jetbrains.swift.lang.SwiftLineMarkerProvider;
import com.jetbrains.swift.psi.SwiftAssociatedTypeDeclaration;
import com.jetbrains.swift.psi.SwiftCallableDeclaration;
import com.jetbrains.swift.psi.SwiftClassDeclaration;
import com.jetbrains.swift.psi.SwiftEnumDeclaration;
import com.jetbrains.swift.psi.SwiftExtensionDeclaration;
import com.jetbrains.swift.psi.SwiftFile;
import com.jetbrains.swift.psi.SwiftProtocolDeclaration;
import com.jetbrains.swift.psi.SwiftStructDeclaration;
import com.jetbrains.swift.psi.SwiftTypeAliasDeclaration;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.SwiftVariable;
import com.jetbrains.swift.search.SwiftDefinitionsSearch;
import com.jetbrains.swift.search.SwiftSearchUtil;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SwiftGotoSuperHandler implements LanguageCodeInsightActionHandler {
  @Override
  public boolean isValidFor(Editor editor, PsiFile file) {
    return file instanceof SwiftFile;
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    final PsiElement atCaret = file.findElementAt(editor.getCaretModel().getOffset());
    // No element at the caret, as past the end of the file, ends the action silently.
    if (atCaret == null) return;

    final Query<? extends SwiftSymbol> query;
    final String title;
    // Only the type-declaration branch sets this; it is passed on to locateAndSortDefinitions.
    boolean isExtension = false;
    // The variable is checked first, so a caret inside a variable nested in a method or type goes
    // to super properties, not to super methods or types.
    final SwiftVariable variable = PsiTreeUtil.getContextOfType(atCaret, SwiftVariable.class);
    if (variable == null) {
      final PsiElement associatedTypeOrAlias =
        PsiTreeUtil.getContextOfType(atCaret, SwiftAssociatedTypeDeclaration.class, SwiftTypeAliasDeclaration.class);
      if (associatedTypeOrAlias == null) {
        final SwiftCallableDeclaration callable = PsiTreeUtil.getContextOfType(atCaret, SwiftCallableDeclaration.class);
        if (callable == null) {
          final SwiftTypeDeclaration containingClass = PsiTreeUtil.getContextOfType(atCaret, SwiftProtocolDeclaration.class,
                                                                                    SwiftClassDeclaration.class,
                                                                                    SwiftStructDeclaration.class,
                                                                                    SwiftEnumDeclaration.class,
                                                                                    SwiftExtensionDeclaration.class);
          // A caret outside any type declaration leaves nothing to look up.
          if (containingClass == null) return;
          isExtension = containingClass instanceof SwiftExtensionDeclaration;
          query = SwiftDefinitionsSearch.getSuperDeclarations(containingClass);
          title = SwiftBundle.message("goto.super.class.chooser.title");
        }
        else {
          query = SwiftDefinitionsSearch.getSuperMethods(callable);
          title = SwiftBundle.message("goto.super.method.chooser.title");
        }
      }
      else {
        query = SwiftDefinitionsSearch.getSuperAssociatedTypes(associatedTypeOrAlias);
        title = SwiftBundle.message("goto.super.associated.type.title");
      }
    }
    else {
      query = SwiftDefinitionsSearch.getSuperFields(variable);
      title = SwiftBundle.message("goto.super.property.chooser.title");
    }
    final List<PsiElement> collection = SwiftSearchUtil.locateAndSortDefinitions(query, isExtension);

    if (collection.isEmpty()) return;
    // Exactly one result is opened directly, without a popup.
    if (collection.size() == 1) {
      SwiftLineMarkerProvider.navigateTo(collection.get(0));
    }
    else {
      final JBList list = new JBList(collection);
      // A fixed cell height lets Swing size rows without asking the renderer about each element.
      list.setFixedCellHeight(20);
      final PopupChooserBuilder builder = JBPopupFactory.getInstance().createListPopupBuilder(list);
      SwiftLineMarkerProvider.configurePopupAndRenderer(builder, list);
      // The list holds only elements from collection, so the selection is cast back to PsiElement;
      // a null selection does nothing.
      builder.setItemChoosenCallback(() -> {
        final Object selectedValue = list.getSelectedValue();
        if (selectedValue != null) {
          final PsiElement element = (PsiElement)selectedValue;
          SwiftLineMarkerProvider.navigateTo(element);
        }
      }).setTitle(title).createPopup().showInBestPositionFor(editor);
    }
  }

  @Override
  public boolean startInWriteAction() {
    // The handler only reads PSI and shows UI, so it does not start in a write action.
    return false;
  }
}
