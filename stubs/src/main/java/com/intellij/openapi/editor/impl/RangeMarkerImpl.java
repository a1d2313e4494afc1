// Stand-in for the IDE platform: a range marker that its document moves on each edit.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.RangeMarker;

public class RangeMarkerImpl implements RangeMarker {
  private final Document myDocument;
  private int myStart;
  private int myEnd;
  private boolean myValid = true;
  private boolean myGreedyToLeft;
  private boolean myGreedyToRight;

  public RangeMarkerImpl(Document document, int start, int end) {
    if (start < 0 || end < start || end > document.getTextLength()) {
      throw new IllegalArgumentException("Wrong range: " + start + ".." + end + " in a text of " + document.getTextLength());
    }
    myDocument = document;
    myStart = start;
    myEnd = end;
  }

  @Override
  public Document getDocument() {
    return myDocument;
  }

  @Override
  public int getStartOffset() {
    return myStart;
  }

  @Override
  public int getEndOffset() {
    return myEnd;
  }

  @Override
  public boolean isValid() {
    return myValid;
  }

  @Override
  public void setGreedyToLeft(boolean greedy) {
    myGreedyToLeft = greedy;
  }

  @Override
  public void setGreedyToRight(boolean greedy) {
    myGreedyToRight = greedy;
  }

  @Override
  public boolean isGreedyToLeft() {
    return myGreedyToLeft;
  }

  @Override
  public boolean isGreedyToRight() {
    return myGreedyToRight;
  }

  @Override
  public void dispose() {
    myValid = false;
    if (myDocument instanceof DocumentImpl) ((DocumentImpl)myDocument).removeRangeMarker(this);
  }

  /** Moves the range for a change of oldLength characters at offset into newLength ones. */
  void documentChanged(int offset, int oldLength, int newLength) {
    if (!myValid) return;
    int oldEnd = offset + oldLength;
    int delta = newLength - oldLength;
    boolean insertion = oldLength == 0;
    if (oldEnd < myStart || oldEnd == myStart && !(insertion && myGreedyToLeft) && !(insertion && myStart == myEnd && myGreedyToRight)) {
      // wholly before the range (an insertion at its start stays outside unless greedy to the left, or into an empty
      // range greedy to the right, which grows)
      myStart += delta;
      myEnd += delta;
    }
    else if (offset > myEnd || offset == myEnd && !(insertion && myGreedyToRight) && !(insertion && myStart == myEnd && myGreedyToLeft)) {
      // wholly after the range
    }
    else if (offset <= myStart && oldEnd >= myEnd && !insertion) {
      // the range's whole text was replaced: it stays only when exactly its own text was
      if (offset == myStart && oldEnd == myEnd) myEnd = myStart + newLength;
      else myValid = false;
    }
    else if (offset < myStart) {
      // the change starts before the range and ends inside it
      myStart = offset + newLength;
      myEnd += delta;
    }
    else if (oldEnd > myEnd) {
      // the change starts inside the range and ends after it
      myEnd = offset + newLength;
    }
    else {
      // the change lies inside the range (or is an insertion at a greedy edge)
      myEnd += delta;
    }
  }

  @Override
  public String toString() {
    return "RangeMarker(" + myStart + "," + myEnd + (myValid ? "" : ", invalid") + ")";
  }
}
