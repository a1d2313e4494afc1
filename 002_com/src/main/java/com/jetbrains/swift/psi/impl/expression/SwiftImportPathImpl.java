/*
 * Models a dotted import path as nested path nodes, where each node holds its qualifier path as a
 * child plus its own final name segment. getNameElement finds that segment, and getRangeInElement
 * turns it into a range relative to this node. getCanonicalText rebuilds the full dotted text
 * recursively, and createSwiftReference uses that text as the reference name.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftImportPathReferenceImpl;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference;
import com.jetbrains.swift.psi.SwiftImportPath;
import com.jetbrains.swift.psi.impl.SwiftReferenceElementBase;
import com.jetbrains.swift.symbols.SwiftSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftImportPathImpl extends SwiftReferenceElementBase<SwiftSymbol> implements SwiftImportPath {

  public SwiftImportPathImpl(ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  public SwiftReference<SwiftSymbol> createSwiftReference() {
    SwiftImportPathReferenceImpl pathReference = new SwiftImportPathReferenceImpl(getCanonicalText(), this);
    return pathReference;
  }

  @Override
  public TextRange getRangeInElement() {
    PsiElement name = getNameElement();
    if (name == null) {
      return TextRange.EMPTY_RANGE;
    }
    // Converts the name's absolute offset to one relative to this node: a path starting at 10 with
    // its name at 14, 6 long, gives range (4, 10).
    int offsetInParent = name.getTextRange().getStartOffset() - getTextRange().getStartOffset();
    return TextRange.from(offsetInParent, name.getTextLength());
  }

  @Nullable
  @Override
  public PsiElement getNameElement() {
    // Walks backward from the last child, skipping comments, whitespace, the nested qualifier path
    // and dot tokens. For `A.B` it stops at `B`, and it returns null if only skipped children
    // exist.
    PsiElement nameElement = getLastChild();
    while (nameElement != null &&
           (nameElement instanceof PsiComment ||
            nameElement instanceof PsiWhiteSpace ||
            nameElement instanceof SwiftImportPath ||
            nameElement.getText().equals("."))) {

      nameElement = nameElement.getPrevSibling();
    }
    return nameElement;
  }

  @NotNull
  @Override
  public String getCanonicalText() {
    PsiElement element = getNameElement();
    String elementText = element != null ? element.getText() : "";
    SwiftImportPathImpl importPath = PsiTreeUtil.getChildOfType(this, SwiftImportPathImpl.class);
    // Recursion adds the qualifier first: qualifier `A.B` with name `C` gives "A.B.C". With no
    // name element, the text ends in a dot, as in "A.B.".
    String importPathText = importPath != null ? importPath.getCanonicalText() + "." + elementText : elementText;
    assert importPathText != null;
    return importPathText;
  }

  @Override
  public boolean isReferenceTo(PsiElement element) {
    // Compares through the PSI manager's equivalence check, not identity.
    return getManager().areElementsEquivalent(resolve(), element);
  }

  @Nullable
  @Override
  public SwiftImportPath getQualifier() {
    return (SwiftImportPath)findChildByType(SwiftParserTypes.IMPORT_PATH);
  }
}
