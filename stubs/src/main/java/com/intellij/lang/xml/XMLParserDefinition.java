// Stand-in for the IDE platform: the parser definition of XML. Its files are XmlFileImpl, which parses the text
// with the JDK's XML parser; no lexer or PSI parser of XML tokens is stood in for.
package com.intellij.lang.xml;

import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.xml.XmlFileImpl;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

public class XMLParserDefinition implements ParserDefinition {
  private static final IFileElementType XML_FILE = new IFileElementType("XML_FILE", XMLLanguage.INSTANCE);

  @Override
  public Lexer createLexer(Project project) {
    throw new UnsupportedOperationException("XML is parsed by XmlFileImpl here, not token by token");
  }

  @Override
  public PsiParser createParser(Project project) {
    throw new UnsupportedOperationException("XML is parsed by XmlFileImpl here, not token by token");
  }

  @Override
  public IFileElementType getFileNodeType() {
    return XML_FILE;
  }

  @Override
  public TokenSet getCommentTokens() {
    return TokenSet.EMPTY;
  }

  @Override
  public TokenSet getStringLiteralElements() {
    return TokenSet.EMPTY;
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    return new XmlFileImpl(viewProvider, XML_FILE);
  }
}
