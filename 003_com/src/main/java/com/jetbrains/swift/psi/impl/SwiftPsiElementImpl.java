/*
 * Base PSI element for Swift nodes that also acts as its own resolve place, reporting itself, its
 * containing file, its virtual file and its project. When climbing the context chain it steps over
 * conditional-compilation directives. For icons it asks SwiftSymbolIconUtil first and falls back
 * to the platform defaults. Subclasses that hold comma-separated lists use its helpers to add or
 * remove the comma next to an item.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.tree.Factory;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.impl.source.tree.SharedImplUtil;
import com.intellij.psi.impl.source.tree.TreeUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.CharTable;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.presentation.SwiftSymbolIconUtil;
import com.jetbrains.swift.psi.SwiftElseDirective;
import com.jetbrains.swift.psi.SwiftElseIfDirective;
import com.jetbrains.swift.psi.SwiftIfDirective;
import com.jetbrains.swift.psi.SwiftPsiElement;
import com.jetbrains.swift.psi.types.SwiftPlace;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftPsiElementImpl extends ASTWrapperPsiElement implements SwiftPsiElement, SwiftPlace {
  public SwiftPsiElementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public PsiElement getContext() {
    PsiElement context = super.getContext();
    // conditional compilation directives are skipped when walking up the context chain
    return (context instanceof SwiftIfDirective || context instanceof SwiftElseDirective || context instanceof SwiftElseIfDirective
            ? context.getContext()
            : context);
  }

  @Override
  protected Icon getBaseIcon() {
    // Uses the fast icon calculation with flags 0; a null result means the utility had no icon, so
    // the platform base icon is used.
    final Icon icon = SwiftSymbolIconUtil.calculateFastIcon(null, this,getProject(), 0);
    return icon == null ? super.getBaseIcon() : icon;
  }

  @Nullable
  @Override
  protected Icon getElementIcon(@Iconable.IconFlags final int flags) {
    final Icon icon = SwiftSymbolIconUtil.calculateFullIcon(null, this,getProject(), flags);
    return icon == null ? super.getElementIcon(flags) : icon;
  }

  /**
   * Call this once child is in the list. It finds the nearest list item on each side, stopping
   * early at a comma or at the list edge, and adds commas only between adjacent items. Example:
   * with items a and b, inserting c between them with no commas gives prev=a and next=b, so commas
   * go after c and after a, yielding a, c, b.
   */
  protected void addSeparatingComma(@NotNull ASTNode child, @NotNull TokenSet listTypes) {
    assert child.getElementType() != SwiftParserTypes.COMMA : child;
    ASTNode prev = scanSiblings(child, listTypes, SwiftParserTypes.COMMA, false);
    ASTNode next = scanSiblings(child, listTypes, SwiftParserTypes.COMMA, true);
    addCommaIfNeeded(child, next);
    addCommaIfNeeded(prev, child);
  }

  private void addCommaIfNeeded(@Nullable ASTNode prev, @Nullable ASTNode next) {
    if (prev != null && next != null) {
      CharTable charTable = SharedImplUtil.findCharTableByTree(getNode());
      LeafElement comma = Factory.createSingleLeafElement(SwiftParserTypes.COMMA, ",", 0, 1, charTable, getManager());
      // Passing false with prev as anchor puts the comma directly after prev, ahead of any
      // whitespace that follows it.
      addInternal(comma, comma, prev, false);
    }
  }

  @Nullable
  private static ASTNode scanSiblings(@NotNull ASTNode node, @NotNull TokenSet targetTypes,
                                      @NotNull IElementType separator, boolean forward) {
    // Nodes not in targetTypes, such as whitespace, are stepped over. Meeting the separator first
    // means the neighbour is already delimited, so null is returned and no comma is added.
    ASTNode child = node;
    do {
      child = forward ? child.getTreeNext() : child.getTreePrev();
      if (child == null || child.getElementType() == separator) {
        return null;
      }
    }
    while (!targetTypes.contains(child.getElementType()));
    return child;
  }

  /**
   * The comma after child is removed first, skipping whitespace and comments. Only when there is
   * none is the preceding comma removed, so for a, b with b as child the comma before b goes.
   */
  protected void deleteSeparatingComma(@NotNull ASTNode child) {
    assert child.getElementType() != SwiftParserTypes.COMMA : child;
    ASTNode next = TreeUtil.skipWhitespaceAndComments(child.getTreeNext(), true);
    if (next != null && next.getElementType() == SwiftParserTypes.COMMA) {
      deleteChildInternal(next);
    }
    else {
      ASTNode prev = TreeUtil.skipWhitespaceAndComments(child.getTreePrev(), false);
      if (prev != null && prev.getElementType() == SwiftParserTypes.COMMA) {
        deleteChildInternal(prev);
      }
    }
  }

  /**
   * The project of the containing file (also the project of this element as a resolve place).
   */
  @Override
  public Project getProject() {
    // The file's project is used unless this element is the file itself, where asking the file
    // would call this same method again. Otherwise the manager's project is used, or null without
    // a manager.
    PsiFile file = getContainingFile();
    if (file != null && file != this) {
      return file.getProject();
    }
    PsiManager manager = getManager();
    return manager != null ? manager.getProject() : null;
  }

  @Override
  @Nullable
  public PsiElement getPlace() {
    return this;
  }

  @Override
  @Nullable
  public VirtualFile getVirtualFile() {
    // The virtual file comes from SwiftResolveUtil, not directly from the containing file.
    return SwiftResolveUtil.getVirtualFile(this);
  }

  @Override
  @Nullable
  public PsiFile findFile() {
    return getContainingFile();
  }
}
