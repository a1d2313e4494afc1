/*
 * Element type for a whole Swift file that parses lazily. createNode wraps the raw text in a
 * SwiftFileElement, and doParseContents later builds the tree from the chameleon's characters. It
 * uses the Swift parser and a lexer picked for the file's configured Swift version.
 */
package com.jetbrains.swift.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IFileElementType;
import com.jetbrains.swift.SwiftCompilerSettings;
import com.jetbrains.swift.SwiftLanguage;
import com.jetbrains.swift.parser.SwiftParserDefinition;
import com.jetbrains.swift.psi.impl.tree.SwiftFileElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftFileElementType extends IFileElementType {
  public SwiftFileElementType() {
    super(SwiftLanguage.INSTANCE);
  }

  @Nullable
  @Override
  public ASTNode createNode(final CharSequence text) {
    return new SwiftFileElement(text);
  }

  protected ASTNode doParseContents(@NotNull final ASTNode chameleon, @NotNull PsiElement psi) {
    final Project project = psi.getProject();
    // The lexer depends on the Swift version set for this element, so the same text can tokenize
    // differently under different compiler settings.
    Lexer lexer = SwiftParserDefinition.getLexer(SwiftCompilerSettings.getSwiftVersion(psi));
    final PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(project, chameleon, lexer, SwiftLanguage.INSTANCE, chameleon.getChars());
    final ParserDefinition parserDefinition = LanguageParserDefinitions.INSTANCE.forLanguage(SwiftLanguage.INSTANCE);
    final PsiParser parser = parserDefinition.createParser(project);
    final ASTNode node = parser.parse(this, builder);
    // The parser builds a root node of this element type around the contents. Only that root's
    // first child is returned, not the wrapping root.
    return node.getFirstChildNode();
  }
}
