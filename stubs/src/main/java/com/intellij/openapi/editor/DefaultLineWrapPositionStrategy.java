// Stand-in for the IDE platform: picks where a long line is wrapped: the last space or tab at or before the preferred
// offset whose position canUseOffset accepts (else, if allowed, the first one after it); -1 when there is none.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;

public class DefaultLineWrapPositionStrategy {
  public int calculateWrapPosition(Document document, Project project, int startOffset, int endOffset, int maxPreferredOffset,
                                   boolean allowToBeyondMaxPreferredOffset, boolean isSoftWrap) {
    CharSequence text = document.getCharsSequence();
    int limit = Math.min(maxPreferredOffset, endOffset - 1);
    for (int offset = limit; offset > startOffset; offset--) {
      char c = text.charAt(offset);
      if ((c == ' ' || c == '\t') && canUseOffset(document, offset, false)) return offset;
    }
    if (allowToBeyondMaxPreferredOffset) {
      for (int offset = Math.max(limit + 1, startOffset + 1); offset < endOffset; offset++) {
        char c = text.charAt(offset);
        if ((c == ' ' || c == '\t') && canUseOffset(document, offset, false)) return offset;
      }
    }
    return -1;
  }

  protected boolean canUseOffset(Document document, int offset, boolean virtual) {
    return true;
  }
}
