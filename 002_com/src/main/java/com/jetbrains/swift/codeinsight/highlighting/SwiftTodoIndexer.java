package com.jetbrains.swift.codeinsight.highlighting;

import com.intellij.lexer.Lexer;
import com.intellij.psi.impl.cache.impl.OccurrenceConsumer;
import com.intellij.psi.impl.cache.impl.todo.LexerBasedTodoIndexer;
import com.jetbrains.swift.lexer.SwiftFilteringLexer;

public class SwiftTodoIndexer extends LexerBasedTodoIndexer {
    @Override
    public Lexer createLexer(OccurrenceConsumer consumer) {
        return new SwiftFilteringLexer(consumer);
    }
}
