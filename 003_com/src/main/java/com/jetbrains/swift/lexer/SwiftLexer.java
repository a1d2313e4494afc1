/*
 * Builds the Swift lexer as a chain: a flex scanner that tells bare-slash regex literals from
 * operators, a layer that strips multiline string indentation, then merging of adjacent
 * whitespace, comment, string-content and regex-content tokens, all under look-ahead.
 */
package com.jetbrains.swift.lexer;

import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.LookAheadLexer;
import com.intellij.lexer.MergingLexerAdapter;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.swift.SwiftParserTypes;

public class SwiftLexer extends LookAheadLexer {

  public SwiftLexer() {
    this(new SwiftBareSlashRegexFromOperatorDifferentiatingSwiftLexer.DefaultSnippetParser());
  }

  public SwiftLexer(SwiftBareSlashRegexFromOperatorDifferentiatingSwiftLexer.SnippetParser snippetParser) {
    // Calls onReset before the flex reset so the scanner's hook runs every time the adapter
    // restarts lexing on a buffer or range.
    this(new FlexAdapter(new SwiftBareSlashRegexFromOperatorDifferentiatingSwiftLexer(snippetParser) {
      @Override
      public void reset(CharSequence buffer, int start, int end, int initialState) {
        onReset();
        super.reset(buffer, start, end, initialState);
      }
    }));
  }

  /**
   * Protected so subclasses can pass another base lexer; merging wraps the indent-stripping layer,
   * so coalescing sees its output.
   */
  protected SwiftLexer(final Lexer original) {
    super(new MergingLexerAdapter(new SwiftMultilineStringIndentStrippingLexer(original),
                                  TokenSet.create(TokenType.WHITE_SPACE, SwiftParserTypes.EOL_COMMENT, SwiftParserTypes.BLOCK_COMMENT,
                                                  SwiftParserTypes.ISTRING_CONTENT, SwiftParserTypes.REGEX_CONTENT)));
  }
}
