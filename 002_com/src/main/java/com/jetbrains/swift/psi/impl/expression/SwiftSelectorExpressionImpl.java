/*
 * Models a Swift selector expression. Its type is always the top-level Selector class type,
 * whatever the inner expression is. getExpression returns the first child expression, which may be
 * null.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftSelectorExpression;
import com.jetbrains.swift.psi.impl.types.SwiftReferenceClassTypeImpl;
import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftSelectorExpressionImpl extends SwiftExpressionImpl implements SwiftSelectorExpression {
  public SwiftSelectorExpressionImpl(ASTNode node) {
    super(node);
  }

  @Nullable
  @Override
  public SwiftExpression getExpression() {
    return findChildByClass(SwiftExpression.class);
  }

  /**
   * The type is built on each call from the Selector class name, using this file's virtual file
   * and project.
   */
  @NotNull
  @Override
  public SwiftType getType() {
    SwiftReferenceClassTypeImpl type =
      SwiftReferenceClassTypeImpl.createQualifiedTopLevelType(SwiftCommonClassNames.getInstance(this).getSelector(), getContainingFile().getVirtualFile(),
                                                              getProject());
    if (type == null) {
      throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "com/jetbrains/swift/psi/impl/expression/SwiftSelectorExpressionImpl",
                                                    "getType"));
    }
    return type;
  }
}
