// Stand-in for the IDE platform: only what this program calls.
package com.intellij.ui.content.impl;

import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;

/**
 * Holds a tab's component and name; dispose does nothing here, while the platform's tab releases
 * its component.
 */
public class ContentImpl implements Content {
  private ContentManager myManager;
  private final javax.swing.JComponent myComponent;
  private final String myDisplayName;

  public ContentImpl() {
    this(null, null);
  }

  public ContentImpl(javax.swing.JComponent component, String displayName) {
    myComponent = component;
    myDisplayName = displayName;
  }

  @Override
  public javax.swing.JComponent getComponent() {
    return myComponent;
  }

  @Override
  public String getDisplayName() {
    return myDisplayName;
  }

  @Override
  public void dispose() {
  }

  @Override
  public ContentManager getManager() {
    return myManager;
  }

  public void setManager(ContentManager manager) {
    myManager = manager;
  }
}
