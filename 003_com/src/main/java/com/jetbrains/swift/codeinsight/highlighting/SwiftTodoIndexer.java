package com.jetbrains.swift.codeinsight.highlighting;

import com.intellij.lexer.Lexer;
import com.intellij.psi.impl.cache.impl.OccurrenceConsumer;
import com.intellij.psi.impl.cache.impl.todo.LexerBasedTodoIndexer;
import com.jetbrains.swift.lexer.SwiftFilteringLexer;

import org.jetbrains.annotations.NotNull;

public class SwiftTodoIndexer extends LexerBasedTodoIndexer {
  @NotNull
  @Override
  public Lexer createLexer(@NotNull final OccurrenceConsumer consumer) {
    return new SwiftFilteringLexer(consumer);
  }
}
