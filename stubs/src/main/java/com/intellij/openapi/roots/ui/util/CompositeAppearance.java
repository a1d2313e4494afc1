// Stand-in for the IDE platform: a text of sections, each with its own text attributes (a tree node's text).
package com.intellij.openapi.roots.ui.util;

import com.intellij.openapi.editor.markup.TextAttributes;
import java.util.ArrayList;
import java.util.List;

public class CompositeAppearance {
  private final List<String> mySections = new ArrayList<>();
  private final DequeEnd myEnding = new DequeEnd();
  private final List<String> myBeginningSections = new ArrayList<>();
  private final DequeBeginning myBeginning = new DequeBeginning();

  /** The end of the text, where sections are appended. */
  public DequeEnd getEnding() { return myEnding; }

  /** The start of the text, where sections are put before the others (in the order they are added). */
  public DequeBeginning getBeginning() { return myBeginning; }

  public String getText() { return String.join("", myBeginningSections) + String.join("", mySections); }

  @Override public boolean equals(Object o) { return o instanceof CompositeAppearance && ((CompositeAppearance)o).mySections.equals(mySections) &&
                                                 ((CompositeAppearance)o).myBeginningSections.equals(myBeginningSections); }
  @Override public int hashCode() { return 31 * myBeginningSections.hashCode() + mySections.hashCode(); }
  @Override public String toString() { return getText(); }

  public class DequeEnd {
    public void addText(String text, TextAttributes attributes) {
      if (text != null) mySections.add(text);
    }
  }

  public class DequeBeginning {
    public void addText(String text, TextAttributes attributes) {
      if (text != null) myBeginningSections.add(text);
    }
  }
}
