/*
 * Provides a reference that stands for one selector part of an Objective-C message send or
 * selector expression and resolves to a fixed element. transformReference swaps an existing
 * reference for such a part reference when the index picks a valid part. A rename then edits only
 * that identifier: renaming to an underscore deletes it, and any other name replaces it.
 */
package com.jetbrains.swift.refactoring.rename;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.psi.OCMessageArgument;
import com.jetbrains.cidr.lang.psi.OCSelectorExpression;
import com.jetbrains.cidr.lang.psi.OCSendMessageExpression;
import com.jetbrains.cidr.lang.refactoring.util.OCChangeUtil;
import com.jetbrains.cidr.lang.util.OCElementUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCSwiftFakeSelectorIdentifierReference implements PsiReference {
  @NotNull
  private final PsiElement mySelectorIdentifier;
  @NotNull
  private final PsiElement myResolved;

  public OCSwiftFakeSelectorIdentifierReference(@NotNull PsiElement selectorIdentifier,
                                                @NotNull PsiElement resolved) {
    mySelectorIdentifier = selectorIdentifier;
    myResolved = resolved;
  }

  @NotNull
  public static PsiReference transformReference(@NotNull PsiReference reference,
                                                int ocSelParameterIndex,
                                                @NotNull PsiElement element) {
    final PsiElement refElement = reference.getElement();
    // Elements of any other type keep this empty list, so the index check below returns the
    // original reference for them.
    List<PsiElement> selectorParts = ContainerUtil.emptyList();
    if (refElement instanceof OCSendMessageExpression) {
      // Each message argument contributes its selector identifier in order, and the cast assumes
      // every argument is an OCMessageArgument.
      selectorParts = ContainerUtil.map(((OCSendMessageExpression)refElement).getArguments(), 
                                        arg -> ((OCMessageArgument)arg).getArgumentSelector().getSelectorIdentifier());
    }
    else if (refElement instanceof OCSelectorExpression) {
      selectorParts = ((OCSelectorExpression)refElement).getSelectorParts();
    }
    // For a send with two arguments, index 1 picks the second argument's identifier, while index 2
    // or -1 returns the reference unchanged; a null part also keeps the original.
    if (ocSelParameterIndex < 0 || ocSelParameterIndex >= selectorParts.size()) return reference;
    final PsiElement selectorIdentifier = selectorParts.get(ocSelParameterIndex);
    return selectorIdentifier != null ? new OCSwiftFakeSelectorIdentifierReference(selectorIdentifier, element) : reference;
  }

  @NotNull
  @Override
  public PsiElement getElement() {
    return mySelectorIdentifier;
  }

  @NotNull
  @Override
  public TextRange getRangeInElement() {
    // The range spans the whole identifier from offset 0, so a rename replaces all of its text.
    return TextRange.from(0, mySelectorIdentifier.getTextLength());
  }

  @Nullable
  @Override
  public PsiElement resolve() {
    // Returns the element given at construction, with no lookup.
    return myResolved;
  }

  @NotNull
  @Override
  public String getCanonicalText() {
    return "FakeSelectorIdentifierReference";
  }

  @Override
  public PsiElement handleElementRename(@NotNull final String newElementName) throws IncorrectOperationException {
    // Renaming to "_" removes the selector part instead of replacing it
    if ("_".equals(newElementName)) OCChangeUtil.delete(mySelectorIdentifier);
    else OCElementUtil.replaceWithIdentifier(mySelectorIdentifier, newElementName, mySelectorIdentifier.getParent());
    // The selector identifier is returned in both branches, including after deletion.
    return mySelectorIdentifier;
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    return null;
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    // Always false, so only resolve links this reference to its target.
    return false;
  }

  @Override
  public boolean isSoft() {
    return false;
  }
}
