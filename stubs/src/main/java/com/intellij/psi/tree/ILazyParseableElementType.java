// Stand-in for the IDE platform: a node type whose text is parsed only when its children are first asked for.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.lang.PsiParser;
import com.intellij.lang.parser.GeneratedParserUtilBase;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.function.BiFunction;

public class ILazyParseableElementType extends IElementType {
  public ILazyParseableElementType(String debugName) {
    this(debugName, null);
  }

  public ILazyParseableElementType(String debugName, Language language) {
    super(debugName, language);
  }

  protected ILazyParseableElementType(String debugName, Language language, boolean register) {
    super(debugName, language, register);
  }

  /** Parses the chameleon's text; returns the first of the new child nodes (the rest are its next siblings). */
  public ASTNode parseContents(ASTNode chameleon) {
    PsiElement psi = chameleon.getTreeParent() != null ? chameleon.getTreeParent().getPsi() : chameleon.getPsi();
    return doParseContents(chameleon, psi);
  }

  protected ASTNode doParseContents(ASTNode chameleon, PsiElement psi) {
    Project project = psi == null ? null : psi.getProject();
    Language language = getLanguageForParser(psi);
    PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(project, chameleon, null, language, chameleon.getChars());
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
    if (definition == null) throw new IllegalStateException("No parser definition for " + language);
    PsiParser parser = definition.createParser(project);
    return parser.parse(this, builder).getFirstChildNode();
  }

  /** Runs one grammar rule over the chameleon's text in a collapsed section of this type. */
  protected ASTNode parseContents(ASTNode chameleon, PsiElement psi, BiFunction<? super PsiBuilder, ? super Integer, Boolean> parse) {
    Project project = psi == null ? null : psi.getProject();
    PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(project, chameleon, null, getLanguage(), chameleon.getChars());
    builder = GeneratedParserUtilBase.adapt_builder_(this, builder, null, null);
    PsiBuilder.Marker m = GeneratedParserUtilBase.enter_section_(builder, 0, GeneratedParserUtilBase._COLLAPSE_, null);
    boolean r = parse.apply(builder, 0);
    GeneratedParserUtilBase.exit_section_(builder, 0, m, this, r, true, GeneratedParserUtilBase.TRUE_CONDITION);
    return builder.getTreeBuilt().getFirstChildNode();
  }

  protected Language getLanguageForParser(PsiElement psi) {
    return getLanguage();
  }

  /** The node made for a chameleon of this type with the given text; null means a plain lazy element. */
  public ASTNode createNode(CharSequence text) {
    return null;
  }

}
