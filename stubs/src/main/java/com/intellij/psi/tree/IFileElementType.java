// Stand-in for the IDE platform: the type of the root node of a file of a language (parsed by the language's parser).
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;

public class IFileElementType extends ILazyParseableElementType {
  public IFileElementType(Language language) {
    this("FILE", language);
  }

  public IFileElementType(String debugName, Language language) {
    super(debugName, language);
  }

  public IFileElementType(String debugName, Language language, boolean register) {
    super(debugName, language, register);
  }

  @Override
  public ASTNode parseContents(ASTNode chameleon) {
    return doParseContents(chameleon, chameleon.getPsi());
  }

}
