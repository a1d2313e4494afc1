// Stand-in for the IDE platform: an editable text that tells its listeners (and the editor factory's) of each change and moves its range markers.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DocumentImpl extends UserDataHolderBase implements Document {
  private final StringBuilder myText;
  private final List<DocumentListener> myListeners = new CopyOnWriteArrayList<>();
  private final List<RangeMarkerImpl> myMarkers = new ArrayList<>();
  private long myModificationStamp;
  private boolean myWritable = true;

  public DocumentImpl(CharSequence text) {
    myText = new StringBuilder(text);
  }

  @Override
  public CharSequence getCharsSequence() {
    return myText;
  }

  @Override
  public String getText() {
    return myText.toString();
  }

  @Override
  public int getTextLength() {
    return myText.length();
  }

  @Override
  public void insertString(int offset, CharSequence s) {
    change(offset, offset, s);
  }

  @Override
  public void deleteString(int startOffset, int endOffset) {
    change(startOffset, endOffset, "");
  }

  @Override
  public void replaceString(int startOffset, int endOffset, CharSequence s) {
    change(startOffset, endOffset, s);
  }

  @Override
  public void setText(CharSequence text) {
    change(0, myText.length(), text);
  }

  /**
   * Edits here need no write action and ignore the read-only flag, unlike the platform's document,
   * which requires a write action and refuses edits to a read-only document.
   */
  private void change(int start, int end, CharSequence newText) {
    if (start < 0 || end < start || end > myText.length()) {
      throw new IndexOutOfBoundsException("Wrong range: " + start + ".." + end + " in a text of " + myText.length());
    }
    String oldFragment = myText.substring(start, end);
    String newFragment = newText.toString();
    DocumentEvent event = new DocumentEvent(this, start, oldFragment, newFragment, myModificationStamp);
    for (DocumentListener listener : myListeners) listener.beforeDocumentChange(event);
    EditorFactory.getInstance().fireBeforeDocumentChange(event);
    myText.replace(start, end, newFragment);
    // The stamp goes up by one per change; the platform takes it from a global time counter
    // instead.
    myModificationStamp++;
    synchronized (myMarkers) {
      for (RangeMarkerImpl marker : myMarkers) marker.documentChanged(start, end - start, newFragment.length());
    }
    for (DocumentListener listener : myListeners) listener.documentChanged(event);
    EditorFactory.getInstance().fireDocumentChanged(event);
  }

  @Override
  public long getModificationStamp() {
    return myModificationStamp;
  }

  @Override
  public boolean isWritable() {
    return myWritable;
  }

  public void setReadOnly(boolean readOnly) {
    myWritable = !readOnly;
  }

  @Override
  public void addDocumentListener(DocumentListener listener) {
    myListeners.add(listener);
  }

  @Override
  public void addDocumentListener(DocumentListener listener, Disposable parentDisposable) {
    myListeners.add(listener);
    Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }

  @Override
  public void removeDocumentListener(DocumentListener listener) {
    myListeners.remove(listener);
  }

  @Override
  public RangeMarker createRangeMarker(int startOffset, int endOffset) {
    RangeMarkerImpl marker = new RangeMarkerImpl(this, startOffset, endOffset);
    synchronized (myMarkers) {
      myMarkers.add(marker);
    }
    return marker;
  }

  void removeRangeMarker(RangeMarkerImpl marker) {
    synchronized (myMarkers) {
      myMarkers.remove(marker);
    }
  }

  @Override
  public String toString() {
    return "DocumentImpl[" + myText.length() + " chars]";
  }
}
