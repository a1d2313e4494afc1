// Stand-in for the IDE platform: an element of a parsed source tree. Elements backed by a syntax tree node
// (getNode) get their structure, text and ranges from it; others override what they have.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.impl.source.tree.SharedImplUtil;
import com.intellij.psi.impl.source.tree.TreeElement;

import javax.swing.Icon;

public interface PsiElement extends UserDataHolder, Iconable {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  default ASTNode getNode() { return null; }

  default Language getLanguage() {
    ASTNode node = getNode();
    return node == null ? Language.ANY : node.getElementType().getLanguage();
  }

  default String getText() { ASTNode node = getNode(); return node == null ? null : node.getText(); }

  default boolean textContains(char c) { String t = getText(); return t != null && t.indexOf(c) >= 0; }

  default boolean textMatches(CharSequence text) { String t = getText(); return t != null && t.contentEquals(text); }

  default boolean textMatches(PsiElement element) { String t = getText(); return t != null && t.equals(element.getText()); }

  default PsiElement getParent() { return SharedImplUtil.getParent(getNode()); }

  default PsiElement[] getChildren() {
    ASTNode node = getNode();
    if (node == null) return EMPTY_ARRAY;
    java.util.List<PsiElement> result = new java.util.ArrayList<>();
    for (ASTNode c = node.getFirstChildNode(); c != null; c = c.getTreeNext()) {
      if (c instanceof com.intellij.psi.impl.source.tree.CompositeElement) {
        PsiElement psi = c.getPsi();
        if (psi != null) result.add(psi);
      }
    }
    return result.toArray(EMPTY_ARRAY);
  }

  default PsiElement getFirstChild() { return SharedImplUtil.getFirstChild(getNode()); }

  default PsiElement getLastChild() { return SharedImplUtil.getLastChild(getNode()); }

  default PsiElement getNextSibling() { return SharedImplUtil.getNextSibling(getNode()); }

  default PsiElement getPrevSibling() { return SharedImplUtil.getPrevSibling(getNode()); }

  /** The element's range in its file; a tree that knows offsets overrides this. */
  default TextRange getTextRange() { ASTNode node = getNode(); return node == null ? null : node.getTextRange(); }

  default int getStartOffsetInParent() { ASTNode node = getNode(); return node == null ? 0 : node.getStartOffsetInParent(); }

  default TextRange getTextRangeInParent() { return TextRange.from(getStartOffsetInParent(), getTextLength()); }

  default int getTextLength() { ASTNode node = getNode(); if (node != null) return node.getTextLength(); String t = getText(); return t == null ? 0 : t.length(); }

  default int getTextOffset() { TextRange r = getTextRange(); return r == null ? 0 : r.getStartOffset(); }

  default PsiElement findElementAt(int offset) {
    ASTNode node = getNode();
    if (node == null) return null;
    ASTNode leaf = node.findLeafElementAt(offset);
    return leaf == null ? null : leaf.getPsi();
  }

  /**
   * Always null in this stub; the platform's tree-based elements find the reference of the leaf at
   * the offset.
   */
  default PsiReference findReferenceAt(int offset) { return null; }

  default PsiElement getContext() {
    PsiElement parent = getParent();
    if (parent != null || getNode() == null || getNode().getTreeParent() != null) return parent;
    PsiElement copied = SharedImplUtil.getCopyContext(getNode());
    return copied == null ? null : copied.getContext();
  }

  default PsiFile getContainingFile() { return SharedImplUtil.getContainingFile(getNode()); }

  default PsiManager getManager() { PsiFile f = getContainingFile(); return f == null || f == this ? null : f.getManager(); }

  default Project getProject() {
    PsiFile f = getContainingFile();
    if (f == null) {
      // a copy outside any file belongs to the project of what it was copied from (the platform's dummy holder)
      PsiElement context = SharedImplUtil.getCopyContext(getNode());
      return context == null ? null : context.getProject();
    }
    return f == this ? null : f.getProject();
  }

  default boolean isValid() { ASTNode node = getNode(); return node == null || SharedImplUtil.isValid(node); }

  default boolean isWritable() { return true; }

  /**
   * Always true here, even for the copies that copy() makes, which the platform reports as not
   * physical.
   */
  default boolean isPhysical() { return true; }

  default PsiElement getNavigationElement() { return this; }

  default PsiElement getOriginalElement() { return this; }

  default PsiReference getReference() { return null; }

  default PsiReference[] getReferences() { PsiReference ref = getReference(); return ref == null ? new PsiReference[0] : new PsiReference[]{ref}; }

  default void accept(PsiElementVisitor visitor) { visitor.visitElement(this); }

  default void acceptChildren(PsiElementVisitor visitor) {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) child.accept(visitor);
  }

  /** A copy of the element; but for a file it stands in a non-physical holder of the same project (no context). */
  default PsiElement copy() {
    ASTNode node = getNode();
    if (node == null) throw new UnsupportedOperationException("copy of " + this);
    ASTNode clone = (ASTNode)node.clone();
    PsiManager manager = this instanceof PsiFile ? null : getManager();
    if (manager != null && clone instanceof com.intellij.psi.impl.source.tree.TreeElement) {
      // as the platform's copy: the holder's context is the original's parent, so the copy resolves where it was
      com.intellij.psi.impl.source.DummyHolder holder = com.intellij.psi.impl.source.DummyHolderFactory.createHolder(manager, getLanguage(), getParent());
      ((com.intellij.psi.impl.source.tree.CompositeElement)holder.getNode()).rawAddChildren((com.intellij.psi.impl.source.tree.TreeElement)clone);
    }
    return clone.getPsi();
  }

  default PsiElement add(PsiElement element) { return SharedImplUtil.addChild(this, element, null, Boolean.TRUE); }

  default PsiElement addBefore(PsiElement element, PsiElement anchor) { return SharedImplUtil.addChild(this, element, anchor, Boolean.TRUE); }

  default PsiElement addAfter(PsiElement element, PsiElement anchor) { return SharedImplUtil.addChild(this, element, anchor, Boolean.FALSE); }

  default PsiElement addRange(PsiElement first, PsiElement last) {
    PsiElement result = null;
    // Adds the elements one at a time and returns the last one added, where the platform returns
    // the first element of the added range.
    for (PsiElement e = first; e != null; e = e == last ? null : e.getNextSibling()) result = add(e);
    return result;
  }

  default PsiElement addRangeBefore(PsiElement first, PsiElement last, PsiElement anchor) {
    PsiElement result = null;
    for (PsiElement e = first; e != null; e = e == last ? null : e.getNextSibling()) {
      PsiElement added = addBefore(e, anchor);
      if (result == null) result = added;
    }
    return result;
  }

  default PsiElement addRangeAfter(PsiElement first, PsiElement last, PsiElement anchor) {
    PsiElement result = null;
    PsiElement at = anchor;
    for (PsiElement e = first; e != null; e = e == last ? null : e.getNextSibling()) {
      at = addAfter(e, at);
      if (result == null) result = at;
    }
    return result;
  }

  default void delete() {
    ASTNode node = getNode();
    if (node == null || node.getTreeParent() == null) throw new UnsupportedOperationException("delete of " + this);
    // as the platform does, the parent element takes the child out (it may take a separator along, e.g. a label's colon)
    PsiElement parentPsi = node.getTreeParent().getPsi();
    if (parentPsi instanceof com.intellij.extapi.psi.ASTDelegatePsiElement) ((com.intellij.extapi.psi.ASTDelegatePsiElement)parentPsi).deleteChildInternal(node);
    else com.intellij.psi.impl.source.codeStyle.CodeEditUtil.removeChild(node.getTreeParent(), node);
  }

  default void deleteChildRange(PsiElement first, PsiElement last) {
    ASTNode node = getNode();
    ASTNode stop = last.getNode().getTreeNext();
    node.removeRange(first.getNode(), stop);
  }

  default PsiElement replace(PsiElement newElement) {
    ASTNode node = getNode();
    if (node == null || node.getTreeParent() == null) throw new UnsupportedOperationException("replace of " + this);
    ASTNode copy = SharedImplUtil.copyToAdd(newElement.getNode());
    node.getTreeParent().replaceChild(node, copy);
    return copy.getPsi();
  }

  default boolean isEquivalentTo(PsiElement another) { return this == another; }

  default boolean processDeclarations(com.intellij.psi.scope.PsiScopeProcessor processor, ResolveState state, PsiElement lastParent, PsiElement place) { return true; }

  default com.intellij.psi.search.GlobalSearchScope getResolveScope() {
    // The whole project's scope (empty without a project), where the platform narrows an element's
    // resolve scope, for example to its module and that module's dependencies.
    Project project = getProject();
    return project == null ? com.intellij.psi.search.GlobalSearchScope.EMPTY_SCOPE : com.intellij.psi.search.GlobalSearchScope.allScope(project);
  }

  default com.intellij.psi.search.SearchScope getUseScope() { return getResolveScope(); }

  /** Kept on the node, as the platform keeps it, so a copy of the element has it too. */
  default <T> T getCopyableUserData(Key<T> key) { ASTNode node = getNode(); return node == null ? getUserData(key) : node.getCopyableUserData(key); }

  default <T> void putCopyableUserData(Key<T> key, T value) {
    ASTNode node = getNode();
    if (node == null) putUserData(key, value); else node.putCopyableUserData(key, value);
  }

  @Override
  default <T> T getUserData(Key<T> key) { return TreeElement.userData(this, key); }

  @Override
  default <T> void putUserData(Key<T> key, T value) { TreeElement.putUserData(this, key, value); }

  /**
   * Always null here, where platform elements give an icon for their kind.
   */
  @Override
  default Icon getIcon(int flags) { return null; }
}
