// Stand-in for the C-family engine: the PSI of one key = value; pair of a .strings file; key and value are the pair's
// string literals (quotes dropped, escapes resolved) or bare words.
package com.jetbrains.cidr.lang.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.cidr.lang.parser.OCTokenTypes;
import com.jetbrains.cidr.lang.psi.OCLocalizedString;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCLocalizedStringSymbol;

public class OCLocalizedStringImpl extends ASTWrapperPsiElement implements OCLocalizedString {
  private static final TokenSet PARTS = TokenSet.create(OCTokenTypes.STRING_LITERAL, OCTokenTypes.IDENTIFIER);

  public OCLocalizedStringImpl(ASTNode node) {
    super(node);
  }

  @Override
  public String getKey() {
    return part(0);
  }

  @Override
  public String getUnescapedValue() {
    return part(1);
  }

  @Override
  public OCSymbol getSymbol() {
    OCLocalizedString element = this;
    return new OCLocalizedStringSymbol() {
      @Override
      public String getName() {
        return getKey();
      }

      @Override
      public VirtualFile getContainingFile() {
        return element.getContainingFile().getVirtualFile();
      }

      @Override
      public long getComplexOffset() {
        return element.getTextOffset();
      }

      @Override
      public Project getProject() {
        return element.getProject();
      }

      @Override
      public PsiElement locateDefinition(Project project) {
        return element;
      }
    };
  }

  private String part(int index) {
    ASTNode[] parts = getNode().getChildren(PARTS);
    if (parts.length <= index) return null;
    String text = parts[index].getText();
    if (parts[index].getElementType() != OCTokenTypes.STRING_LITERAL) return text;
    return unescape(text.substring(1, text.length() > 1 && text.endsWith("\"") ? text.length() - 1 : text.length()));
  }

  private static String unescape(String text) {
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c != '\\' || i + 1 >= text.length()) {
        result.append(c);
        continue;
      }
      char e = text.charAt(++i);
      if ((e == 'U' || e == 'u') && i + 4 < text.length() && text.substring(i + 1, i + 5).matches("[0-9a-fA-F]{4}")) {
        result.append((char)Integer.parseInt(text.substring(i + 1, i + 5), 16));
        i += 4;
      }
      else {
        result.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e);
      }
    }
    return result.toString();
  }
}
