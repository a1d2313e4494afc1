// Stand-in for the IDE platform: puts a tab into a tool window, in place of one of the same name.
package com.intellij.util;

import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;

public final class ContentsUtil {
  private ContentsUtil() {
  }

  public static void addOrReplaceContent(ContentManager manager, Content content, boolean select) {
    for (Content old : manager.getContents()) {
      if (old != content && java.util.Objects.equals(old.getDisplayName(), content.getDisplayName())) manager.removeContent(old, true);
    }
    manager.addContent(content);
    if (select) manager.setSelectedContent(content);
  }
}
