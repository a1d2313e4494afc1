// Stand-in for the IDE platform: the inlays of an editor (kept in a list, nothing drawn).
package com.intellij.openapi.editor;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the platform, an inlay keeps the offset it was added at through later edits, and range
 * queries (both limits inclusive) list inlays in order of adding rather than by offset.
 */
public class InlayModel {
  private final Editor editor;
  private final List<Inlay<?>> inlays = new ArrayList<>();

  public InlayModel(Editor editor) {
    this.editor = editor;
  }

  public <T extends EditorCustomElementRenderer> Inlay<T> addInlineElement(int offset, T renderer) {
    return addInlineElement(offset, false, renderer);
  }

  public synchronized <T extends EditorCustomElementRenderer> Inlay<T> addInlineElement(int offset, boolean relatesToPrecedingText, T renderer) {
    Inlay<T> inlay = new Inlay<T>() {
      @Override public Editor getEditor() { return editor; }
      @Override public int getOffset() { return offset; }
      @Override public T getRenderer() { return renderer; }
      @Override public boolean isRelatedToPrecedingText() { return relatesToPrecedingText; }
      @Override public void dispose() { remove(this); }
    };
    inlays.add(inlay);
    return inlay;
  }

  private synchronized void remove(Inlay<?> inlay) {
    inlays.remove(inlay);
  }

  public synchronized List<Inlay<?>> getInlineElementsInRange(int startOffset, int endOffset) {
    List<Inlay<?>> r = new ArrayList<>();
    for (Inlay<?> i : inlays) if (i.getOffset() >= startOffset && i.getOffset() <= endOffset) r.add(i);
    return r;
  }

  @SuppressWarnings("unchecked")
  public synchronized <T> List<Inlay<? extends T>> getInlineElementsInRange(int startOffset, int endOffset, Class<T> type) {
    List<Inlay<? extends T>> r = new ArrayList<>();
    for (Inlay<?> i : inlays) {
      if (i.getOffset() >= startOffset && i.getOffset() <= endOffset && type.isInstance(i.getRenderer())) r.add((Inlay<? extends T>)i);
    }
    return r;
  }
}
