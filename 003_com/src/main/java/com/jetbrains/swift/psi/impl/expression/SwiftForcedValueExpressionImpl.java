/*
 * Infers the type of a forced-value expression (operand followed by !). There are three cases. A
 * type reference operand becomes the metatype of that type, implicitly unwrapped. A callee that
 * resolves to a callable symbol directly inside a call keeps its type. Any other operand loses one
 * optional layer. Mutability and metatype status are taken from the operand.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftForcedValueExpression;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.impl.SwiftExpressionGenImpl;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftOptionalType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftForcedValueExpressionImpl extends SwiftExpressionGenImpl implements SwiftForcedValueExpression {
  @Override
  protected @NotNull SwiftType inferType() {
    SwiftExpression expression = getExpression();
    // A non-null result means the operand names a type rather than a value.
    SwiftType range = SwiftTypeUtil.extractTypeOfTypeReferenceExpression(expression);
    if (range != null) {
      SwiftTypeFactory typeFactory = SwiftTypeFactory.getInstance();
      return typeFactory.createImplementationMetaType(typeFactory.createImplicitlyUnwrappedType(range, SwiftContext.of(this)));
    }

    SwiftType exprType = expression.getType();
    // The operand's type is kept unchanged here, so the enclosing call's inference can do its own
    // optional handling.
    if (getParent() instanceof SwiftCallExpression
        && expression instanceof SwiftReferenceExpression
        && ((SwiftReferenceExpression)expression).resolveToSymbol() instanceof SwiftCallableSymbol) {
      return exprType;
    }

    // For example, an operand of type Int? gives Int. A non-optional type passes through as is,
    // and only one optional layer is removed.
    return exprType instanceof SwiftOptionalType ? ((SwiftOptionalType)exprType).getComponent() : exprType;
  }

  public SwiftForcedValueExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  public boolean isMetaTypeReference() {
    return getExpression().isMetaTypeReference();
  }

  @Override
  public boolean isMutable() {
    return getExpression().isMutable();
  }
}
