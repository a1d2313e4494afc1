// Stand-in for the IDE platform: a range of a document that moves with the edits around it.
package com.intellij.openapi.editor;

import com.intellij.openapi.util.Segment;
import com.intellij.openapi.util.TextRange;

public interface RangeMarker extends Segment {
  Document getDocument();

  @Override
  int getStartOffset();

  @Override
  int getEndOffset();

  /** False once an edit removed the range's text. */
  boolean isValid();

  void setGreedyToLeft(boolean greedy);

  void setGreedyToRight(boolean greedy);

  boolean isGreedyToLeft();

  boolean isGreedyToRight();

  void dispose();

  default TextRange getTextRange() {
    return new TextRange(getStartOffset(), getEndOffset());
  }
}
