// Stand-in for the IDE platform: a words scanner over a lexer: identifiers, comments and literals by token sets.
package com.intellij.lang.cacheBuilder;

import com.intellij.lexer.Lexer;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.Processor;

public class DefaultWordsScanner extends VersionedWordsScanner {
  private final Lexer lexer;
  private final TokenSet identifiers;
  private final TokenSet comments;
  private final TokenSet literals;

  public DefaultWordsScanner(Lexer lexer, TokenSet identifierTokenSet, TokenSet commentTokenSet, TokenSet literalTokenSet) {
    this.lexer = lexer;
    this.identifiers = identifierTokenSet;
    this.comments = commentTokenSet;
    this.literals = literalTokenSet;
  }

  @Override
  public void processWords(CharSequence fileText, Processor<? super WordOccurrence> processor) {
    lexer.start(fileText);
    WordOccurrence occurrence = new WordOccurrence(fileText, 0, 0, null);
    IElementType type;
    while ((type = lexer.getTokenType()) != null) {
      if (identifiers.contains(type)) {
        occurrence.init(fileText, lexer.getTokenStart(), lexer.getTokenEnd(), WordOccurrence.Kind.CODE);
        if (!processor.process(occurrence)) return;
      }
      else if (comments.contains(type)) {
        if (!stripWords(processor, fileText, lexer.getTokenStart(), lexer.getTokenEnd(), WordOccurrence.Kind.COMMENTS, occurrence, false)) return;
      }
      else if (literals.contains(type)) {
        if (!stripWords(processor, fileText, lexer.getTokenStart(), lexer.getTokenEnd(), WordOccurrence.Kind.LITERALS, occurrence, false)) return;
      }
      lexer.advance();
    }
  }

  /** Reports each run of identifier characters between start and end as a word of the kind. */
  public static boolean stripWords(Processor<? super WordOccurrence> processor, CharSequence tokenText, int from, int to,
                                   WordOccurrence.Kind kind, WordOccurrence occurrence, boolean mayHaveFileRefs) {
    int index = from;
    while (index < to) {
      while (index < to && !Character.isJavaIdentifierPart(tokenText.charAt(index))) index++;
      int start = index;
      while (index < to && Character.isJavaIdentifierPart(tokenText.charAt(index))) index++;
      // The mayHaveFileRefs argument is ignored in this stub; in the platform, when it is true,
      // each word is also reported a second time with kind FOREIGN_LANGUAGE.
      if (start < index) {
        occurrence.init(tokenText, start, index, kind);
        if (!processor.process(occurrence)) return false;
      }
    }
    return true;
  }
}
