// Stand-in for the IDE platform: only what this program calls.
package com.intellij.ui.content.impl;

import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;

public class ContentImpl implements Content {
  private ContentManager myManager;

  @Override
  public ContentManager getManager() {
    return myManager;
  }

  public void setManager(ContentManager manager) {
    myManager = manager;
  }
}
