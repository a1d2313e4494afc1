/*
 * Shared behaviour for Swift PSI elements that serve as their own PsiReference, generic over the
 * symbol type they resolve to. A rename escapes the new name and replaces only the name token,
 * keeping the old token's kind. Names that are decimal literals are renamed only when they resolve
 * to an unnamed tuple item. Reference checks compare resolved Swift symbols first, translating
 * declarators from the OCSymbol model through the resolve service, and otherwise compare resolved
 * PSI elements. Binding to an element or symbol always throws.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.psi.EscapeKind;
import com.jetbrains.swift.psi.SwiftNameUtil;
import com.jetbrains.swift.psi.SwiftPsiElementFactory;
import com.jetbrains.swift.psi.SwiftReferenceElement;
import com.jetbrains.swift.psi.SwiftSymbolDeclarator;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.impl.parameter.SwiftTupleTypeItemSymbolBase;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftReferenceElementBase<T extends SwiftSymbol> extends SwiftPsiElementImpl implements SwiftReferenceElement<T> {

  public SwiftReferenceElementBase(ASTNode node) {super(node);}

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    // A refused rename returns this unchanged rather than throwing, so the reference is left as
    // written.
    if (!canBeRenamed())
      return this;
    final PsiElement nameElement = getNameElement();
    if (nameElement == null)
      return this;

    // Escaping follows getEscapeKind, and subclasses can override either hook to change how the
    // new text is written.
    final String refName = referenceNameForElementName(newElementName);
    // The replacement keeps the old token kind: a comment identifier gets a new comment
    // identifier, and anything else gets a name identifier built in this element's context.
    final boolean isCommentIdentifier = nameElement.getNode().getElementType() == SwiftParserTypes.COMMENT_IDENTIFIER;
    final SwiftPsiElementFactory factory = SwiftPsiElementFactory.getInstance(this);
    final PsiElement newIdentifier = isCommentIdentifier
                                     ? factory.createCommentIdentifier(refName)
                                     : factory.createNameIdentifier(refName, this);

    // This element stays in the tree and only its name child is swapped, which is why it returns
    // this.
    SwiftPsiUtil.doWithDisabledFormatting(getProject(), () -> nameElement.replace(newIdentifier));
    return this;
  }

  @NotNull
  protected String referenceNameForElementName(@NotNull String dottedName) {
    return SwiftNameUtil.escapeName(dottedName, getEscapeKind());
  }

  @NotNull
  @Override
  public EscapeKind getEscapeKind() {
    return EscapeKind.nonQualifiedRef;
  }

  private boolean canBeRenamed() {
    final PsiElement nameElement = getNameElement();
    // A missing name element or any non-numeric name may be renamed. The symbol is resolved only
    // for decimal-literal names.
    if (nameElement == null || nameElement.getNode().getElementType() != SwiftParserTypes.DECIMAL_LITERAL) {
      return true;
    }
    final T symbol = this.resolveToSymbol();
    // A numeric name is renamable only when it resolves to a tuple item without its own label.
    // Named items, other symbols or a null resolve block the rename.
    return symbol instanceof SwiftTupleTypeItemSymbolBase && !((SwiftTupleTypeItemSymbolBase)symbol).isNamed();
  }

  @Override
  public PsiElement bindToElement(@NotNull final PsiElement element) throws IncorrectOperationException {
    throw new IncorrectOperationException("not supported yet");
  }

  public PsiElement bindToSymbol(@NotNull final OCSymbol symbol) {
    throw new IncorrectOperationException("not supported yet");
  }

  @Override
  public PsiReference getReference() {
    return this;
  }

  @NotNull
  @Override
  public PsiElement getElement() {
    return this;
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    // Symbol comparison decides the answer only when both the resolved symbol and the element's
    // symbol exist. Otherwise control falls through to the PSI comparison below.
    final T resolvedSymbol = resolveToSymbol();
    if (resolvedSymbol != null) {
      if (element instanceof SwiftSymbolDeclarator) {
        final SwiftSymbol symbol = ((SwiftSymbolDeclarator)element).getSwiftSymbol();
        if (symbol != null)
          return isReferenceTo(resolvedSymbol, symbol);
      } else if (element instanceof OCSymbolDeclarator) {
        OCSymbol symbol = ((OCSymbolDeclarator)element).getSymbol();
        if (symbol != null) {
          // An OCSymbol that has no Swift counterpart also falls through to the PSI comparison.
          final SwiftSymbol swiftSymbol = getResolveService().getSwiftSymbol(symbol);
          if (swiftSymbol != null) {
            return isReferenceTo(resolvedSymbol, swiftSymbol);
          }
        }
      }
    }
    final PsiElement resolved = resolve();
    return getManager().areElementsEquivalent(resolved, element);
  }

  protected boolean isReferenceTo(@NotNull T resolved, @NotNull final SwiftSymbol symbol) {
    // The default test is symbol equality, and subclasses can widen what counts as the same
    // target.
    return resolved.equals(symbol);
  }

  public boolean isSoft() {
    return false;
  }

  @Override
  @Nullable
  public String getName() {
    final String rawName = getRawName();
    // The raw text is unescaped, so callers get the plain name rather than the escaped form
    // produced for the source.
    return rawName == null ? null : SwiftNameUtil.unescapeName(rawName);
  }
}
