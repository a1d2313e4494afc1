/*
 * Root element type of a Swift file. createNode wraps raw text in a Swift-specific file node.
 * doParseContents builds that node's tree using the Swift lexer and the parser from the registered
 * Swift parser definition.
 */
package com.jetbrains.swift.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IFileElementType;
import com.jetbrains.swift.SwiftLanguage;
import com.jetbrains.swift.parser.SwiftParserDefinition;
import com.jetbrains.swift.psi.impl.tree.SwiftFileElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftFileElementType extends IFileElementType{
  public SwiftFileElementType() {
    super(SwiftLanguage.INSTANCE);
  }

  @Nullable
  public ASTNode createNode(CharSequence text) {
    // Gives the file root the Swift file node class instead of a generic one.
    return new SwiftFileElement(text);
  }

  @Override
  protected ASTNode doParseContents(@NotNull final ASTNode chameleon,
                                    @NotNull final PsiElement psi) {
    final Project project = psi.getProject();
    Lexer lexer = SwiftParserDefinition.getLexer();
    // The node's own characters are passed in explicitly, so the builder tokenizes exactly that
    // text with the lexer from SwiftParserDefinition.
    final PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(project, chameleon, lexer, SwiftLanguage.INSTANCE, chameleon.getChars());
    final PsiParser parser = LanguageParserDefinitions.INSTANCE.forLanguage(SwiftLanguage.INSTANCE).createParser(project);
    final ASTNode node = parser.parse(this, builder);
    // parse returns a new root of this element type, and its first child holds the parsed content.
    // Only that child is returned, so the existing chameleon does not get a second file root
    // nested inside it.
    return node.getFirstChildNode();
  }
}
