/*
 * Gives a Swift implicit member expression, a member name written with no explicit qualifier, its
 * name, reference, type and rewrite behaviour. The name token is the child whose type is in
 * IMPLICIT_REFERENCE_NAMES, and the range, canonical text and rewriting all read it.
 * createSwiftReference picks the reference kind from where the element sits, and inferType
 * resolves that reference and needs exactly one result. addQualifier turns the expression into an
 * explicitly qualified reference.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.jetbrains.swift.codeinsight.resolve.SwiftMutatingUtils;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftImplicitlyQualifiedKeyPathReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftImplicitlyQualifiedReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.EscapeKind;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftEnumCasePattern;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftExpressionPattern;
import com.jetbrains.swift.psi.SwiftImplicitMemberExpression;
import com.jetbrains.swift.psi.SwiftNameUtil;
import com.jetbrains.swift.psi.SwiftPsiElementFactory;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.impl.SwiftExpressionReferenceElementBase;
import com.jetbrains.swift.psi.impl.SwiftPsiUtil;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.SwiftVariableSymbol;
import com.jetbrains.swift.symbols.impl.SwiftWrappedPropertyProjectedSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftImplicitMemberExpressionImpl extends SwiftExpressionReferenceElementBase<SwiftSymbol>
  implements SwiftImplicitMemberExpression {

  public SwiftImplicitMemberExpressionImpl(final ASTNode n) {
    super(n);
  }

  /**
   * Returns null when the parser produced no name token, and the range and canonical text methods
   * below then fall back to empty values.
   */
  public @Nullable PsiElement getNameElement() {
    return findChildByType(SwiftTokenTypes.IMPLICIT_REFERENCE_NAMES);
  }

  public @NotNull TextRange getRangeInElement() {
    final PsiElement keyword = getNameElement();
    if (keyword == null) {
      return TextRange.EMPTY_RANGE;
    }
    // The offset is taken within this element, so a name token that starts one character in with
    // length 3 gives the range 1 to 4.
    return TextRange.from(keyword.getStartOffsetInParent(), keyword.getTextLength());
  }

  public @NotNull String getCanonicalText() {
    PsiElement nameElement = getNameElement();
    // The name token's text is unescaped before it is returned, and a missing name yields the
    // empty string rather than null.
    return nameElement == null ? "" : SwiftNameUtil.unescapeName(nameElement.getText());
  }

  @NotNull
  @Override
  public SwiftReference<? extends SwiftSymbol> createSwiftReference() {
    PsiElement parent = getParent();
    // Directly inside an enum case pattern or an expression pattern, the plain implicitly
    // qualified reference is used even when a key path encloses the element.
    boolean inPattern = (parent instanceof SwiftEnumCasePattern || parent instanceof SwiftExpressionPattern);
    if (!inPattern && SwiftPsiUtil.getContainingKeyPathExpression(this) != null) {
      return new SwiftImplicitlyQualifiedKeyPathReference(this);
    }
    else {
      return new SwiftImplicitlyQualifiedReference(this);
    }
  }

  public boolean isMutable() {
    // The result is cached per element by the symbols manager, and when inference cannot decide
    // (null) the expression is treated as mutable.
    return getSymbolsManager().cacheIsMutable(this, () -> ObjectUtils.coalesce(SwiftMutatingUtils.inferIsMutable(this), true));
  }

  @Override
  public boolean isMetaTypeReference() {
    // An implicit member expression never counts as a metatype reference.
    return false;
  }

  @Override
  protected boolean isReferenceTo(@NotNull SwiftSymbol resolved, @NotNull SwiftSymbol symbol) {
    // When resolution gave a projected wrapped-property symbol, the plain variable symbol is
    // wrapped the same way so the base class compares like with like.
    if (symbol instanceof SwiftVariableSymbol && resolved instanceof SwiftWrappedPropertyProjectedSymbol) {
      symbol = new SwiftWrappedPropertyProjectedSymbol((SwiftVariableSymbol)symbol);
    }
    return super.isReferenceTo(resolved, symbol);
  }

  @Override
  public SwiftExpression addQualifier(@NotNull SwiftExpression qualifier) {
    final SwiftPsiElementFactory psiElementFactory = SwiftPsiElementFactory.getInstance(this);
    // Looked up on the AST node, not the PSI child, because this node is moved into the new
    // expression below.
    final ASTNode origNameNode = getNode().findChildByType(SwiftTokenTypes.IMPLICIT_REFERENCE_NAMES);
    // an implicit `.init(...)` call is replaced by the qualifier alone
    if (origNameNode == null || origNameNode.getText().equals("init") && getParent() instanceof SwiftCallExpression) {
      return replaceWithExpression(qualifier);
    }
    // A throwaway reference expression with the name "x" is parsed only to get a node of the right
    // shape.
    final SwiftReferenceExpression newExpr = psiElementFactory.createReferenceExpressionFromText("x", this, false);
    ASTNode newNameNode = newExpr.getNode();
    // Its name child is swapped for the original name node, which moves that node out of this
    // element, so the new expression keeps the same name.
    newNameNode.replaceChild(newNameNode.getFirstChildNode(), origNameNode);
    // The qualifier is set only after the name is in place, and the finished expression then
    // replaces this one in the tree.
    newExpr.setQualifier(qualifier);
    return replaceWithExpression(newExpr);
  }


  @NotNull
  @Override
  protected SwiftType inferType() {
    String name = getName();
    // A placeholder name gets the SOFT type without resolving anything.
    if (name != null && SwiftNameUtil.isPlaceholder(name)) {
      return SwiftType.SOFT;
    }

    final List<? extends SwiftSymbolResult<? extends SwiftSymbol>> symbolResults = multiResolveReference();
    // Zero results or more than one (ambiguous) both give UNKNOWN, because no single type can be
    // chosen.
    if (symbolResults.size() != 1) return SwiftType.UNKNOWN;
    final SwiftSymbolResult<? extends SwiftSymbol> r = symbolResults.get(0);
    final SwiftSymbol s = r.getSymbol();
    SwiftType type = s.getSwiftType();
    if (type == null) {
      return SwiftType.UNKNOWN;
    }
    // A name that resolves to a type denotes the type itself, so its metatype is returned.
    if (s instanceof SwiftTypeSymbol) {
      return SwiftTypeFactory.getInstance().createImplementationMetaType(type);
    }
    else {
      // Other symbols get their declared type with the resolve result's generic substitutions
      // applied.
      return r.getSubstitutor().substitute(type);
    }
  }

  @NotNull
  @Override
  public EscapeKind getEscapeKind() {
    // Always reports qualifiedRef.
    return EscapeKind.qualifiedRef;
  }
}
