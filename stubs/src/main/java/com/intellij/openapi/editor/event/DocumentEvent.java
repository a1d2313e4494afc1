// Stand-in for the IDE platform: one change of a document's text (the old fragment at offset replaced by the new one).
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Document;

import java.util.EventObject;

/**
 * Lengths come from the fragments: replacing "ab" at offset 3 by "xyz" gives old length 2 and new
 * length 3.
 */
public class DocumentEvent extends EventObject {
  private final int myOffset;
  private final CharSequence myOldFragment;
  private final CharSequence myNewFragment;
  private final long myOldTimeStamp;

  public DocumentEvent(Document document, int offset, CharSequence oldFragment, CharSequence newFragment, long oldTimeStamp) {
    super(document);
    myOffset = offset;
    myOldFragment = oldFragment;
    myNewFragment = newFragment;
    myOldTimeStamp = oldTimeStamp;
  }

  public Document getDocument() {
    return (Document)getSource();
  }

  public int getOffset() {
    return myOffset;
  }

  public int getOldLength() {
    return myOldFragment.length();
  }

  public int getNewLength() {
    return myNewFragment.length();
  }

  public CharSequence getOldFragment() {
    return myOldFragment;
  }

  public CharSequence getNewFragment() {
    return myNewFragment;
  }

  public long getOldTimeStamp() {
    return myOldTimeStamp;
  }

  @Override
  public String toString() {
    return "DocumentEvent(" + myOffset + ", '" + myOldFragment + "' -> '" + myNewFragment + "')";
  }
}
