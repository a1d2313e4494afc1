/*
 * Base for named Swift elements. The name is read from the first identifier-type child, with
 * wildcards giving no name and escaped names unescaped. The declaration kind comes from locating
 * the owning declaration and mapping that element's node type through a static table, so several
 * element types share one kind. Renaming and finding the owner are delegated to a shared utility.
 */
package com.jetbrains.swift.psi.impl.declarations;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftDeclarationOwner;
import com.jetbrains.swift.psi.SwiftNameUtil;
import com.jetbrains.swift.psi.SwiftNamedElement;
import com.jetbrains.swift.psi.impl.SwiftPsiElementImpl;
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil;

import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftNamedElementImpl extends SwiftPsiElementImpl implements SwiftNamedElement {

  /**
   * Filled once in the static block and only read afterwards; node types absent from it give a
   * null kind.
   */
  private static final Map<IElementType, SwiftDeclarationKind> KIND_MAP = ContainerUtil.newHashMap();

  static {
    KIND_MAP.put(SwiftParserTypes.TYPE_ALIAS_DECLARATION, SwiftDeclarationKind.typeAlias);
    KIND_MAP.put(SwiftParserTypes.CLASS_DECLARATION, SwiftDeclarationKind.classDeclaration);
    KIND_MAP.put(SwiftParserTypes.PROTOCOL_DECLARATION, SwiftDeclarationKind.protocolDeclaration);
    KIND_MAP.put(SwiftParserTypes.ENUM_DECLARATION, SwiftDeclarationKind.enumDeclaration);
    KIND_MAP.put(SwiftParserTypes.STRUCT_DECLARATION, SwiftDeclarationKind.structDeclaration);
    KIND_MAP.put(SwiftParserTypes.ASSOCIATED_TYPE_DECLARATION, SwiftDeclarationKind.associatedType);
    KIND_MAP.put(SwiftParserTypes.ENUM_CASE_CLAUSE, SwiftDeclarationKind.enumCase);
    KIND_MAP.put(SwiftParserTypes.PARAMETER, SwiftDeclarationKind.parameter);
    // Setter, willSet and didSet clauses are classed as parameter declarations, matching the
    // implicit value each one declares.
    KIND_MAP.put(SwiftParserTypes.SETTER_CLAUSE, SwiftDeclarationKind.parameter);
    KIND_MAP.put(SwiftParserTypes.WILL_SET_CLAUSE, SwiftDeclarationKind.parameter);
    KIND_MAP.put(SwiftParserTypes.DID_SET_CLAUSE, SwiftDeclarationKind.parameter);
    KIND_MAP.put(SwiftParserTypes.GENERIC_PARAMETER, SwiftDeclarationKind.genericParameter);
    KIND_MAP.put(SwiftParserTypes.INLINED_PARAMETER, SwiftDeclarationKind.parameter);
    KIND_MAP.put(SwiftParserTypes.OPTIONAL_BINDING_VARIABLE, SwiftDeclarationKind.localVariable);
    KIND_MAP.put(SwiftParserTypes.LABELED_STATEMENT, SwiftDeclarationKind.label);
    KIND_MAP.put(SwiftParserTypes.CASE_ITEM, SwiftDeclarationKind.localVariable);
    KIND_MAP.put(SwiftParserTypes.FOR_IN_STATEMENT, SwiftDeclarationKind.localVariable);
    KIND_MAP.put(SwiftParserTypes.ARGUMENT, SwiftDeclarationKind.argument);
    KIND_MAP.put(SwiftParserTypes.TUPLE_TYPE_ITEM, SwiftDeclarationKind.tupleTypeItem);
    KIND_MAP.put(SwiftParserTypes.CLOSURE_PARAMETER, SwiftDeclarationKind.parameter);
    // This second put for INLINED_PARAMETER replaces the parameter entry above, so that key maps
    // to inlinedParameter.
    KIND_MAP.put(SwiftParserTypes.INLINED_PARAMETER, SwiftDeclarationKind.inlinedParameter);
  }

  public SwiftNamedElementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public SwiftDeclarationKind getDeclarationKind() {
    PsiElement decl = findDeclaration();
    // Without an owning declaration there is no kind.
    if (decl == null) {
      return null;
    }
    // Keyed by the owner's element type, not this element's: a name inside a FOR_IN_STATEMENT is
    // reported as localVariable.
    SwiftDeclarationKind kind = KIND_MAP.get(decl.getNode().getElementType());
    if (kind != null) {
      return kind;
    }
    return null;
  }

  public PsiElement getNameIdentifier() {
    // Takes the first child whose type is in the identifier token set; null when there is none.
    return findChildByType(SwiftTokenTypes.IDENTIFIERS);
  }

  @Nullable
  public String getName() {
    PsiElement identifier = getNameIdentifier();
    if (identifier == null) {
      return null;
    }
    String text = identifier.getText();
    // A wildcard name yields null, so wildcard bindings behave as unnamed.
    if (SwiftNameUtil.isWildcard(text)) {
      return null;
    }
    // Escaped identifiers are returned in their unescaped form.
    return SwiftNameUtil.unescapeName(text);
  }

  @Nullable
  @Override
  public SwiftDeclarationOwner findDeclaration() {
    return SwiftPsiImplUtil.findDeclaration(this);
  }

  @Override
  public PsiElement setName(@NonNls @Nullable String s) throws IncorrectOperationException {
    return SwiftPsiImplUtil.setName(this, s);
  }
}
