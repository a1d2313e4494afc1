/*
 * A PSI element that serves as its own PsiReference and resolves through the SwiftReference
 * supplied by the symbols manager. Every resolve entry point goes through doMultiResolve. When a
 * strict resolve finds nothing, it retries in incomplete-code mode and passes each result through
 * eraseGenerics and invalidate. The single-result methods accept only exactly one candidate.
 * Renaming swaps in a fresh identifier node, and isReferenceTo compares symbols where the target
 * yields one, otherwise the resolved PSI elements.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Version;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.SwiftCompilerSettings;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference;
import com.jetbrains.swift.psi.SwiftNameUtil;
import com.jetbrains.swift.psi.SwiftPsiElementFactory;
import com.jetbrains.swift.psi.SwiftReferenceElement;
import com.jetbrains.swift.psi.SwiftSymbolDeclarator;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftReferenceElementBase<T extends SwiftSymbol> extends SwiftPsiElementImpl implements SwiftReferenceElement<T> {
  public SwiftReferenceElementBase(ASTNode node) {
    super(node);
  }

  @Override
  public PsiElement handleElementRename(final String newElementName) throws IncorrectOperationException {
    // The same Swift version drives both escaping and validation, so the name is escaped first and
    // the escaped form is what must pass the validity check.
    Version swiftVersion = SwiftCompilerSettings.getSwiftVersion(this);
    String escapedElementName = SwiftNameUtil.escapeName(newElementName, swiftVersion);
    if (!SwiftNameUtil.isValidName(escapedElementName, swiftVersion)) {
      throw new IncorrectOperationException("Not an identifier: " + newElementName);
    }

    // The replacement identifier is the name identifier of a variable declaration that the factory
    // builds from the escaped name.
    PsiElement nameIdentifier = SwiftPsiElementFactory.getInstance(this).createVariable(escapedElementName).getNameIdentifier();
    if (nameIdentifier == null) {
        throw new IncorrectOperationException("Not an identifier: " + newElementName);
    }

    // If this element has no name element, the tree is left unchanged and the element is still
    // returned.
    PsiElement oldNameIdentifier = getNameElement();
    if (oldNameIdentifier != null) {
        oldNameIdentifier.replace(nameIdentifier);
    }
    return this;
  }

  public PsiElement bindToElement(@NotNull final PsiElement element) throws IncorrectOperationException {
    throw new IncorrectOperationException("not supported yet");
  }

  public PsiElement bindToSymbol(@NotNull OCSymbol symbol) {
    throw new IncorrectOperationException("not supported yet");
  }

  @NotNull
  @Override
  public SwiftReference<? extends T> getSwiftReference() {
    // The reference is fetched from the symbols manager on each call rather than stored in a
    // field.
    return getSymbolsManager().getReference(this);
  }

  @Override
  public PsiReference getReference() {
    return this;
  }

  @Override @Nullable
  public final PsiElement resolve() {
    OCSymbol symbol = resolveToSymbol();
    // Null whenever resolveToSymbol yields nothing, which covers both zero and several candidates.
    return symbol != null ? symbol.locateDefinition() : null;
  }

  @Nullable
  @Override
  public final T resolveToSymbol() {
    List<? extends SwiftSymbolResult<? extends T>> candidates = doMultiResolve(false);
    // Exactly one candidate is required: two matching overloads give null here, just as no match
    // does.
    return candidates.size() == 1 ? candidates.get(0).getSymbol() : null;
  }

  @NotNull
  @Override
  public final SwiftSymbolResult<? extends T> advancedResolve() {
    List<? extends SwiftSymbolResult<? extends T>> results = doMultiResolve(false);
    // Same single-candidate rule as resolveToSymbol, but an ambiguous or failed resolve returns
    // the empty result instead of null.
    return results.size() == 1 ? results.get(0) : SwiftSymbolResult.<T>empty();
  }

  @NotNull
  @Override
  public final SwiftSymbolResult<T>[] multiResolve(boolean incompleteCode) {
    List<? extends SwiftSymbolResult<? extends T>> result = doMultiResolve(incompleteCode);
    return result.toArray(new SwiftSymbolResult[result.size()]);
  }

  @NotNull
  @Override
  public final List<? extends SwiftSymbolResult<? extends T>> doMultiResolve(boolean incompleteCode) {
    SwiftReference<? extends T> reference = getSwiftReference();

    List<? extends SwiftSymbolResult<? extends T>> result = reference.multiResolve(incompleteCode);
    // The fallback runs only for a strict request with no results. A request already in
    // incomplete-code mode returns its list as is, even when it is empty.
    if (!incompleteCode && result.isEmpty()) {
      return reference
                       .multiResolve(true)
                       .stream()
                       .map(SwiftResolveUtil::eraseGenerics)
                       .map(SwiftResolveUtil::invalidate)
                       .collect(Collectors.toList());
    }

    return result;
  }

  @Override
  public PsiElement getElement() {
    return this;
  }

  /**
   * Both a Swift declarator and an Objective-C declarator are reduced to a Swift symbol, the
   * latter through the resolve service. If a symbol is found on both sides, their comparison
   * decides the answer. Only when no symbol is available does it fall back to comparing the
   * resolved PSI element with areElementsEquivalent.
   */
  public boolean isReferenceTo(PsiElement element) {
    final T symbol = resolveToSymbol();
    if (symbol != null) {
      SwiftSymbol swiftSymbol = null;
      if (element instanceof SwiftSymbolDeclarator) {
        swiftSymbol = ((SwiftSymbolDeclarator)element).getSwiftSymbol();
      }
      else {
        if (element instanceof OCSymbolDeclarator) {
          OCSymbol symbol2 = ((OCSymbolDeclarator)element).getSymbol();
          if (symbol2 != null) {
            swiftSymbol = getResolveService().getSwiftSymbol(symbol2);
          }
        }
      }
      if (swiftSymbol != null) {
        return isReferenceTo(symbol, swiftSymbol);
      }
    }

    final PsiElement resolve = resolve();
    return getManager().areElementsEquivalent(resolve, element);
  }

  /**
   * Subclasses can override this to widen the match, for example to treat related symbols as the
   * same target; the default requires equality.
   */
  protected boolean isReferenceTo(@NotNull T resolved, @NotNull SwiftSymbol symbol) {
    return resolved.equals(symbol);
  }

  @NotNull
  public Object[] getVariants() {
    // Offers no completion variants through this reference.
    return ArrayUtil.EMPTY_OBJECT_ARRAY;
  }

  public boolean isSoft() {
    // A hard reference, so the platform may report it as an error when it fails to resolve.
    return false;
  }
}
