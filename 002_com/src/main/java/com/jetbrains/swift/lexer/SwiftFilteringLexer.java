/*
 * Feeds the indexing word scanner from a Swift lexer. Each token is sorted by type to choose the
 * search contexts its words are recorded under, and then the underlying lexer moves to the next
 * token.
 */
package com.jetbrains.swift.lexer;

import com.intellij.psi.impl.cache.impl.BaseFilterLexer;
import com.intellij.psi.impl.cache.impl.OccurrenceConsumer;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.swift.SwiftParserTypes;

public class SwiftFilteringLexer extends BaseFilterLexer {
  public SwiftFilteringLexer(OccurrenceConsumer consumer) {
    super(new SwiftLexer(), consumer);
  }

  public void advance() {
    final IElementType tokenType = getDelegate().getTokenType();
    if (tokenType == SwiftParserTypes.IDENTIFIER) {
      // Identifiers are recorded as whole-token occurrences in code, not split into words.
      addOccurrenceInToken(UsageSearchContext.IN_CODE);
    } else if (tokenType == SwiftParserTypes.STRING ||
               tokenType == SwiftParserTypes.ISTRING_CONTENT || tokenType == SwiftParserTypes.ISTRING_BEGIN ||
               tokenType == SwiftParserTypes.ISTRING_END) {
      // Plain strings and the parts of interpolated strings are indexed for string and
      // foreign-language searches.
      scanWordsInToken(UsageSearchContext.IN_STRINGS | UsageSearchContext.IN_FOREIGN_LANGUAGES, false, true);
    } else if (tokenType == SwiftParserTypes.BLOCK_COMMENT || tokenType == SwiftParserTypes.EOL_COMMENT) {
      scanWordsInToken(UsageSearchContext.IN_COMMENTS, false, false);
      advanceTodoItemCountsInToken();
    } else {
      scanWordsInToken(UsageSearchContext.IN_PLAIN_TEXT, false, false);
    }
    // The delegate advances only after scanning, so each scan reads the current token.
    getDelegate().advance();
  }
}
