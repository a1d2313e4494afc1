/*
 * Wires .strings files into the platform's parsing. The C-family lexer yields tokens,
 * OCStringsFileParser turns them into a tree rooted at STRINGS_FILE, and createFile and
 * createElement turn that tree's root and inner nodes into PSI.
 */
package com.jetbrains.cidr.xcode.strings;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.cidr.lang.lexer.OCLexer;
import com.jetbrains.cidr.lang.parser.OCTokenTypes;
import com.jetbrains.cidr.lang.psi.impl.OCLocalizedStringImpl;
import org.jetbrains.annotations.NotNull;

/**
 * The parser definition of {@code .strings} files: the C-family lexer's tokens, parsed by {@link OCStringsFileParser}
 * into {@link OCStringsFileImpl} with one localized-string pair per {@code key = value;} entry.
 */
public class OCStringsParserDefinition implements ParserDefinition {
  /**
   * These are the comment tokens the tree builder skips, so block and line comments may stand
   * between entries.
   */
  private static final TokenSet COMMENTS = TokenSet.create(OCTokenTypes.BLOCK_COMMENT, OCTokenTypes.EOL_COMMENT);
  private static final TokenSet STRINGS = TokenSet.create(OCTokenTypes.STRING_LITERAL);

  @Override
  public Lexer createLexer(Project project) {
    // Creates a new lexer per call, since a lexer keeps its position as state.
    return new OCLexer();
  }

  @Override
  public PsiParser createParser(Project project) {
    return new OCStringsFileParser();
  }

  @Override
  public IFileElementType getFileNodeType() {
    return OCStringsFileElementTypes.STRINGS_FILE;
  }

  @Override
  public TokenSet getCommentTokens() {
    return COMMENTS;
  }

  @Override
  public TokenSet getStringLiteralElements() {
    return STRINGS;
  }

  @Override
  public PsiElement createElement(ASTNode node) {
    // Only LOCALIZED_STRING nodes get a PSI class; a new composite element type from the parser
    // needs its own branch here, or building its PSI throws.
    if (node.getElementType() == OCStringsFileElementTypes.LOCALIZED_STRING) return new OCLocalizedStringImpl(node);
    throw new IllegalArgumentException("Unknown element type: " + node.getElementType());
  }

  @Override
  public PsiFile createFile(@NotNull FileViewProvider viewProvider) {
    return new OCStringsFileImpl(viewProvider);
  }
}
