// Stand-in for the IDE platform: a file's PSI over its tree, which is parsed on first use.
package com.intellij.psi.impl.source;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.ElementBase;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;
import com.intellij.psi.tree.TokenSet;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public abstract class PsiFileImpl extends ElementBase implements PsiFile {
  private final FileViewProvider myViewProvider;
  private IElementType myElementType;
  private IElementType myContentElementType;
  private volatile FileElement myTree;

  private PsiFile myOriginalFile;

  /** The file this one is a copy of (a completion copy, a code fragment's file); the file itself if none is set. */
  @Override
  public PsiFile getOriginalFile() {
    return myOriginalFile != null ? myOriginalFile : this;
  }

  public void setOriginalFile(PsiFile originalFile) {
    myOriginalFile = originalFile.getOriginalFile();
  }

  protected PsiFileImpl(IElementType elementType, IElementType contentElementType, FileViewProvider provider) {
    myViewProvider = provider;
    init(elementType, contentElementType);
  }

  protected PsiFileImpl(FileViewProvider provider) {
    myViewProvider = provider;
  }

  protected void init(IElementType elementType, IElementType contentElementType) {
    myElementType = elementType;
    myContentElementType = contentElementType;
  }

  public IElementType getContentElementType() {
    return myContentElementType;
  }

  @Override
  public FileViewProvider getViewProvider() {
    return myViewProvider;
  }

  @Override
  public PsiManager getManager() {
    return myViewProvider.getManager();
  }

  @Override
  public Project getProject() {
    PsiManager manager = getManager();
    return manager == null ? null : manager.getProject();
  }

  @Override
  public Language getLanguage() {
    return myContentElementType != null ? myContentElementType.getLanguage() : myViewProvider.getBaseLanguage();
  }

  public FileElement getTreeElement() {
    return (FileElement)getNode();
  }

  protected FileElement createFileElement(CharSequence text) {
    ASTNode node = myContentElementType instanceof ILazyParseableElementType
                   ? ((ILazyParseableElementType)myContentElementType).createNode(text) : null;
    return node instanceof FileElement ? (FileElement)node : new FileElement(myContentElementType, text);
  }

  /**
   * Takes the text as the file's (a committed document): where the change lies inside a lazily parsed element (a code
   * block) whose reparseable type takes the new text alone (isReparseable), that element parses it and the rest of the tree stays; else the whole text is parsed as a new tree.
   */
  public synchronized void reparse(CharSequence text) {
    String old = getText();
    String now = text.toString();
    int max = Math.min(old.length(), now.length());
    int prefix = 0;
    while (prefix < max && old.charAt(prefix) == now.charAt(prefix)) prefix++;
    int suffix = 0;
    while (suffix < max - prefix && old.charAt(old.length() - 1 - suffix) == now.charAt(now.length() - 1 - suffix)) suffix++;
    int changeEnd = old.length() - suffix;
    ASTNode leaf = old.isEmpty() ? null : getNode().findLeafElementAt(Math.min(prefix, old.length() - 1));
    for (ASTNode n = leaf; n != null && !(n instanceof FileElement); n = n.getTreeParent()) {
      if (n instanceof com.intellij.psi.impl.source.tree.LazyParseableElement) {
        com.intellij.openapi.util.TextRange r = n.getTextRange();
        if (r.getStartOffset() < prefix && changeEnd < r.getEndOffset()) {
          String newText = now.substring(r.getStartOffset(), r.getEndOffset() + now.length() - old.length());
          // as the platform's, an element whose type is not reparseable or can't take the new text alone leaves it to the enclosing one
          if (!(n.getElementType() instanceof com.intellij.psi.tree.IReparseableElementType) ||
              !((com.intellij.psi.tree.IReparseableElementType)n.getElementType()).isReparseable(n, newText, getLanguage(), getProject())) continue;
          ((com.intellij.psi.impl.source.tree.LazyParseableElement)n).reparseWith(newText);
          clearCaches();
          fireReparsed();
          return;
        }
      }
    }
    FileElement tree = createFileElement(now);
    tree.setPsi(this);
    myTree = tree;
    clearCaches();
    fireReparsed();
  }

  @Override
  public ASTNode getNode() {
    FileElement tree = myTree;
    if (tree == null) {
      synchronized (this) {
        tree = myTree;
        if (tree == null) {
          tree = createFileElement(myViewProvider.getContents());
          tree.setPsi(this);
          myTree = tree;
        }
      }
    }
    return tree;
  }

  /** Tells of the file's new tree (the symbol tables over it are built again). */
  private void fireReparsed() {
    PsiManager manager = getManager();
    if (manager != null) {
      com.intellij.psi.impl.PsiTreeChangeEventImpl event = new com.intellij.psi.impl.PsiTreeChangeEventImpl(manager);
      event.setCode(com.intellij.psi.impl.PsiTreeChangeEventImpl.PsiEventType.CHILDREN_CHANGED);
      event.setParent(this);
      event.setFile(this);
      manager.fireTreeChange(event);
    }
  }

  @Override
  public com.intellij.psi.PsiDirectory getParent() {
    return getContainingDirectory();
  }

  @Override
  public PsiElement[] getChildren() {
    return ((CompositeElement)getNode()).getChildrenAsPsiElements((TokenSet)null);
  }

  @Override
  public PsiFile getContainingFile() {
    return this;
  }

  @Override
  public String getName() {
    if (myViewProvider.getVirtualFile() != null) return myViewProvider.getVirtualFile().getName();
    String name = myViewProvider instanceof com.intellij.psi.SingleRootFileViewProvider ? ((com.intellij.psi.SingleRootFileViewProvider)myViewProvider).myName : null;
    return name == null ? "dummy" : name;
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    visitor.visitFile(this);
  }

  @Override
  public void clearCaches() {
  }

  /** The tree under the file changed: what the file cached from it is dropped. */
  @Override
  public void subtreeChanged() {
    clearCaches();
  }

  public ASTNode addInternal(ASTNode first, ASTNode last, ASTNode anchor, Boolean before) {
    return ((CompositeElement)getNode()).addInternal(first, last, anchor, before);
  }

  public void deleteChildInternal(ASTNode child) {
    getNode().removeChild(child);
  }

  protected <T> T findChildByClass(Class<T> aClass) {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  protected <T> T[] findChildrenByClass(Class<T> aClass) {
    List<T> result = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) result.add(aClass.cast(child));
    }
    return result.toArray((T[])Array.newInstance(aClass, result.size()));
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + ":" + getName();
  }
}
