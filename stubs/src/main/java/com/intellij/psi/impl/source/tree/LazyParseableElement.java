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
    rawRemoveRange(getFirstChildNode(), null);
    myText = text.toString();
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
}
