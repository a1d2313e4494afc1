// Stand-in for the IDE platform: the TODO indexer of a file type (`todoIndexer`) whose indexing lexer counts the TODO
// items: the text is run through the lexer and the count of each TODO pattern is the index entry.
package com.intellij.psi.impl.cache.impl.todo;

import com.intellij.lexer.Lexer;
import com.intellij.psi.impl.cache.impl.OccurrenceConsumer;
import com.intellij.psi.search.IndexPattern;

import java.util.Map;

public abstract class LexerBasedTodoIndexer {
  public abstract Lexer createLexer(OccurrenceConsumer consumer);

  public Map<IndexPattern, Integer> map(CharSequence text) {
    OccurrenceConsumer consumer = new OccurrenceConsumer();
    Lexer lexer = createLexer(consumer);
    lexer.start(text, 0, text.length(), 0);
    while (lexer.getTokenType() != null) lexer.advance();
    return consumer.getTodoCounts();
  }
}
