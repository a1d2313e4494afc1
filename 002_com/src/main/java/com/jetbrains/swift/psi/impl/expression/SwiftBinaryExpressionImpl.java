/*
 * Types Swift binary expressions and keeps the spacing around the operator consistent after tree
 * edits. getType first asks inferMetaType whether the expression denotes a type, such as a
 * function type written with `->` or a protocol composition written with `&`. Failing that, it
 * derives the type from the operator. addInternal and replaceChildInternal perform the edit and
 * then call normalizeSpaces, which can remove whitespace on one side of the operator to match the
 * other side. It never adds whitespace.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Version;
import com.intellij.psi.PsiElement;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.SwiftCompilerSettings;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftBinaryExpression;
import com.jetbrains.swift.psi.SwiftBinaryOperator;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftOperatorSign;
import com.jetbrains.swift.psi.SwiftParenthesizedExpression;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.impl.types.SwiftFunctionDomainTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftFunctionTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftImplementationMetaType;
import com.jetbrains.swift.psi.impl.types.SwiftOptionalTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftProtocolCompositionTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftProtocolMetaType;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftMetaType;
import com.jetbrains.swift.psi.types.SwiftProtocolCompositionType;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftBinaryExpressionImpl extends SwiftExpressionImpl implements SwiftBinaryExpression {
  public SwiftBinaryExpressionImpl(final ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  public SwiftType getType() {
    return getSymbolsManager().getType(this, (this_) -> {
      final SwiftBinaryOperator operator = this_.getBinaryOperator();
      // The meta type check comes first, so `->` and `&` between type references are typed as
      // types rather than through the operator sign.
      SwiftType metaType = ((SwiftBinaryExpressionImpl)this_).inferMetaType();
      if (metaType != null) return metaType;

      final String text = operator.getText();
      // An assignment expression has the Void type.
      if ("=".equals(text)) return SwiftType.VOID;
      // For operators starting with "as", the right operand's type is used and wrapped in an
      // optional only when it is known and the text ends with "?". For example, with Int on the
      // right, "as?" gives optional Int and "as!" gives Int.
      if (text.startsWith("as")) {
        final SwiftExpression right = this_.getRight();
        SwiftType rightType = right != null ? right.getType() : SwiftType.UNKNOWN;
        if (rightType != SwiftType.UNKNOWN && text.endsWith("?")) {
          return new SwiftOptionalTypeImpl(rightType, SwiftResolveUtil.getVirtualFile(this_), this_.getProject());
        }
        return rightType;
      }

      final SwiftOperatorSign sign = operator.getOperatorSign();
      // Any other operator takes its type from the operator sign's image type.
      return sign.getImageType();
    });
  }

  @Override
  public boolean isMetaTypeReference() {
    // True only when the operator and the computed type agree: `->` with any SwiftMetaType, or `&`
    // with a SwiftProtocolMetaType.
    final String text = getBinaryOperator().getText();
    return ("->".equals(text) && getType() instanceof SwiftMetaType) || 
           ("&".equals(text) && getType() instanceof SwiftProtocolMetaType);
  }

  @Nullable
  private SwiftType inferMetaType() {
    final Version version = SwiftCompilerSettings.getSwiftVersion(this);
    // Before Swift 3.0, no meta type is inferred and getType falls back to operator-based typing.
    if (version.lessThan(3,0)) return null;

    SwiftExpression right = getRight();
    SwiftExpression left = getLeft();
    final String text = getBinaryOperator().getText();

    if ("->".equals(text)) {
      // For `->`, the left operand must be parenthesized, and both sides must extract as types;
      // otherwise the method ends with null.
      final SwiftType resultType = SwiftTypeUtil.extractTypeOfTypeReferenceExpression(right);
      if (!(left instanceof SwiftParenthesizedExpression)) return null;

      final SwiftType domainType = SwiftTypeUtil.extractTypeOfTypeReferenceExpression(left);

      if (resultType != null && domainType != null) {
        final SwiftFunctionDomainType functionDomainType;
        // A tuple domain is split into its item types, so `(Int, String) -> Bool` builds a
        // two-parameter domain, while a single non-tuple type builds a one-parameter domain.
        if (domainType instanceof SwiftTupleType) {
          final SwiftTupleType tupleType = (SwiftTupleType)domainType;
          final SwiftType[] types = ContainerUtil.map2Array(tupleType.getItems(), SwiftType.class,
                                                            (SwiftSequencedType.Item item) -> item.getSwiftType());
          functionDomainType = SwiftFunctionDomainTypeImpl.buildDomainType(types);
        }
        else {
          functionDomainType = SwiftFunctionDomainTypeImpl.buildDomainType(domainType);
        }
        return new SwiftImplementationMetaType(new SwiftFunctionTypeImpl(functionDomainType, resultType, false));
      }
    }
    else if ("&".equals(text) && right instanceof SwiftReferenceExpression) {
      final SwiftType rightType = SwiftTypeUtil.extractTypeOfTypeReferenceExpression(right, true);
      final SwiftType leftType = SwiftTypeUtil.extractTypeOfTypeReferenceExpression(left, true);

      // Two plain type references that both resolve to class types form a new two-member
      // composition.
      if (left instanceof SwiftReferenceExpression &&
          leftType instanceof SwiftClassType &&
          rightType instanceof SwiftClassType) {

        return new SwiftProtocolMetaType(SwiftProtocolCompositionTypeImpl.newInstance(Arrays.asList((SwiftClassType) leftType,
                                                                                                    (SwiftClassType) rightType), true));
      }
      else if (left instanceof SwiftBinaryExpression &&
               leftType instanceof SwiftProtocolCompositionType &&
               rightType instanceof SwiftClassType) {

        List<SwiftClassType> protocols = ((SwiftProtocolCompositionType)leftType).getProtocols();
        List<SwiftClassType> newProtocols = new ArrayList<>(protocols);
        newProtocols.add((SwiftClassType)rightType);
        return new SwiftProtocolMetaType(SwiftProtocolCompositionTypeImpl.newInstance(newProtocols, true));
      }
    }

    // Any other operator or operand shape means the expression is not a meta type.
    return null;
  }

  @NotNull
  @Override
  public SwiftOperatorSign getOperatorSign() {
    return getBinaryOperator().getOperatorSign();
  }

  @NotNull
  @Override
  public List<SwiftExpression> getOperands() {
    final SwiftExpression left = getLeft();
    final SwiftExpression right = getRight();
    // Without a right operand, the list holds only the left operand.
    return right != null ? Arrays.asList(left, right) : Collections.singletonList(left);
  }

  @Override
  public ASTNode addInternal(ASTNode first, ASTNode last, ASTNode anchor, Boolean before) {
    // Normalization runs after the super call so that the new node is already in the tree when its
    // neighbours are inspected.
    final ASTNode node = super.addInternal(first, last, anchor, before);
    normalizeSpaces(node);
    return node;
  }

  @Override
  public void replaceChildInternal(final PsiElement child, final TreeElement newElement) {
    super.replaceChildInternal(child, newElement);
    normalizeSpaces(newElement);
  }

  private void normalizeSpaces(@NotNull final ASTNode newNode) {
    // Only expression operands trigger normalization; inserting the operator node or any
    // non-expression node leaves the spacing as it is.
    if (newNode.getElementType() == SwiftParserTypes.BINARY_OPERATOR) return;
    if (!SwiftTokenTypes.EXPRESSIONS.contains(newNode.getElementType())) return;

    final ASTNode operator = getNode().findChildByType(SwiftParserTypes.BINARY_OPERATOR);
    if (operator == null) return;

    // When the edited node is the left operand, the space to the right of the operator is the
    // original and serves as the reference. For example, after editing `x` in `x +y`, there is no
    // space after `+`, so the whitespace before it is removed, giving `x+y`.
    makeSameSpace(operator, newNode == getLeft().getNode());
  }

  private void makeSameSpace(final ASTNode operator, final boolean rightSpaceIsOriginal) {
    boolean isSpaceRequired = hasSpace(operator, rightSpaceIsOriginal);
    if (!isSpaceRequired) {
      removeSpace(operator, !rightSpaceIsOriginal);
    }
  }

  private void removeSpace(final ASTNode operator, final boolean right) {
    final ASTNode myNode = getNode();
    ASTNode next;
    // Walks outward from the operator, skipping block comments, and removes each whitespace node
    // until something else is reached. The next node is read before removeChild, so the walk never
    // follows links from a node already removed.
    for (ASTNode cur = right ? operator.getTreeNext() : operator.getTreePrev(); cur != null; cur = next) {
      cur = skipBlockComment(cur, right);
      if (cur == null || cur.getElementType() != TokenType.WHITE_SPACE) break;
      next = right ? cur.getTreeNext() : cur.getTreePrev();
      myNode.removeChild(cur);
    }
  }

  @Nullable
  private static ASTNode skipBlockComment(ASTNode cur, boolean right) {
    // Returns the first node in the chosen direction that is not a block comment, or null at the
    // end of the siblings.
    while (cur != null && cur.getElementType() == SwiftParserTypes.BLOCK_COMMENT) {
      cur = right ? cur.getTreeNext() : cur.getTreePrev();
    }
    return cur;
  }

  private static boolean hasSpace(final ASTNode operator, final boolean right) {
    ASTNode next = right ? operator.getTreeNext() : operator.getTreePrev();
    next = skipBlockComment(next, right);
    return next != null && next.getElementType() == TokenType.WHITE_SPACE;
  }
}
