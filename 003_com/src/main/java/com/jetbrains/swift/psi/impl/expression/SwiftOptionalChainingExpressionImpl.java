/*
 * Types an optional-chaining expression from the expression it wraps, and passes
 * metatype-reference and mutability queries on to that inner expression.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftOptionalChainingExpression;
import com.jetbrains.swift.psi.impl.SwiftExpressionGenImpl;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftOptionalType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftOptionalChainingExpressionImpl extends SwiftExpressionGenImpl implements SwiftOptionalChainingExpression {
  @Override
  public boolean isMetaTypeReference() {
    return getExpression().isMetaTypeReference();
  }

  public SwiftOptionalChainingExpressionImpl(ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  protected SwiftType inferType() {
    SwiftExpression expression = getExpression();
    // When the inner expression names a type T rather than a value, the result is an optional that
    // wraps the implementation metatype of T?, built in this element's context.
    SwiftType metaType = SwiftTypeUtil.extractTypeOfTypeReferenceExpression(expression);
    if (metaType != null) {
      final SwiftTypeFactory typeFactory = SwiftTypeFactory.getInstance();
      metaType = typeFactory.createImplementationMetaType(typeFactory.createOptionalType(metaType, SwiftContext.of(this)));
      return typeFactory.createOptionalType(metaType, SwiftContext.of(this));
    }
    SwiftType actualType = expression.getType();
    final SwiftType resolvedType = actualType.resolveType();
    // Otherwise the type is resolved and unwrapped by one level, so a value of type Int? chains as
    // Int. A type that does not resolve to an optional is returned as it was, unresolved.
    if (resolvedType instanceof SwiftOptionalType) {
      return ((SwiftOptionalType)resolvedType).getComponent();
    }
    return actualType;
  }

  @Override
  public boolean isMutable() {
    return getExpression().isMutable();
  }
}
