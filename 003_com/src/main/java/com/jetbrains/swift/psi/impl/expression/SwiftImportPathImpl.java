/*
 * Models one segment of a dotted import path, whose qualifier is the nested child import path
 * holding the segments before it. Canonical text and qualified name are both built by walking that
 * qualifier chain, and the reference comes from SwiftImportPathReferenceImpl.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftImportPathReferenceImpl;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference;
import com.jetbrains.swift.psi.SwiftImportPath;
import com.jetbrains.swift.psi.impl.SwiftQualifiedReferenceElementBase;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftImportPathImpl
  extends SwiftQualifiedReferenceElementBase<SwiftImportPath, SwiftSymbol>
  implements SwiftImportPath {

  public SwiftImportPathImpl(ASTNode n) {
    super(n);
  }

  @Override
  public @NotNull SwiftReference<SwiftSymbol> createSwiftReference() {
    return new SwiftImportPathReferenceImpl(this);
  }

  @NotNull
  public PsiElement getNameElement() {
    // The name is either an identifier or an operator sign, and findNotNullChildByType fails
    // rather than returning null when neither is present.
    return findNotNullChildByType(TokenSet.create(SwiftParserTypes.IDENTIFIER, SwiftParserTypes.OPERATOR_SIGN));
  }

  @NotNull
  @Override
  public String getCanonicalText() {
    // The canonical text recurses through the qualifiers, so for A.B.C this element yields its own
    // name, C, prefixed with "A.B.".
    String canonicalText = super.getCanonicalText();
    final SwiftImportPath qualifier = getQualifier();
    if (qualifier != null) {
      canonicalText = qualifier.getCanonicalText() +  "." + canonicalText;
    }
    return canonicalText;
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    // Only delegates to the base class.
    return super.isReferenceTo(element);
  }

  public @Nullable SwiftImportPath getQualifier() {
    // The qualifier is a nested IMPORT_PATH child, not a sibling.
    return (SwiftImportPath)findChildByType(SwiftParserTypes.IMPORT_PATH);
  }

  public @NotNull QualifiedName getQualifiedName() {
    final List<String> names = new ArrayList<>();
    // The walk starts at this segment and moves outward, collecting C, B, A for A.B.C, so the list
    // is reversed before the qualified name is built.
    for (SwiftImportPath importPath = this; importPath != null; importPath = importPath.getQualifier()) {
      names.add(importPath.getName());
    }
    return QualifiedName.of(ContainerUtil.reverse(names));
  }
}
