// Stand-in for the IDE platform: an inner node of the syntax tree; its PSI comes from the language's ParserDefinition.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public class CompositeElement extends TreeElement {
  TreeElement myFirstChild;
  TreeElement myLastChild;
  private volatile PsiElement myWrapper;
  private int myCachedLength = -1;
  private int myLengthStamp = -1;

  public CompositeElement(IElementType type) {
    super(type);
  }

  /** Lazy elements parse their text here before children are given out. */
  protected void ensureParsed() {
  }

  @Override
  public TreeElement getFirstChildNode() {
    ensureParsed();
    return myFirstChild;
  }

  @Override
  public TreeElement getLastChildNode() {
    ensureParsed();
    return myLastChild;
  }

  @Override
  public int getTextLength() {
    int stamp = ourModCount;
    if (myLengthStamp != stamp) {
      int length = 0;
      for (TreeElement c = getFirstChildNode(); c != null; c = c.myNext) length += c.getTextLength();
      myCachedLength = length;
      myLengthStamp = stamp;
    }
    return myCachedLength;
  }

  @Override
  public CharSequence getChars() {
    StringBuilder sb = new StringBuilder(getTextLength());
    appendText(this, sb);
    return sb;
  }

  @Override
  public String getText() {
    return getChars().toString();
  }

  private static void appendText(TreeElement e, StringBuilder sb) {
    if (e instanceof CompositeElement && !(e instanceof LazyParseableElement && !((LazyParseableElement)e).isParsed())) {
      for (TreeElement c = ((CompositeElement)e).getFirstChildNode(); c != null; c = c.myNext) appendText(c, sb);
    }
    else {
      sb.append(e.getChars());
    }
  }

  @Override
  public boolean textContains(char c) {
    for (TreeElement child = getFirstChildNode(); child != null; child = child.myNext) {
      if (child.textContains(c)) return true;
    }
    return false;
  }

  @Override
  public ASTNode findLeafElementAt(int offset) {
    TreeElement e = this;
    int start = 0;
    while (e instanceof CompositeElement) {
      TreeElement found = null;
      for (TreeElement c = ((CompositeElement)e).getFirstChildNode(); c != null; c = c.myNext) {
        int len = c.getTextLength();
        if (offset < start + len) { found = c; break; }
        start += len;
      }
      if (found == null) return null;
      e = found;
    }
    return e;
  }

  public ASTNode[] getChildren(TokenSet filter) {
    java.util.List<ASTNode> result = new java.util.ArrayList<>();
    for (TreeElement c = getFirstChildNode(); c != null; c = c.myNext) {
      if (filter == null || filter.contains(c.getElementType())) result.add(c);
    }
    return result.toArray(ASTNode.EMPTY_ARRAY);
  }

  public PsiElement[] getChildrenAsPsiElements(TokenSet filter) {
    java.util.List<PsiElement> result = new java.util.ArrayList<>();
    for (TreeElement c = getFirstChildNode(); c != null; c = c.myNext) {
      if (filter == null || filter.contains(c.getElementType())) {
        PsiElement psi = c.getPsi();
        if (psi != null) result.add(psi);
      }
    }
    return result.toArray(PsiElement.EMPTY_ARRAY);
  }

  public PsiElement findPsiChildByType(IElementType type) {
    ASTNode node = findChildByType(type);
    return node == null ? null : node.getPsi();
  }

  public PsiElement findPsiChildByType(TokenSet types) {
    ASTNode node = findChildByType(types);
    return node == null ? null : node.getPsi();
  }

  @Override
  public PsiElement getPsi() {
    PsiElement psi = myWrapper;
    if (psi == null) {
      synchronized (this) {
        psi = myWrapper;
        if (psi == null) myWrapper = psi = createPsiNoLock();
      }
    }
    return psi;
  }

  public void setPsi(PsiElement psi) {
    myWrapper = psi;
  }

  protected PsiElement createPsiNoLock() {
    if (this instanceof PsiElement) return (PsiElement)this;
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(getElementType().getLanguage());
    if (definition != null) {
      PsiElement psi = definition.createElement(this);
      if (psi != null) return psi;
    }
    return new ASTWrapperPsiElement(this);
  }

  // ---- changes

  /** Links the chain first, first.next, ... (up to its end) in before anchor (at the end when anchor is null). */
  public void rawInsertChildren(TreeElement first, TreeElement anchorBefore) {
    ensureParsed();
    TreeElement last = first;
    for (TreeElement e = first; e != null; e = e.myNext) {
      e.myParent = this;
      last = e;
    }
    TreeElement prev = anchorBefore == null ? myLastChild : anchorBefore.myPrev;
    first.myPrev = prev;
    last.myNext = anchorBefore;
    if (prev == null) myFirstChild = first; else prev.myNext = first;
    if (anchorBefore == null) myLastChild = last; else anchorBefore.myPrev = last;
    changed();
  }

  public void rawAddChildren(TreeElement first) {
    rawInsertChildren(first, null);
  }

  public void rawAddChildrenWithoutNotifications(TreeElement first) {
    TreeElement last = first;
    for (TreeElement e = first; e != null; e = e.myNext) {
      e.myParent = this;
      last = e;
    }
    first.myPrev = myLastChild;
    if (myLastChild == null) myFirstChild = first; else myLastChild.myNext = first;
    myLastChild = last;
    // no change of text: a tree being built, or a lazy node's parsed children
    myLengthStamp = -1;
  }

  void rawRemoveChild(TreeElement child) {
    rawRemoveRange(child, child.myNext);
  }

  /** Unlinks first .. (before stop) and returns first, as a detached chain. */
  TreeElement rawRemoveRange(TreeElement first, TreeElement stop) {
    ensureParsed();
    if (first == null || first == stop) return null;
    TreeElement prev = first.myPrev;
    TreeElement last = stop == null ? myLastChild : stop.myPrev;
    if (prev == null) myFirstChild = stop; else prev.myNext = stop;
    if (stop == null) myLastChild = prev; else stop.myPrev = prev;
    first.myPrev = null;
    last.myNext = null;
    for (TreeElement e = first; e != null; e = e.myNext) e.myParent = null;
    changed();
    return first;
  }

  private static TreeElement detach(ASTNode node) {
    TreeElement e = (TreeElement)node;
    if (e.myParent != null) e.myParent.rawRemoveChild(e);
    else if (e.myNext != null || e.myPrev != null) {
      if (e.myPrev != null) e.myPrev.myNext = e.myNext;
      if (e.myNext != null) e.myNext.myPrev = e.myPrev;
      e.myNext = e.myPrev = null;
    }
    return e;
  }

  /** Tells the file's PSI manager (if the tree belongs to a file) of a change under this node. */
  protected void fireChange(com.intellij.psi.impl.PsiTreeChangeEventImpl.PsiEventType code, TreeElement child, TreeElement oldChild) {
    com.intellij.psi.PsiManager manager = getManager();
    if (manager == null) return;
    com.intellij.psi.impl.PsiTreeChangeEventImpl event = new com.intellij.psi.impl.PsiTreeChangeEventImpl(manager);
    event.setCode(code);
    event.setParent(getPsi());
    com.intellij.psi.PsiFile file = SharedImplUtil.getContainingFile(this);
    event.setFile(file);
    // as the platform's change handling: the file hears first that its tree changed (it drops what it cached from it)
    if (file != null) file.subtreeChanged();
    if (child != null) {
      event.setChild(child.getPsi());
      event.setNewChild(child.getPsi());
    }
    if (oldChild != null) event.setOldChild(oldChild.getPsi());
    event.setOffset(getStartOffset());
    manager.fireTreeChange(event);
  }

  @Override
  public void addChild(ASTNode child, ASTNode anchorBefore) {
    TreeElement node = detach(child);
    rawInsertChildren(node, (TreeElement)anchorBefore);
    fireChange(com.intellij.psi.impl.PsiTreeChangeEventImpl.PsiEventType.CHILD_ADDED, node, null);
  }

  private static boolean isEndOfLineComment(ASTNode node) {
    return node != null && node.getPsi() instanceof com.intellij.psi.PsiComment && node.getText().startsWith("//");
  }

  /** The white space before the node on its line, where the node starts its line (else none). */
  private static String lineIndent(ASTNode node) {
    ASTNode prev = node.getTreePrev();
    if (prev == null || !(prev.getPsi() instanceof com.intellij.psi.PsiWhiteSpace)) return "";
    String text = prev.getText();
    return text.contains("\n") ? text.substring(text.lastIndexOf('\n') + 1) : "";
  }

  private static boolean isWhiteSpace(ASTNode node) {
    return node != null && node.getElementType() == com.intellij.psi.TokenType.WHITE_SPACE;
  }

  private static boolean startsWithLineBreak(ASTNode node) {
    return node.getPsi() instanceof com.intellij.psi.PsiWhiteSpace && node.getText().contains("\n");
  }

  @Override
  public void addChild(ASTNode child) {
    addChild(child, null);
  }

  @Override
  public void addLeaf(IElementType leafType, CharSequence leafText, ASTNode anchorBefore) {
    addChild(com.intellij.lang.ASTFactory.leaf(leafType, leafText), anchorBefore);
  }

  @Override
  public void removeChild(ASTNode child) {
    rawRemoveChild((TreeElement)child);
    fireChange(com.intellij.psi.impl.PsiTreeChangeEventImpl.PsiEventType.CHILD_REMOVED, null, (TreeElement)child);
  }

  @Override
  public void removeRange(ASTNode firstNodeToRemove, ASTNode firstNodeToKeep) {
    rawRemoveRange((TreeElement)firstNodeToRemove, (TreeElement)firstNodeToKeep);
    fireChange(com.intellij.psi.impl.PsiTreeChangeEventImpl.PsiEventType.CHILDREN_CHANGED, null, null);
  }

  @Override
  public void replaceChild(ASTNode oldChild, ASTNode newChild) {
    TreeElement old = (TreeElement)oldChild;
    TreeElement anchor = old.myNext;
    rawRemoveChild(old);
    TreeElement node = detach(newChild);
    rawInsertChildren(node, anchor);
    fireChange(com.intellij.psi.impl.PsiTreeChangeEventImpl.PsiEventType.CHILD_REPLACED, node, old);
  }

  @Override
  public void replaceAllChildrenToChildrenOf(ASTNode anotherParent) {
    rawRemoveRange(getFirstChildNode(), null);
    CompositeElement other = (CompositeElement)anotherParent;
    TreeElement first = other.rawRemoveRange(other.getFirstChildNode(), null);
    if (first != null) rawInsertChildren(first, null);
    fireChange(com.intellij.psi.impl.PsiTreeChangeEventImpl.PsiEventType.CHILDREN_CHANGED, null, null);
  }

  @Override
  public void addChildren(ASTNode firstChild, ASTNode firstChildToNotAdd, ASTNode anchorBefore) {
    TreeElement e = (TreeElement)firstChild;
    while (e != null && e != firstChildToNotAdd) {
      TreeElement next = e.myNext;
      addChild(e, anchorBefore);
      e = next;
    }
  }

  /** Inserts first .. last (copies when they stand in a tree) before or after anchor; returns the first inserted. */
  public TreeElement addInternal(ASTNode firstNode, ASTNode last, ASTNode anchor, Boolean before) {
    java.util.List<TreeElement> nodes = new java.util.ArrayList<>();
    TreeElement first = (TreeElement)firstNode;
    for (TreeElement e = first; e != null; e = e == last ? null : e.myNext) {
      TreeElement node = e.myParent != null ? e.clone() : e;
      if (node != e) com.intellij.psi.impl.source.PostprocessReformattingAspect.generated(node);
      nodes.add(node);
      if (last == null) break;
    }
    TreeElement anchorBefore;
    // no anchor: added after nothing (before == FALSE) goes first, else last
    if (anchor == null) anchorBefore = before == null || before ? null : getFirstChildNode();
    else anchorBefore = before == null || before ? (TreeElement)anchor : ((TreeElement)anchor).myNext;
    for (TreeElement n : nodes) {
      n.myNext = n.myPrev = null;
      rawInsertChildren(n, anchorBefore);
    }
    // as the platform's code edit util does: added white space next to white space becomes one with it (at the postponed formatting)
    for (TreeElement n : nodes) {
      if (isWhiteSpace(n) && (isWhiteSpace(n.myPrev) || isWhiteSpace(n.myNext))) com.intellij.psi.impl.source.PostprocessReformattingAspect.mergeLater(n);
    }
    // as the platform's code edit util does: an end-of-line comment stays apart from what follows it by a line break
    // (the next line indented as the comment's)
    if (!nodes.isEmpty()) {
      TreeElement firstAdded = nodes.get(0), lastAdded = nodes.get(nodes.size() - 1);
      if (isEndOfLineComment(firstAdded.getTreePrev()) && !startsWithLineBreak(firstAdded)) {
        rawInsertChildren(com.intellij.lang.ASTFactory.whitespace("\n" + lineIndent(firstAdded.getTreePrev())), firstAdded);
      }
      if (isEndOfLineComment(lastAdded) && lastAdded.getTreeNext() != null && !startsWithLineBreak(lastAdded.getTreeNext())) {
        rawInsertChildren(com.intellij.lang.ASTFactory.whitespace("\n" + lineIndent(lastAdded)), lastAdded.getTreeNext());
      }
    }
    if (!nodes.isEmpty()) fireChange(com.intellij.psi.impl.PsiTreeChangeEventImpl.PsiEventType.CHILD_ADDED, nodes.get(0), null);
    return nodes.isEmpty() ? null : nodes.get(0);
  }

  /**
   * Only unlinks the child and fires the removal; the platform's CompositeElement deletes through
   * its code edit util, which also tidies the white space around the removed child.
   */
  public void deleteChildInternal(ASTNode child) {
    removeChild(child);
  }

  @Override
  public CompositeElement clone() {
    CompositeElement copy = (CompositeElement)super.clone();
    copy.myWrapper = null;
    copy.myFirstChild = copy.myLastChild = null;
    copy.myLengthStamp = -1;
    if (this instanceof LazyParseableElement && !((LazyParseableElement)this).isParsed()) return copy;
    for (TreeElement c = getFirstChildNode(); c != null; c = c.myNext) {
      TreeElement cc = c.clone();
      cc.myParent = copy;
      cc.myPrev = copy.myLastChild;
      if (copy.myLastChild == null) copy.myFirstChild = cc; else copy.myLastChild.myNext = cc;
      copy.myLastChild = cc;
    }
    return copy;
  }
}
