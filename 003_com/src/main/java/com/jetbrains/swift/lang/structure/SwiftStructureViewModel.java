/*
 * Builds the Swift structure view for one file, rooted at a file element, with mark, visibility,
 * kind and alphabetical sorters and an inheritors node provider. findAcceptableElement maps the
 * PSI element at the caret to the declaration node to select. It first tries a variable inside a
 * variable declaration, then a case inside an enum case clause, then the nearest enclosing
 * declaration of the listed kinds. The helpers split this lookup: findInContainer finds the
 * container, and findParentElement picks the item inside it. isAlwaysLeaf asks each Swift element
 * whether it can have children.
 */
package com.jetbrains.swift.lang.structure;

import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.StructureViewModelBase;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.util.treeView.smartTree.NodeProvider;
import com.intellij.ide.util.treeView.smartTree.Sorter;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Function;
import com.intellij.util.PairFunction;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.hierarchy.structureVIew.OCMarkSorter;
import com.jetbrains.swift.psi.SwiftAssociatedTypeDeclaration;
import com.jetbrains.swift.psi.SwiftCallableDeclaration;
import com.jetbrains.swift.psi.SwiftCodeBlock;
import com.jetbrains.swift.psi.SwiftEnumCase;
import com.jetbrains.swift.psi.SwiftEnumCaseClause;
import com.jetbrains.swift.psi.SwiftFile;
import com.jetbrains.swift.psi.SwiftIdentifierPattern;
import com.jetbrains.swift.psi.SwiftModifierBlock;
import com.jetbrains.swift.psi.SwiftOperatorDeclaration;
import com.jetbrains.swift.psi.SwiftPatternInitializer;
import com.jetbrains.swift.psi.SwiftRecursiveVisitorWithEarlyExit;
import com.jetbrains.swift.psi.SwiftTypeAliasDeclaration;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.SwiftVariableDeclaration;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SwiftStructureViewModel extends StructureViewModelBase implements StructureViewModel.ElementInfoProvider {

  /**
   * One shared, immutable provider collection is returned by every model instance.
   */
  private static final Collection<NodeProvider<?>> NODE_PROVIDERS = Collections.singleton(new SwiftInheritorsNodeProvider());

  public SwiftStructureViewModel(@NotNull SwiftFile file, @Nullable Editor editor) {
    super(file, editor, new SwiftStructureViewFileElement(file));
    // The sorters are passed in this order, with marks first and plain alphabetical order last.
    withSorters(OCMarkSorter.INSTANCE, SwiftVisibilitySorter.INSTANCE, SwiftKindSorter.INSTANCE, Sorter.ALPHA_SORTER);
  }

  protected @Nullable Object findAcceptableElement(PsiElement element) {
    final PsiElement variable = findVariableElement(element);
    if (variable != null) return variable;

    final PsiElement enumCase = findEnumCaseElement(element);
    if (enumCase != null) return enumCase;

    // Fallback when the caret is in neither a variable declaration nor an enum case clause.
    return PsiTreeUtil.getParentOfType(element, SwiftAssociatedTypeDeclaration.class, SwiftTypeAliasDeclaration.class,
                                       SwiftOperatorDeclaration.class, SwiftCallableDeclaration.class, SwiftTypeDeclaration.class);
  }

  private static @Nullable PsiElement findVariableElement(@Nullable PsiElement element) {
    // For `var a = 1, b = 2` with the caret on `2`, the enclosing initializer is `b = 2`. The
    // visitor stops at the first identifier pattern in it, so `b` is chosen.
    return findInContainer(element, SwiftVariableDeclaration.class, (el, variableDeclaration) -> {
      final List<SwiftIdentifierPattern> variables = variableDeclaration.getVariables();
      final PsiElement parent = findParentElement(el, variableDeclaration.getPatternInitializerList(), parentEl -> {
        if (parentEl instanceof SwiftPatternInitializer) {
          return new SwiftRecursiveVisitorWithEarlyExit<PsiElement>() {
            @Override
            public void visitIdentifierPattern(@NotNull SwiftIdentifierPattern o) {
              exit(o);
            }
          }.doRun(((SwiftPatternInitializer)parentEl).getPattern());
        }
        return null;
      }, variables);
      // No enclosing initializer was found, and the caret does not come before the first variable.
      if (parent != null) return parent;
      // A single-variable declaration nested in a code or modifier block still maps to its only
      // variable. With no such block, null lets the caller fall through to the enum and
      // declaration lookups.
      if (variables.size() == 1 && PsiTreeUtil.getParentOfType(el, SwiftCodeBlock.class, SwiftModifierBlock.class) != null) {
        return variables.get(0);
      }
      return parent;
    });
  }

  private static @Nullable PsiElement findEnumCaseElement(@Nullable PsiElement element) {
    // Within `case a, b`, the caret inside `b` yields `b`, and the caret on the `case` keyword
    // yields `a`.
    return findInContainer(element, SwiftEnumCaseClause.class, (el, enumCaseClause) -> {
      final List<SwiftEnumCase> parents = enumCaseClause.getEnumCaseList();
      return findParentElement(el, parents, p -> p, parents);
    });
  }

  private static @Nullable <T extends PsiElement> PsiElement findInContainer(@Nullable PsiElement element,
                                                                             @NotNull Class<T> containerClass,
                                                                             @NotNull PairFunction<PsiElement, T, PsiElement> finder) {
    // Non-strict, so the element itself may be the container.
    final T container = PsiTreeUtil.getParentOfType(element, containerClass, false);
    return container == null ? null : finder.fun(element, container);
  }

  /**
   * Returns parentToResult applied to the nearest ancestor of element that appears in parents.
   * Failing that, it returns the first of items if element starts before it, as on a leading
   * keyword. Otherwise it returns null.
   */
  private static @Nullable PsiElement findParentElement(@NotNull PsiElement element,
                                                        @NotNull List<? extends PsiElement> parents,
                                                        @NotNull Function<PsiElement, PsiElement> parentToResult,
                                                        @NotNull List<? extends PsiElement> items) {
    // Uses list containment, so each ancestor costs a linear scan of parents.
    final PsiElement parent = PsiTreeUtil.findFirstParent(element, parents::contains);
    if (parent != null) return parentToResult.fun(parent);
    final PsiElement first = ContainerUtil.getFirstItem(items);
    // An empty items list gives a null first item, so the result is null.
    return first != null && element.getTextOffset() < first.getTextOffset() ? first : null;
  }

  @Override
  public @NotNull Collection<NodeProvider<?>> getNodeProviders() {
    return NODE_PROVIDERS;
  }

  @Override
  public boolean isAlwaysShowsPlus(StructureViewTreeElement element) {
    // Expansion plus signs come only from actual children.
    return false;
  }

  @Override
  public boolean isAlwaysLeaf(StructureViewTreeElement element) {
    // Elements of other types are never forced to be leaves.
    return element instanceof SwiftStructureViewElement && !((SwiftStructureViewElement)element).canHaveChildren();
  }
}
