/*
 * Represents a function declaration that has no body, so getBody always returns null and the
 * header range covers the whole element. Most queries delegate to the single DECLARATOR child:
 * name, name identifier, offsets, parameter list, const, noexcept and override or final. When that
 * child is absent, each query falls back to an empty name, offset 0, null or the unknown type.
 * Only the static keyword and the leading return type element are read from this element's own
 * direct children.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.cidr.lang.parser.OCElementTypes;
import com.jetbrains.cidr.lang.parser.OCTokenTypes;
import com.jetbrains.cidr.lang.psi.OCBlockStatement;
import com.jetbrains.cidr.lang.psi.OCCppNamespaceQualifier;
import com.jetbrains.cidr.lang.psi.OCDeclarator;
import com.jetbrains.cidr.lang.psi.OCFunctionPredefinition;
import com.jetbrains.cidr.lang.psi.OCNoexceptSpecifier;
import com.jetbrains.cidr.lang.psi.OCParameterList;
import com.jetbrains.cidr.lang.psi.OCTypeElement;
import com.jetbrains.cidr.lang.psi.impl.OCDeclarationImpl;
import com.jetbrains.cidr.lang.psi.impl.OCDeclaratorImpl;
import com.jetbrains.cidr.lang.psi.visitors.OCVisitor;
import com.jetbrains.cidr.lang.refactoring.changeSignature.OCCallableKind;
import com.jetbrains.cidr.lang.symbols.cpp.OCSymbolWithQualifiedName;
import com.jetbrains.cidr.lang.types.OCFunctionType;
import com.jetbrains.cidr.lang.types.OCPointerType;
import com.jetbrains.cidr.lang.types.OCType;
import com.jetbrains.cidr.lang.types.OCUnknownType;
import com.jetbrains.cidr.lang.util.OCElementUtil;
import com.jetbrains.cidr.lang.util.OCElementsRange;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCFunctionPreDefinitionImpl extends OCDeclarationImpl implements OCFunctionPredefinition {

  public OCFunctionPreDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public OCCallableKind getKind() {
    return OCCallableKind.FUNCTION;
  }

  @Nullable
  @Override
  public OCDeclarator getDeclarator() {
    return (OCDeclarator)findChildByType(OCElementTypes.DECLARATOR);
  }

  @NotNull
  @Override
  public OCType getReturnType() {
    OCDeclarator declarator = getDeclarator();
    // Unwraps at most one pointer level before requiring a function type. For example, a
    // declarator typed as pointer to function returning int yields int, while a declarator whose
    // type is plain int yields the unknown type.
    OCType type = declarator != null ? declarator.getType() : OCUnknownType.INSTANCE;
    if (type instanceof OCPointerType) {
      type = ((OCPointerType)type).getRefType();
    }
    return type instanceof OCFunctionType ? ((OCFunctionType)type).getReturnType() : OCUnknownType.INSTANCE;
  }

  @Override
  @Nullable
  public OCTypeElement getTrailingReturnTypeElement() {
    // Searches only the declarator's direct children, so a TYPE_ELEMENT found there is treated as
    // a trailing return type.
    OCDeclaratorImpl decl = (OCDeclaratorImpl)getDeclarator();
    return decl != null ? (OCTypeElement)decl.findChildByType(OCElementTypes.TYPE_ELEMENT) : null;
  }

  @NotNull
  @Override
  public OCTypeElement getReturnTypeElement() {
    OCTypeElement trailingTypeElement = getTrailingReturnTypeElement();
    // The trailing form wins over the leading type element. The fallback lookup expects a
    // TYPE_ELEMENT directly under this element.
    OCTypeElement result = trailingTypeElement != null ? trailingTypeElement : (OCTypeElement)findNotNullChildByType(OCElementTypes.TYPE_ELEMENT);
    return result;
  }

  @Nullable
  @Override
  public OCParameterList getParameterList() {
    OCDeclaratorImpl decl = (OCDeclaratorImpl)getDeclarator();
    return decl != null ? (OCParameterList)decl.findChildByType(OCElementTypes.PARAMETER_LIST) : null;
  }

  @Override
  public List<OCDeclarator> getParameters() {
    OCParameterList parameterList = getParameterList();
    // Returns null, not an empty list, when there is no declarator or no parameter list, so
    // callers must check for null.
    return parameterList != null ? parameterList.getParameters() : null;
  }

  @Override
  public OCBlockStatement getBody() {
    return null;
  }

  @Override
  public boolean isPossibleStructMember() {
    OCDeclarator d = getDeclarator();
    return d != null && d.isPossibleStructMember();
  }

  @Override
  public boolean isStatic() {
    // Checks this element's own direct children, not the declarator, for the static keyword.
    return findChildByType(OCTokenTypes.STATIC_KEYWORD) != null;
  }

  @Override
  public boolean isConst() {
    OCDeclaratorImpl declarator = (OCDeclaratorImpl)getDeclarator();
    // Only a const token that is a direct child of the declarator counts.
    return declarator != null && declarator.findChildByType(OCTokenTypes.CONST_KEYWORD) != null;
  }

  @Override
  public OCSymbolWithQualifiedName getSymbol() {
    // Asks the containing file for the symbol it built for this element, narrowed to symbols with
    // qualified names.
    return getContainingOCFile().findSymbol(this, OCSymbolWithQualifiedName.class);
  }

  @Override
  public String getName() {
    OCDeclarator decl = getDeclarator();
    // Falls back to an empty string rather than null when no declarator was parsed.
    return decl != null ? decl.getName() : "";
  }

  @Override
  public PsiElement getNameIdentifier() {
    OCDeclarator declarator = getDeclarator();
    return declarator != null ? declarator.getNameIdentifier() : null;
  }

  @Override
  public OCCppNamespaceQualifier getNamespaceQualifier() {
    OCDeclarator decl = getDeclarator();
    return decl != null ? decl.getNamespaceQualifier() : null;
  }

  @Override
  public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
    OCDeclarator declarator = getDeclarator();
    // Without a declarator nothing is renamed and this element is returned unchanged.
    return declarator != null ? declarator.setName(name) : this;
  }

  @Override
  public int getTextOffset() {
    OCDeclarator decl = getDeclarator();
    return decl != null ? decl.getTextOffset() : 0;
  }

  @Override
  public int getComplexOffset() {
    OCDeclarator declarator = getDeclarator();
    return declarator != null ? declarator.getComplexOffset() : 0;
  }

  @Nullable
  @Override
  public OCElementsRange getHeaderRange() {
    OCBlockStatement body = getBody();
    // Because getBody returns null here, the range runs from the first child to the last child.
    // Leading and trailing whitespace and comments are then trimmed off.
    return new OCElementsRange(getFirstChild(), body != null ? body.getPrevSibling() : getLastChild()).trim(OCTokenTypes.WHITE_SPACE_OR_COMMENT_BIT_SET);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitFunctionPredefinition(this);
  }

  @Nullable
  @Override
  public PsiElement getOverrideControlKeyword() {
    final OCDeclarator declaratorSuffix = getDeclarator();
    // Walks only the declarator's direct children in source order and returns the first override
    // or final token. Keywords nested deeper are not found.
    for (PsiElement suffix = declaratorSuffix != null ? declaratorSuffix.getFirstChild() : null;
         suffix != null;
         suffix = suffix.getNextSibling()) {
      final IElementType t = OCElementUtil.getElementType(suffix);
      if (t == OCTokenTypes.OVERRIDE_CPP_KEYWORD || t == OCTokenTypes.FINAL_CPP_KEYWORD) {
        return suffix;
      }
    }
    return null;
  }

  @Nullable
  @Override
  public OCNoexceptSpecifier getNoexceptSpecifier() {
    OCDeclaratorImpl decl = (OCDeclaratorImpl)getDeclarator();
    // A noexcept specifier is only recognised as a direct child of the declarator.
    return decl != null ? (OCNoexceptSpecifier)decl.findChildByType(OCElementTypes.CPP_NOEXCEPT_SPECIFIER) : null;
  }
}
