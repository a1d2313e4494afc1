// Stand-in for the IDE platform: told of each whitespace or comment token the builder skips.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

public interface WhitespaceSkippedCallback {
  void onSkip(IElementType type, int start, int end);
}
