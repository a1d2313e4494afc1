// Stand-in for the IDE platform: makes PsiBuilders over a text, a lexer and a language's parser definition.
package com.intellij.lang;

import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;

/**
 * This stub serves one static instance, where the IDE platform obtains the factory as an
 * application service.
 */
public class PsiBuilderFactory {
  private static final PsiBuilderFactory INSTANCE = new PsiBuilderFactory();

  public static PsiBuilderFactory getInstance() {
    return INSTANCE;
  }

  public PsiBuilder createBuilder(Project project, ASTNode chameleon) {
    return createBuilder(project, chameleon, null, chameleon.getElementType().getLanguage(), chameleon.getChars());
  }

  public PsiBuilder createBuilder(Project project, Lexer lexer, ASTNode chameleon) {
    return createBuilder(project, chameleon, lexer, chameleon.getElementType().getLanguage(), chameleon.getChars());
  }

  public PsiBuilder createBuilder(Project project, ASTNode chameleon, Lexer lexer, Language lang, CharSequence seq) {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(lang);
    if (lexer == null) {
      if (definition == null) throw new IllegalStateException("No parser definition for " + lang);
      lexer = definition.createLexer(project);
    }
    return new PsiBuilderImpl(project, definition, lexer, seq);
  }

  public PsiBuilder createBuilder(ParserDefinition parserDefinition, Lexer lexer, CharSequence seq) {
    return new PsiBuilderImpl(null, parserDefinition, lexer, seq);
  }
}
