// Stand-in for the IDE platform: the tabs of a tool window (added, selected, found by component, removed).
package com.intellij.ui.content.impl;

import com.intellij.openapi.util.Disposer;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;

import java.util.ArrayList;
import java.util.List;

public class ContentManagerImpl implements ContentManager {
  private final List<Content> myContents = new ArrayList<>();
  private Content mySelected;

  /** Adds the tab; it belongs to this manager until it is removed. */
  @Override
  public synchronized void addContent(Content content) {
    myContents.add(content);
    if (content instanceof ContentImpl impl) impl.setManager(this);
  }

  /** Removes the tab (disposing it if asked); the selection moves to the first tab left. */
  @Override
  public boolean removeContent(Content content, boolean dispose) {
    synchronized (this) {
      if (!myContents.remove(content)) return false;
      if (content instanceof ContentImpl impl) impl.setManager(null);
      if (mySelected == content) mySelected = myContents.isEmpty() ? null : myContents.get(0);
    }
    if (dispose) Disposer.dispose(content);
    return true;
  }

  @Override
  public synchronized Content[] getContents() {
    return myContents.toArray(new Content[0]);
  }

  /** The tab showing the component. */
  @Override
  public synchronized Content getContent(javax.swing.JComponent component) {
    return myContents.stream().filter(c -> c.getComponent() == component).findFirst().orElse(null);
  }

  /** Selects one of this manager's tabs. */
  @Override
  public synchronized void setSelectedContent(Content content) {
    if (myContents.contains(content)) mySelected = content;
  }

  @Override
  public synchronized Content getSelectedContent() {
    return mySelected;
  }
}
