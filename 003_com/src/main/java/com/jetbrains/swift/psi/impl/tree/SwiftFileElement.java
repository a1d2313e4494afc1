package com.jetbrains.swift.psi.impl.tree;

import com.intellij.psi.impl.source.tree.FileElement;
import com.jetbrains.swift.lexer.SwiftTokenTypes;

import org.jetbrains.annotations.NotNull;

/**
 * Root node of a Swift file's tree; its element type is the Swift file element type, and the
 * file's text is parsed lazily beneath it.
 */
public class SwiftFileElement extends FileElement {
  public SwiftFileElement(@NotNull CharSequence text) {
    super(SwiftTokenTypes.SWIFT_FILE, text);
  }
}
