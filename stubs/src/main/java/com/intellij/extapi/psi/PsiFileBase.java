// Stand-in for the IDE platform: the file PSI of a language, whose root type comes from its ParserDefinition.
package com.intellij.extapi.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.tree.IFileElementType;

public abstract class PsiFileBase extends PsiFileImpl {
  private final Language myLanguage;
  private final ParserDefinition myParserDefinition;

  protected PsiFileBase(FileViewProvider viewProvider, Language language) {
    super(viewProvider);
    // This stub keeps the given language as is; the platform picks the matching language among the
    // view provider's languages.
    myLanguage = language;
    myParserDefinition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
    if (myParserDefinition == null) throw new IllegalStateException("No parser definition for " + language);
    IFileElementType nodeType = myParserDefinition.getFileNodeType();
    init(nodeType, nodeType);
  }

  @Override
  public final Language getLanguage() {
    return myLanguage;
  }

  public ParserDefinition getParserDefinition() {
    return myParserDefinition;
  }
}
