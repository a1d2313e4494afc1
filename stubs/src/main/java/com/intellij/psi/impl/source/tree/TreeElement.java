// Stand-in for the IDE platform: a node of the syntax tree with parent and sibling links.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.tree.IElementType;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public abstract class TreeElement implements ASTNode, Cloneable {
  public static final TreeElement[] EMPTY_ARRAY = new TreeElement[0];
  /** Bumped on every change of any tree; cached offsets compare against it. */
  static volatile int ourModCount;
  private static final Map<Object, Map<Key<?>, Object>> ourForeignUserData = Collections.synchronizedMap(new WeakHashMap<>());

  private final IElementType myType;
  CompositeElement myParent;
  TreeElement myNext;
  TreeElement myPrev;
  private volatile Map<Key<?>, Object> myUserData;
  private volatile Map<Key<?>, Object> myCopyableUserData;
  private int myOffsetInParent = -1;
  private int myOffsetStamp = -1;

  protected TreeElement(IElementType type) {
    myType = type;
  }

  @Override
  public IElementType getElementType() {
    return myType;
  }

  @Override
  public CompositeElement getTreeParent() {
    return myParent;
  }

  @Override
  public TreeElement getTreeNext() {
    return myNext;
  }

  @Override
  public TreeElement getTreePrev() {
    return myPrev;
  }

  @Override
  public abstract int getTextLength();

  @Override
  public abstract CharSequence getChars();

  @Override
  public String getText() {
    return getChars().toString();
  }

  @Override
  public int getStartOffsetInParent() {
    if (myParent == null) return 0;
    int stamp = ourModCount;
    if (myOffsetStamp != stamp) {
      // one pass over all siblings fills the cache of each
      int offset = 0;
      for (TreeElement c = myParent.myFirstChild; c != null; c = c.myNext) {
        c.myOffsetInParent = offset;
        c.myOffsetStamp = stamp;
        offset += c.getTextLength();
      }
    }
    return myOffsetInParent;
  }

  @Override
  public int getStartOffset() {
    int offset = 0;
    for (TreeElement e = this; e.myParent != null; e = e.myParent) offset += e.getStartOffsetInParent();
    return offset;
  }

  @Override
  public ASTNode findLeafElementAt(int offset) {
    return null;
  }

  @Override
  public com.intellij.openapi.util.TextRange getTextRange() {
    int start = getStartOffset();
    return new com.intellij.openapi.util.TextRange(start, start + getTextLength());
  }

  @Override
  public boolean textContains(char c) {
    return getText().indexOf(c) >= 0;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getCopyableUserData(Key<T> key) {
    Map<Key<?>, Object> data = myCopyableUserData;
    return data == null ? null : (T)data.get(key);
  }

  /** Kept apart from the user data: a copy of the node gets it too. */
  @Override
  public synchronized <T> void putCopyableUserData(Key<T> key, T value) {
    if (myCopyableUserData == null) {
      if (value == null) return;
      myCopyableUserData = new ConcurrentHashMap<>();
    }
    if (value == null) myCopyableUserData.remove(key); else myCopyableUserData.put(key, value);
  }

  public boolean textMatches(CharSequence text) {
    return getText().contentEquals(text);
  }

  /** The root of this node's tree. */
  public TreeElement getRoot() {
    TreeElement e = this;
    while (e.myParent != null) e = e.myParent;
    return e;
  }

  public PsiManager getManager() {
    TreeElement root = getRoot();
    PsiElement psi = root instanceof FileElement ? ((FileElement)root).getPsi() : null;
    return psi instanceof PsiFile ? ((PsiFile)psi).getManager() : null;
  }

  private TreeElement myCopyContext;

  /** For a copy, the node it was copied from (a copy outside any file keeps its project and context through it). */
  public TreeElement getCopyContext() {
    return myCopyContext;
  }

  @Override
  public TreeElement clone() {
    try {
      TreeElement copy = (TreeElement)super.clone();
      copy.myParent = null;
      copy.myNext = null;
      copy.myPrev = null;
      copy.myUserData = null;
      if (myCopyableUserData != null) copy.myCopyableUserData = new ConcurrentHashMap<>(myCopyableUserData);
      copy.myOffsetStamp = -1;
      copy.myCopyContext = this;
      return copy;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public ASTNode copyElement() {
    return clone();
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getUserData(Key<T> key) {
    Map<Key<?>, Object> data = myUserData;
    return data == null ? null : (T)data.get(key);
  }

  @Override
  public <T> void putUserData(Key<T> key, T value) {
    Map<Key<?>, Object> data = myUserData;
    if (data == null) {
      if (value == null) return;
      synchronized (this) {
        if (myUserData == null) myUserData = new ConcurrentHashMap<>();
        data = myUserData;
      }
    }
    if (value == null) data.remove(key); else data.put(key, value);
  }

  /** User data of an object that keeps none itself (used by the default PsiElement/ASTNode members). */
  @SuppressWarnings("unchecked")
  public static <T> T userData(Object holder, Key<T> key) {
    Map<Key<?>, Object> data = ourForeignUserData.get(holder);
    return data == null ? null : (T)data.get(key);
  }

  public static <T> void putUserData(Object holder, Key<T> key, T value) {
    synchronized (ourForeignUserData) {
      Map<Key<?>, Object> data = ourForeignUserData.get(holder);
      if (data == null) {
        if (value == null) return;
        ourForeignUserData.put(holder, data = new ConcurrentHashMap<>());
      }
      if (value == null) data.remove(key); else data.put(key, value);
    }
  }

  static void changed() {
    ourModCount++;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + myType + ")";
  }
}
