// Stand-in for the IDE platform: a lazy node type that may be reparsed alone after an edit inside it.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;

public class IReparseableElementType extends ILazyParseableElementType {
  public IReparseableElementType(String debugName) {
    super(debugName);
  }

  public IReparseableElementType(String debugName, Language language) {
    super(debugName, language);
  }

  public IReparseableElementType(String debugName, Language language, boolean register) {
    super(debugName, language, register);
  }

  /** Whether the new text may stand alone as a node of this type. */
  public boolean isParsable(ASTNode parent, CharSequence buffer, Language fileLanguage, Project project) {
    return isParsable(buffer, fileLanguage, project);
  }

  public boolean isParsable(CharSequence buffer, Language fileLanguage, Project project) {
    return false;
  }

  public boolean isReparseable(ASTNode currentNode, CharSequence newText, Language fileLanguage, Project project) {
    return isParsable(currentNode.getTreeParent(), newText, fileLanguage, project);
  }
}
