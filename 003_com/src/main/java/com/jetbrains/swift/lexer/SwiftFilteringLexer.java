package com.jetbrains.swift.lexer;

import com.intellij.psi.impl.cache.impl.BaseFilterLexer;
import com.intellij.psi.impl.cache.impl.OccurrenceConsumer;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.swift.SwiftParserTypes;

/**
 * The indexing lexer of Swift files (words and TODO items): identifiers are whole-token code
 * occurrences, string pieces and comments are split into words, comments are also searched for
 * TODO patterns.
 */
public class SwiftFilteringLexer extends BaseFilterLexer {
  public SwiftFilteringLexer(OccurrenceConsumer consumer) {
    super(new SwiftLexer(), consumer);
  }

  @Override
  public void advance() {
    final IElementType tokenType = getDelegate().getTokenType();
    if (tokenType == SwiftParserTypes.IDENTIFIER) {
      // Identifiers are recorded as whole-token code occurrences rather than split into words.
      addOccurrenceInToken(UsageSearchContext.IN_CODE);
    }
    else if (SwiftTokenTypes.ALL_STRINGS.contains(tokenType)) {
      // Interpolated string pieces are indexed like plain strings; only these tokens are scanned
      // with escapes considered.
      scanWordsInToken(UsageSearchContext.IN_STRINGS | UsageSearchContext.IN_FOREIGN_LANGUAGES, false, true);
    }
    else if (SwiftTokenTypes.COMMENTS.contains(tokenType)) {
      scanWordsInToken(UsageSearchContext.IN_COMMENTS, false, false);
      advanceTodoItemCountsInToken();
    }
    else {
      scanWordsInToken(UsageSearchContext.IN_PLAIN_TEXT, false, false);
    }
    // Advanced last, because the scans above read the delegate's current token.
    getDelegate().advance();
  }
}
