// Stand-in for the IDE platform: the clipboard of the IDE (kept in memory here).
package com.intellij.openapi.ide;

import java.awt.datatransfer.Transferable;

public class CopyPasteManager {
  private static final CopyPasteManager INSTANCE = new CopyPasteManager();
  private volatile Transferable myContents;

  public static CopyPasteManager getInstance() {
    return INSTANCE;
  }

  public void setContents(Transferable content) {
    myContents = content;
  }

  public Transferable getContents() {
    return myContents;
  }
}
