// Stand-in for the Ruby plug-in: the parser definition of Ruby (the stand-in lexer and parser; files are RFileImpl).
package org.jetbrains.plugins.ruby.ruby.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyLexer;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RCallImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RConstantImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RFileImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RStringLiteralImpl;

public class RubyParserDefinition implements ParserDefinition {
  @Override
  public Lexer createLexer(Project project) {
    return new RubyLexer();
  }

  @Override
  public PsiParser createParser(Project project) {
    return new RubyParser();
  }

  @Override
  public IFileElementType getFileNodeType() {
    return RubyElementTypes.FILE;
  }

  @Override
  public TokenSet getCommentTokens() {
    return TokenSet.create(RubyTokenTypes.LINE_COMMENT);
  }

  @Override
  public TokenSet getStringLiteralElements() {
    return TokenSet.create(RubyTokenTypes.STRING_CONTENT);
  }

  @Override
  public PsiElement createElement(ASTNode node) {
    IElementType type = node.getElementType();
    if (type == RubyElementTypes.CALL || type == RubyElementTypes.DOT_CALL) return new RCallImpl(node);
    if (type == RubyElementTypes.STRING_LITERAL) return new RStringLiteralImpl(node);
    if (type == RubyElementTypes.CONSTANT) return new RConstantImpl(node);
    return new RPsiElementImpl(node);
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    return new RFileImpl(viewProvider);
  }
}
