// Stand-in for the IDE platform: a tree node that holds its text until its children are first asked for, then
// parses it with its ILazyParseableElementType (again after reparseWith).
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;

public class LazyParseableElement extends CompositeElement {
  private CharSequence myText;
  private boolean myParsing;

  public LazyParseableElement(IElementType type, CharSequence buffer) {
    super(type);
    myText = buffer == null ? null : buffer.toString();
  }

  public boolean isParsed() {
    return myText == null;
  }

  @Override
  protected void ensureParsed() {
    if (myText == null || myParsing) return;
    synchronized (this) {
      if (myText == null || myParsing) return;
      myParsing = true;
      try {
        CharSequence text = myText;
        ASTNode parsed = ((ILazyParseableElementType)getElementType()).parseContents(this);
        myText = null;
        if (parsed != null) {
          TreeElement first = (TreeElement)parsed;
          first.myPrev = null;
          rawAddChildrenWithoutNotifications(first);
        }
        if (getTextLength() != text.length()) {
          throw new IllegalStateException("Text mismatch in " + getElementType() + ": parsed " + getTextLength() + " chars of " + text.length());
        }
      }
      finally {
        myParsing = false;
      }
    }
  }

  /** Takes the text as its contents anew (a committed document changed inside it); its children are parsed from it when next asked for. */
  public void reparseWith(CharSequence text) {
    ensureParsed();
    TreeElement oldChildren = rawRemoveRange(getFirstChildNode(), null);
    myText = text.toString();
    // as the platform's reparse: nodes the change left in place (same type, and same text or matching children) stay,
    // with their PSI, so elements held across a commit remain in the tree
    ensureParsed();
    keepOld(this, oldChildren);
    fireChange(com.intellij.psi.impl.PsiTreeChangeEventImpl.PsiEventType.CHILDREN_CHANGED, null, null);
  }

  @Override
  public int getTextLength() {
    CharSequence text = myText;
    return text != null ? text.length() : super.getTextLength();
  }

  @Override
  public CharSequence getChars() {
    CharSequence text = myText;
    return text != null ? text : super.getChars();
  }

  @Override
  public String getText() {
    return getChars().toString();
  }

  @Override
  public ASTNode findLeafElementAt(int offset) {
    ensureParsed();
    return super.findLeafElementAt(offset);
  }

  /** Puts the old chain's nodes in place of the parent's new children where they match. */
  private static void keepOld(CompositeElement parent, TreeElement oldFirst) {
    java.util.List<TreeElement> olds = new java.util.ArrayList<>(), news = new java.util.ArrayList<>();
    for (TreeElement e = oldFirst; e != null; e = e.myNext) olds.add(e);
    for (TreeElement e = parent.getFirstChildNode(); e != null; e = e.myNext) news.add(e);
    int n = Math.min(olds.size(), news.size()), prefix = 0, suffix = 0;
    while (prefix < n && same(olds.get(prefix), news.get(prefix))) prefix++;
    while (suffix < n - prefix && same(olds.get(olds.size() - 1 - suffix), news.get(news.size() - 1 - suffix))) suffix++;
    boolean middle = olds.size() == news.size();
    for (int i = prefix; middle && i < news.size() - suffix; i++) {
      middle = olds.get(i).getElementType() == news.get(i).getElementType() && olds.get(i) instanceof CompositeElement && news.get(i) instanceof CompositeElement
        && !(olds.get(i) instanceof LazyParseableElement && !((LazyParseableElement)olds.get(i)).isParsed());
    }
    for (TreeElement e : olds) e.myNext = e.myPrev = null;
    for (int i = 0; i < news.size(); i++) {
      int o = i < prefix ? i : i >= news.size() - suffix ? olds.size() - (news.size() - i) : middle ? i : -1;
      if (o < 0) continue;
      TreeElement old = olds.get(o), now = news.get(i);
      if (i >= prefix && i < news.size() - suffix) {
        CompositeElement oldComposite = (CompositeElement)old, newComposite = (CompositeElement)now;
        TreeElement oldGrandChildren = oldComposite.rawRemoveRange(oldComposite.getFirstChildNode(), null);
        TreeElement newGrandChildren = newComposite.rawRemoveRange(newComposite.getFirstChildNode(), null);
        if (newGrandChildren != null) oldComposite.rawAddChildrenWithoutNotifications(newGrandChildren);
        keepOld(oldComposite, oldGrandChildren);
      }
      TreeElement next = now.myNext;
      parent.rawRemoveRange(now, next);
      parent.rawInsertChildren(old, next);
    }
  }

  private static boolean same(TreeElement old, TreeElement now) {
    return old.getElementType() == now.getElementType() && old.getTextLength() == now.getTextLength() && old.getText().equals(now.getText());
  }
}
