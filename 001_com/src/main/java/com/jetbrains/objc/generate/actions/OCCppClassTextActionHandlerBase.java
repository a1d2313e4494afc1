/*
 * Runs the shared flow of C++ generate actions that insert members into a class, a namespace or a
 * file-level container. invoke collects candidate destinations around the caret through
 * getParents. When several remain, it shows a popup to choose one. It then builds and checks the
 * action context and hands it to the inherited invoke. getElementsToModify, getInsertContext and
 * getInsertPosition decide which element and offset receive the generated text, and the static
 * helpers read access sections inside a class body.
 */
package com.jetbrains.objc.generate.actions;

import com.intellij.ide.util.NavigationItemListCellRenderer;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.ui.components.JBList;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.generate.handlers.OCClassTextActionHandlerBase;
import com.jetbrains.cidr.lang.parser.OCTokenTypes;
import com.jetbrains.cidr.lang.psi.OCBlockStatement;
import com.jetbrains.cidr.lang.psi.OCCppNamespace;
import com.jetbrains.cidr.lang.psi.OCFile;
import com.jetbrains.cidr.lang.psi.OCStruct;
import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator;
import com.jetbrains.cidr.lang.refactoring.util.OCChangeUtil;
import com.jetbrains.cidr.lang.symbols.symtable.OCMembersContainer;
import com.jetbrains.cidr.lang.symbols.cpp.OCNamespaceSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.OCSymbolKind;
import com.jetbrains.cidr.lang.symbols.cpp.OCSymbolWithQualifiedName;
import com.jetbrains.cidr.lang.symbols.OCVisibility;
import com.jetbrains.cidr.lang.types.OCCppReferenceType;
import com.jetbrains.cidr.lang.types.OCStructType;
import com.jetbrains.cidr.lang.types.OCType;
import com.jetbrains.cidr.lang.util.OCCodeInsightUtil;
import com.jetbrains.cidr.lang.util.OCCommonProcessors;
import com.jetbrains.cidr.lang.util.OCElementUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class OCCppClassTextActionHandlerBase<P extends OCMembersContainer, M extends OCSymbolWithQualifiedName<?>, C extends OCCppActionContext<P, M>>
  extends OCClassTextActionHandlerBase<P, M, C> {
  @Override
  protected Class<? extends OCSymbolDeclarator> getParentClass() {
    return OCStruct.class;
  }

  @Override
  public boolean isValidFor(final Editor editor, final PsiFile file) {
    return OCCodeInsightUtil.isValid(file);
  }

  /**
   * Returns the elements to modify and the index of the one to insert into, where -1 means none is
   * preferred. A header is swapped for its associated file when one exists and keeps -1, while a
   * source file gets 0. Index 1 overrides either when the caret is inside the parent's definition.
   * Example: with the caret inside a class in a source file, the result is [file, class
   * definition] with index 1.
   */
  @Override
  protected Pair<List<PsiElement>, Integer> getElementsToModify(C context) {
    final List<PsiElement> allElements = new ArrayList<PsiElement>();
    final PsiElement containingFile = context.getContext().getContainingFile();
    int elementToUse = -1;
    OCFile file = (OCFile)containingFile;
    if (file.isHeader()) {
      final OCFile associatedFile = file.getAssociatedFile();
      if (associatedFile != null) file = associatedFile;
    } else {
      elementToUse = 0;
    }
    allElements.add(file);

    final P parent = context.getParent();
    if (parent instanceof OCSymbol) {
      final PsiElement definitionElement = parent.locateDefinition(context.getContext().getProject());
      if (definitionElement != null) {
        allElements.add(definitionElement);
        if (PsiTreeUtil.isAncestor(definitionElement, context.getContext(), false)) {
          elementToUse = 1;
        }
      }
    }

    return new Pair<List<PsiElement>, Integer>(allElements, elementToUse);
  }

  /**
   * Subclasses return true to rerun invoke after a successful generation when there were several
   * destinations.
   */
  protected boolean continueWithAllParents() {
    return false;
  }

  @Override
  public void invoke(@NotNull final Project project, @Nullable final Editor editor, @NotNull final PsiFile file) {
    // Commits pending edits so the PSI matches the editor text before the element at the caret is
    // read.
    PsiDocumentManager.getInstance(project).commitAllDocuments();

    final PsiElement caretElement;
    int parentsNum = 0;
    C context = null;
    if (editor != null) {
      PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
      // With no element at the caret offset, for example at the very end of the file, the whole
      // file serves as the caret element.
      caretElement = element != null ? element : file;
      final List<P> parents = getParents(caretElement);
      parentsNum = parents.size();
      // In unit test mode the popup is skipped and the last destination is used directly.
      if (parentsNum > 1 && !ApplicationManager.getApplication().isUnitTestMode()) {
        final JBList list = new JBList(parents);
        list.setCellRenderer(new NavigationItemListCellRenderer());

        JBPopupFactory.getInstance().createListPopupBuilder(list).setTitle("Choose Destination").setMovable(false).setResizable(false)
          .setRequestFocus(true).setItemChoosenCallback(new Runnable() {
          @Override
          public void run() {
            // The popup callback runs after the user picks a destination, so the context is built
            // from the selection then, and this call returns without generating anything.
            final C c = evaluateActionContext((P) list.getSelectedValue(), caretElement);
            if (checkContext(project, editor, c)) {
              invoke(project, editor, file, c);
            }
          }
        }).setFilteringEnabled(new Function<Object, String>() {
          @Override
          public String fun(Object item) {
            return ((P)item).getPresentableName();
          }
        }).createPopup().showInBestPositionFor(editor);

        return;
      }
      else if (parentsNum == 0){
        CommonRefactoringUtil.showErrorHint(project, editor, getNoParentsMessage(), getActionTitle(), null);
        return;
      }
      // The last destination is taken. On the namespace path of getParents, this is the namespace
      // itself or the header's container, since those are added after the classes.
      final int i = parents.size() - 1;
      context = evaluateActionContext(parents.get(i), caretElement);
    }
    // Without an editor the context stays null, and checkContext decides the outcome.
    if (checkContext(project, editor, context)) {
      invoke(project, editor, file, context);
      // This is reached with several destinations only in unit test mode, because outside it the
      // popup path has already returned.
      if (parentsNum > 1 && continueWithAllParents()) {
        invoke(project, editor, file);
      }
    }
  }

  /**
   * Inside a class, the only destination is that class, provided it is not a forward declaration.
   * Elsewhere it collects every non-predefinition STRUCT-kind symbol from the file and, for a
   * source file, from its associated header. With the caret in a namespace, the list narrows to
   * classes directly in that namespace plus the namespace; otherwise the header's container is
   * appended. Destinations whose context is null or has no member candidates are then dropped,
   * unless empty selection is allowed.
   */
  protected List<P> getParents(final PsiElement caretElement) {
    final OCFile file = (OCFile)caretElement.getContainingFile();
    final OCStruct topParent = PsiTreeUtil.getContextOfType(caretElement, OCStruct.class);
    final List<P> parents = new ArrayList<P>();

    if (topParent != null) {
      final OCStructSymbol symbol = topParent.getSymbol();
      // Returning here skips the candidate filter at the end of the method.
      if (symbol != null && !symbol.isPredefinition()) consumeParent(parents, symbol);
      return parents;
    } else {
      final CommonProcessors.CollectProcessor<OCStructSymbol> collector = new CommonProcessors.CollectProcessor<OCStructSymbol>() {
        @Override
        protected boolean accept(OCStructSymbol symbol) {
          return symbol.getKind() == OCSymbolKind.STRUCT && !symbol.isPredefinition();
        }
      };
      final OCCommonProcessors.TypeFilteredProcessor<OCSymbol, OCStructSymbol> typeFiltered = new OCCommonProcessors.TypeFilteredProcessor<OCSymbol, OCStructSymbol>(collector, OCStructSymbol.class);
      file.processSymbolsRecursively(typeFiltered);
      OCFile headerFile;
      if (file.isHeader()) {
        headerFile = file;
      } else {
        headerFile = file.getAssociatedFile();
      }
      // The header is scanned only when it differs from the file, so its classes are not collected
      // twice.
      if (!file.isHeader() && headerFile != null) headerFile.processSymbolsRecursively(typeFiltered);
      final OCCppNamespace namespace = PsiTreeUtil.getParentOfType(caretElement, OCCppNamespace.class);
      Collection<OCStructSymbol> toComsume = collector.getResults();
      for (OCStructSymbol structSymbol : toComsume) {
        consumeParent(parents, structSymbol);
      }
      if (headerFile != null) {
        if (namespace != null) {
          // In a header the namespace's own symbol is used; in a source file it is looked up by
          // name in the header, and if it is missing there are no destinations.
          OCNamespaceSymbol namespaceSymbol = file.isHeader() ? (OCNamespaceSymbol)namespace.getSymbol() : headerFile.findSymbol(namespace.getName(), OCNamespaceSymbol.class);
          if (namespaceSymbol == null) {
            return Collections.emptyList();
          }
          // Drops the classes added above and keeps only those whose parent is exactly this
          // namespace symbol.
          parents.clear();
          toComsume = collector.getResults();
          for (OCStructSymbol structSymbol : toComsume) {
            if (structSymbol.getParent() == namespaceSymbol) consumeParent(parents, structSymbol);
          }
          consumeParent(parents, namespaceSymbol);
        }
        else {
          // With no enclosing namespace, the header's file-level container becomes an extra
          // destination after the classes.
          consumeParent(parents, headerFile.getMembersContainer(false));
        }
      }
    }
    return ContainerUtil.filter(parents, new Condition<P>() {
      @Override
      public boolean value(final P parent) {
        final C ctx = evaluateActionContext(parent, caretElement);
        return ctx != null && (!ctx.getMemberCandidates().isEmpty() || allowEmptySelection(ctx));
      }
    });
  }

  protected String getNoParentsMessage() {
    return "No classes to " + getActionTitle().toLowerCase();
  }

  /**
   * Called once for each candidate container, in order. Subclasses decide whether and how it
   * becomes a destination in the list.
   */
  protected abstract void consumeParent(List<P> namespaces, OCMembersContainer parent);

  @Override
  protected int getInsertPosition(final PsiElement parent,
                                         final int offset,
                                         final PsiElement anchorAfter, final List<M> candidates, C context) {
    // The insertion context counts unless it is whitespace or a comment that is also the parent's
    // last child. In that case, or when there is no context, text goes at the parent's end offset.
    final PsiElement insertCtx = getInsertContext(parent, anchorAfter, context);
    if (insertCtx != null &&
        (!OCTokenTypes.WHITE_SPACE_OR_COMMENT_BIT_SET.contains(OCElementUtil.getElementType(insertCtx)) || insertCtx != parent.getLastChild())) {
      final int offsetAfterHeader = insertCtx.getTextRange().getStartOffset();
      // An anchor inside the class header moves to where the class functions start.
      if (parent instanceof OCStruct && ((OCStruct)parent).getHeaderRange().containsOffset(offsetAfterHeader)) return ((OCStruct)parent).getFunctionsStartOffset();
      return offsetAfterHeader;
    }
    return parent.getTextRange().getEndOffset();
  }

  @Override
  protected boolean shouldSelectResult(OCBlockStatement s) {
    return true;
  }

  @Nullable
  protected PsiElement getInsertContext(final PsiElement parent, final PsiElement anchorAfter, C context) {
    // Finds the class or namespace that contains the anchor, counting the anchor itself.
    PsiElement anchorAfterStatement = PsiTreeUtil.getNonStrictParentOfType(anchorAfter, OCStruct.class, OCCppNamespace.class);
    // When the destination is a file and the anchor lies in a class, the element after the anchor
    // is returned, so text lands after the class rather than at its start.
    final boolean anchorFirstStatement = parent instanceof PsiFile && anchorAfterStatement instanceof OCStruct;
    PsiElement insertParentRoot =
      anchorAfterStatement instanceof OCCppNamespace ? anchorAfterStatement : parent;

    if (parent instanceof OCFile) {
      if (anchorAfter == null) {
        // With no anchor and a namespace destination, the root becomes the place in the file found
        // for that namespace.
        if (context.getParent() instanceof OCNamespaceSymbol) {
          insertParentRoot = OCChangeUtil.findInsertionParentInFile((OCFile)parent, (OCSymbol)context.getParent());
        }
      }
    }
    final PsiElement realAnchorForInsertion = OCChangeUtil.getRealAnchorForInsertion(insertParentRoot, anchorAfter);
    PsiElement anchor = realAnchorForInsertion != null ? realAnchorForInsertion : anchorAfter;
    return anchorFirstStatement ? (anchor != null ? anchor.getNextSibling() : null) : anchor;

  }
  /**
   * Resolves the type against the context's file and turns a struct type into a const reference.
   * For example, a field of type Foo yields a parameter type of const Foo&.
   */
  protected static OCType getParamReturnType(OCType type, final PsiElement context) {
    type = type.resolve((OCFile)context.getContainingFile());
    if (type instanceof OCStructType) type = OCCppReferenceType.to(type.cloneWithConstModifier());
    return type;
  }

  /**
   * Returns null outside a class. Otherwise it climbs from the element at the offset to the
   * class's direct child. It then scans the previous siblings for the nearest access specifier and
   * falls back to the class's default visibility.
   */
  protected static OCVisibility getVisibilityAtOffset(final PsiElement parent, final int offset) {
    if (!(parent instanceof OCStruct)) return null;
    PsiElement e = parent.getContainingFile().findElementAt(offset);
    while (e != null && e.getParent() != parent) e = e.getParent();
    if (e != null) e = e.getPrevSibling();
    while (e != null) {
      OCVisibility visibility = OCVisibility.getVisibilityFromElement(e);
      if (visibility != null) return visibility;
      e = e.getPrevSibling();
    }
    return ((OCStruct)parent).getDefaultVisibility();
  }

  /**
   * Skips whitespace and comments from the offset to the first real leaf. The result is false only
   * when that leaf is an access-specifier keyword or the closing brace of a class, and true when
   * nothing follows or outside a class it is false.
   */
  protected static boolean needRestoreVisibility(final PsiElement parent, final int offset) {
    if (!(parent instanceof OCStruct)) return false;
    PsiElement e = parent.getContainingFile().findElementAt(offset);
    e = e != null ? PsiTreeUtil.firstChild(e) : null;
    IElementType type = OCElementUtil.getElementType(e);
    while (e != null && OCTokenTypes.WHITE_SPACE_OR_COMMENT_BIT_SET.contains(type)) {
      e = PsiTreeUtil.nextLeaf(e);
      type = OCElementUtil.getElementType(e);
    }
    return e == null || (!OCElementUtil.isCPPVisibilityKeyword(e.getNode()) && !(type == OCTokenTypes.RBRACE && e.getParent() instanceof OCStruct));
  }
}
