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

  /** Its name is its key. */
  @Override
  public String getName() {
    return getKey();
  }

  /** Puts the name, as a string literal, in place of the pair's key; the pair at the same place after the file's reparse. */
  @Override
  public PsiElement setName(String name) {
    ASTNode[] parts = getNode().getChildren(PARTS);
    com.intellij.psi.PsiFile file = getContainingFile();
    if (parts.length == 0 || file == null) return this;
    com.intellij.psi.PsiDocumentManager documents = com.intellij.psi.PsiDocumentManager.getInstance(getProject());
    com.intellij.openapi.editor.Document document = documents.getDocument(file);
    if (document == null) return this;
    com.intellij.openapi.util.TextRange range = parts[0].getTextRange();
    document.replaceString(range.getStartOffset(), range.getEndOffset(), "\"" + name.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
    documents.commitDocument(document);
    PsiElement leaf = documents.getPsiFile(document).findElementAt(range.getStartOffset());
    PsiElement pair = com.intellij.psi.util.PsiTreeUtil.getParentOfType(leaf, OCLocalizedString.class, false);
    return pair != null ? pair : this;
  }

  private String part(int index) {
    ASTNode[] parts = getNode().getChildren(PARTS);
    if (parts.length <= index) return null;
    String text = parts[index].getText();
    if (parts[index].getElementType() != OCTokenTypes.STRING_LITERAL) return text;
    return unescape(text.substring(1, text.length() > 1 && text.endsWith("\"") ? text.length() - 1 : text.length()));
  }

  /** The text as a .strings literal writes it between its quotes. */
  public static String escape(String text) {
    return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\t", "\\t").replace("\r", "\\r");
  }

  /** The text between a literal's quotes with its escapes resolved. */
  public static String unescape(String text) {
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
