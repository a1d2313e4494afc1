/*
 * Gives a Swift selector expression its type, which is always the selector class type from
 * SwiftCommonClassNames, built in this element's SwiftContext. getExpression returns the first
 * child that is a SwiftExpression, or null if there is none.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftSelectorExpression;
import com.jetbrains.swift.psi.impl.SwiftExpressionGenImpl;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftSelectorExpressionImpl extends SwiftExpressionGenImpl implements SwiftSelectorExpression {
  public SwiftSelectorExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  public @Nullable SwiftExpression getExpression() {
    return findChildByClass(SwiftExpression.class);
  }

  @Override
  protected @NotNull SwiftType inferType() {
    // The inner expression is never consulted, so the type stays the same whatever the selector
    // names.
    return SwiftTypeFactory.getInstance().createClassType(SwiftCommonClassNames.selector, SwiftContext.of(this));
  }
}
