/*
 * Lets an element that owns member declarations list them and insert new ones next to an anchor.
 * Every insertion ends in addDeclarationRangeAfter, which hands the range to
 * SwiftStatementModificationUtil. The before variant first swaps its anchor for the neighbouring
 * declaration that prevDeclaration finds, then inserts after it.
 */
package com.jetbrains.swift.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.impl.SwiftPsiUtil;
import com.jetbrains.swift.psi.impl.SwiftStatementModificationUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftMemberDeclarationOwner extends SwiftDeclarationOwner {
  /**
   * Only direct children that implement SwiftMemberDeclaration are returned, not nested
   * descendants, and the list is empty when there are none.
   */
  default @NotNull List<SwiftMemberDeclaration> getDeclarations() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftMemberDeclaration.class);
  }

  /**
   * A single declaration is passed as a range whose first and last element are the same.
   */
  default @NotNull PsiElement addDeclarationAfter(@NotNull PsiElement declaration, @Nullable PsiElement anchor) {
    return this.addDeclarationRangeAfter(declaration, declaration, anchor);
  }

  default @NotNull PsiElement addDeclarationBefore(@NotNull PsiElement declaration, @Nullable PsiElement anchor) {
    // A null anchor, or an anchor with no declaration found next to it, goes on as null to
    // addDeclarationAfter.
    return this.addDeclarationAfter(declaration, anchor != null ? prevDeclaration(anchor) : null);
  }

  /**
   * Searches from the anchor's node for a CLASS_CHILDREN node, skipping semicolons, whitespace and
   * comments; the false flag is passed through to SwiftPsiUtil.findSkipping.
   */
  private static @Nullable PsiElement prevDeclaration(@NotNull PsiElement anchor) {
    ASTNode prevDecl = SwiftPsiUtil.findSkipping(anchor.getNode(), SwiftTokenTypes.CLASS_CHILDREN,
                                                 SwiftTokenTypes.SEMICOLON_WHITESPACE_AND_COMMENTS, false);
    return prevDecl != null ? prevDecl.getPsi() : null;
  }

  default @NotNull PsiElement addDeclarationRangeAfter(@NotNull PsiElement first, @NotNull PsiElement last, @Nullable PsiElement anchor) {
    return SwiftStatementModificationUtil.addStatementRangeAfter(this, first, last, anchor);
  }
}
