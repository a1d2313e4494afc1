// Stand-in for the IDE platform: PSI that wraps a syntax tree node and takes its structure and text from it.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.ElementBase;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import javax.swing.Icon;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public abstract class ASTDelegatePsiElement extends ElementBase implements PsiElement {
  @Override
  public abstract ASTNode getNode();

  /** Called after the tree under this element changed; subclasses drop what they cached from it. */
  public void subtreeChanged() {
  }

  @Override
  public PsiManager getManager() {
    // With no containing file and no copy context this stub gives null, where the platform throws
    // for an element that has no parent.
    com.intellij.psi.PsiFile file = getContainingFile();
    if (file == null) {
      // a copy outside any file has the manager of what it was copied from (the platform's dummy holder)
      PsiElement context = com.intellij.psi.impl.source.tree.SharedImplUtil.getCopyContext(getNode());
      return context == null ? null : context.getManager();
    }
    return file.getManager();
  }

  @Override
  public Icon getIcon(int flags) {
    return super.getIcon(flags);
  }

  @SuppressWarnings("unchecked")
  protected <T extends PsiElement> T findChildByType(IElementType type) {
    ASTNode node = getNode().findChildByType(type);
    return node == null ? null : (T)node.getPsi();
  }

  @SuppressWarnings("unchecked")
  protected <T extends PsiElement> T findChildByType(TokenSet types) {
    ASTNode node = getNode().findChildByType(types);
    return node == null ? null : (T)node.getPsi();
  }

  @SuppressWarnings("unchecked")
  protected <T extends PsiElement> T findLastChildByType(IElementType type) {
    for (ASTNode c = getNode().getLastChildNode(); c != null; c = c.getTreePrev()) {
      if (c.getElementType() == type) return (T)c.getPsi();
    }
    return null;
  }

  protected <T extends PsiElement> T findNotNullChildByType(IElementType type) {
    T child = findChildByType(type);
    if (child == null) throw new IllegalStateException("No child of type " + type + " in " + this);
    return child;
  }

  protected <T extends PsiElement> T findNotNullChildByType(TokenSet types) {
    T child = findChildByType(types);
    if (child == null) throw new IllegalStateException("No child of types " + types + " in " + this);
    return child;
  }

  @SuppressWarnings("unchecked")
  protected <T extends PsiElement> List<T> findChildrenByType(IElementType type) {
    List<T> result = new ArrayList<>();
    for (ASTNode c = getNode().getFirstChildNode(); c != null; c = c.getTreeNext()) {
      if (c.getElementType() == type) result.add((T)c.getPsi());
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  protected <T extends PsiElement> List<T> findChildrenByType(TokenSet types) {
    List<T> result = new ArrayList<>();
    for (ASTNode c = getNode().getFirstChildNode(); c != null; c = c.getTreeNext()) {
      if (types.contains(c.getElementType())) result.add((T)c.getPsi());
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  protected <T> T[] findChildrenByType(IElementType type, Class<T> aClass) {
    List<T> result = new ArrayList<>();
    for (ASTNode c = getNode().getFirstChildNode(); c != null; c = c.getTreeNext()) {
      if (c.getElementType() == type) result.add(aClass.cast(c.getPsi()));
    }
    return result.toArray((T[])Array.newInstance(aClass, result.size()));
  }

  protected <T> T findChildByClass(Class<T> aClass) {
    for (PsiElement cur = getFirstChild(); cur != null; cur = cur.getNextSibling()) {
      if (aClass.isInstance(cur)) return aClass.cast(cur);
    }
    return null;
  }

  protected <T> T findNotNullChildByClass(Class<T> aClass) {
    T child = findChildByClass(aClass);
    if (child == null) throw new IllegalStateException("No child of " + aClass.getSimpleName() + " in " + this);
    return child;
  }

  @SuppressWarnings("unchecked")
  protected <T> T[] findChildrenByClass(Class<T> aClass) {
    List<T> result = new ArrayList<>();
    for (PsiElement cur = getFirstChild(); cur != null; cur = cur.getNextSibling()) {
      if (aClass.isInstance(cur)) result.add(aClass.cast(cur));
    }
    return result.toArray((T[])Array.newInstance(aClass, result.size()));
  }

  /** The node's type (what comment PSI interfaces ask for as their token type). */
  public IElementType getTokenType() {
    return getNode().getElementType();
  }

  public ASTNode addInternal(ASTNode first, ASTNode last, ASTNode anchor, Boolean before) {
    return ((CompositeElement)getNode()).addInternal(first, last, anchor, before);
  }

  public void deleteChildInternal(ASTNode child) {
    com.intellij.psi.impl.source.codeStyle.CodeEditUtil.removeChild(getNode(), child);
  }

  protected void replaceChildInternal(PsiElement child, com.intellij.psi.impl.source.tree.TreeElement newElement) {
    getNode().replaceChild(child.getNode(), newElement);
  }
}
