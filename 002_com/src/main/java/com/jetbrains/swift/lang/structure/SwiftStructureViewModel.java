/*
 * Structure-view model for a Swift file, rooted at an element that wraps the file, with one node
 * provider for inheritors. findAcceptableElement maps the PSI element under the caret to the node
 * to select. It tries a variable inside a variable declaration first, then an enum case inside a
 * case clause, and otherwise takes the nearest enclosing associated type, typealias, operator,
 * callable or type declaration. The variable and enum-case lookups share findInContainer, which
 * locates the enclosing declaration, and findParentElement, which picks the entry whose subtree
 * holds the element or, failing that, the first entry when the element lies before it. A Swift
 * element is reported as a leaf when it cannot have children.
 */
package com.jetbrains.swift.lang.structure;

import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.StructureViewModelBase;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.util.treeView.smartTree.NodeProvider;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Function;
import com.intellij.util.PairFunction;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.psi.SwiftAssociatedTypeDeclaration;
import com.jetbrains.swift.psi.SwiftCallableDeclaration;
import com.jetbrains.swift.psi.SwiftCodeBlock;
import com.jetbrains.swift.psi.SwiftEnumCase;
import com.jetbrains.swift.psi.SwiftEnumCaseClause;
import com.jetbrains.swift.psi.SwiftIdentifierPattern;
import com.jetbrains.swift.psi.SwiftModifierBlock;
import com.jetbrains.swift.psi.SwiftOperatorDeclaration;
import com.jetbrains.swift.psi.SwiftPatternInitializer;
import com.jetbrains.swift.psi.SwiftRecursiveVisitor;
import com.jetbrains.swift.psi.SwiftTypeAliasDeclaration;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.SwiftVariableDeclaration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftStructureViewModel extends StructureViewModelBase implements StructureViewModel.ElementInfoProvider {
  /**
   * One provider instance is shared by every model.
   */
  private static final Collection<NodeProvider> NODE_PROVIDERS = Collections.singleton(new SwiftInheritorsNodeProvider());

  public SwiftStructureViewModel(@NotNull PsiFile psiFile, @Nullable Editor editor) {
    // The root element wraps the whole file and has no parent mark element.
    super(psiFile, editor, new SwiftStructureViewElement(psiFile, null));
  }

  @Nullable
  @Override
  protected Object findAcceptableElement(PsiElement element) {
    // Variable and enum-case lookups run first because their declaration classes are absent from
    // the general list below, which would otherwise select the surrounding type or callable.
    PsiElement result = findVariableElement(element);

    if (result != null) {
      return result;
    }

    result = findEnumCaseElement(element);

    if (result != null) {
      return result;
    }

    return PsiTreeUtil.getParentOfType(element,
                                       SwiftAssociatedTypeDeclaration.class,
                                       SwiftTypeAliasDeclaration.class,
                                       SwiftOperatorDeclaration.class,
                                       SwiftCallableDeclaration.class,
                                       SwiftTypeDeclaration.class);
  }

  @Nullable
  private static PsiElement findVariableElement(@Nullable PsiElement element) {
    // The lambda runs only when the element lies inside a variable declaration, including the
    // declaration itself.
    return findInContainer(element, SwiftVariableDeclaration.class, (childElement, variableDeclaration) -> {
      final List<SwiftIdentifierPattern> variables = variableDeclaration.getVariables();

      // The pattern initializers act as parents: if the element is inside one, the first
      // identifier in that initializer's pattern is selected, so a position anywhere in "let (a,
      // b) = t" selects a.
      final PsiElement result = findParentElement(childElement,
                                                  variableDeclaration.getPatternInitializerList(),
                                                  patternInitializer -> {
                                                    if (patternInitializer instanceof SwiftPatternInitializer) {
                                                      // first identifier found in the initializer's pattern
                                                      final ArrayList<SwiftIdentifierPattern> identifiers = new ArrayList<>();
                                                      ((SwiftPatternInitializer)patternInitializer).getPattern().accept(new SwiftRecursiveVisitor() {
                                                        @Override
                                                        public void visitIdentifierPattern(@NotNull SwiftIdentifierPattern o) {
                                                          identifiers.add(o);
                                                        }
                                                      });
                                                      // The first identifier in visit order, or null when
                                                      // the pattern binds none.
                                                      return ContainerUtil.getFirstItem(identifiers);
                                                    }
                                                    return null;
                                                  },
                                                  variables);

      // Fallback when no initializer holds the element and it is not before the first variable: a
      // declaration with exactly one variable, sitting in a code block or modifier block, selects
      // that variable.
      if (result == null && variables.size() == 1 &&
          PsiTreeUtil.getParentOfType(childElement, SwiftCodeBlock.class, SwiftModifierBlock.class) != null) {
        return variables.get(0);
      }

      return result;
    });
  }

  @Nullable
  private static PsiElement findEnumCaseElement(@Nullable PsiElement element) {
    return findInContainer(element, SwiftEnumCaseClause.class, (childElement, enumCaseClause) -> {
      final List<SwiftEnumCase> parents = enumCaseClause.getEnumCaseList();

      // The enum cases serve both as parents and as results, so the case that contains the element
      // is selected as is, and a position before the first case, such as the "case" keyword,
      // selects the first case.
      return findParentElement(childElement, parents, parent -> parent, parents);
    });
  }

  @Nullable
  private static <T extends PsiElement> PsiElement findInContainer(@Nullable PsiElement element,
                                                                   @NotNull Class<T> containerClass,
                                                                   @NotNull PairFunction<PsiElement, T, PsiElement> finder) {
    // Non-strict lookup: the element itself counts as the container when it has the container
    // class.
    final T container = PsiTreeUtil.getParentOfType(element, containerClass, false);

    return container == null ? null : finder.fun(element, container);
  }

  @Nullable
  private static PsiElement findParentElement(@NotNull PsiElement element,
                                              @NotNull List<? extends PsiElement> parents,
                                              @NotNull Function<PsiElement, PsiElement> parentToResult,
                                              @NotNull List<? extends PsiElement> items) {
    // Walks up from the element itself until it reaches one of the listed parents.
    final PsiElement parent = PsiTreeUtil.findFirstParent(element, candidate -> parents.contains(candidate));

    if (parent != null) {
      return parentToResult.fun(parent);
    }

    final PsiElement variable = ContainerUtil.getFirstItem(items);

    // Compares start offsets, so an element that begins before the first item, such as a "let"
    // keyword, maps to that first item.
    if (variable != null && element.getTextOffset() < variable.getTextOffset()) {
      return variable;
    }

    return null;
  }

  @NotNull
  public Collection<NodeProvider> getNodeProviders() {
    return NODE_PROVIDERS;
  }

  @Override
  public boolean isAlwaysShowsPlus(StructureViewTreeElement element) {
    return false;
  }

  @Override
  public boolean isAlwaysLeaf(StructureViewTreeElement element) {
    // Elements that are not SwiftStructureViewElement instances are never reported as leaves.
    return element instanceof SwiftStructureViewElement && !((SwiftStructureViewElement)element).canHaveChildren();
  }
}
