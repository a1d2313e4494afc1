/*
 * Lazily parsed element type for Swift block comments. createNode creates a
 * SwiftLazyBlockCommentImpl that holds the raw text. doParseContents later parses that text
 * through the shared helper in SwiftLazyCommentElementType.
 */
package com.jetbrains.swift.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.swift.parser.SwiftParser;
import com.jetbrains.swift.psi.impl.SwiftLazyBlockCommentImpl;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftLazyBlockCommentElementType extends SwiftLazyCommentElementType {
  public SwiftLazyBlockCommentElementType(@NonNls String debugName) {
    super(debugName);
  }

  @Nullable
  @Override
  public ASTNode createNode(CharSequence text) {
    return new SwiftLazyBlockCommentImpl(this, text);
  }

  @Override
  protected ASTNode doParseContents(@NotNull ASTNode chameleon, @NotNull PsiElement psi) {
    // The lambda hands the builder and nesting level to SwiftParser.block_comment, so the shared
    // helper parses with the block comment rule.
    return parseContents(chameleon, psi, (builder, level) -> SwiftParser.block_comment(builder, level));
  }
}
