/*
 * Gives the type of a Swift forced-unwrap expression (`x!`). If the operand reads as a type
 * reference, the result is a metatype of an implicitly unwrapped version of that type. Otherwise
 * the operand's value type loses one optional or implicitly unwrapped layer. getType passes
 * TYPE_COMPUTER to the symbols manager, and isMetaTypeReference simply asks the operand.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftTypeComputer;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftForcedValueExpression;
import com.jetbrains.swift.psi.impl.types.SwiftImplementationMetaType;
import com.jetbrains.swift.psi.impl.types.SwiftImplicitlyUnwrappedTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.types.SwiftImplicitlyUnwrappedType;
import com.jetbrains.swift.psi.types.SwiftOptionalType;
import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftForcedValueExpressionImpl extends SwiftExpressionImpl implements SwiftForcedValueExpression {
  public SwiftForcedValueExpressionImpl(ASTNode node) {
    super(node);
  }

  /**
   * The type-reference test runs first. So when extraction returns a non-null type, that type
   * becomes an implicitly unwrapped type tied to this node's file and project. It is wrapped as a
   * metatype, and the value-type path is never reached.
   */
  private static final SwiftTypeComputer<SwiftForcedValueExpressionImpl> TYPE_COMPUTER = forcedValueExpression -> {
    SwiftExpression expression = forcedValueExpression.getExpression();

    SwiftType expressionType = SwiftTypeUtil.extractTypeOfTypeReferenceExpression(expression);
    if (expressionType != null) {
      VirtualFile file = SwiftResolveUtil.getVirtualFile(forcedValueExpression);
      Project project = forcedValueExpression.getProject();
      return new SwiftImplementationMetaType(new SwiftImplicitlyUnwrappedTypeImpl(expressionType, file, project));
    }

    final SwiftType type = expression.getType();
    // Only one layer is removed, so an operand typed `Int??` gives `Int?`. A type that is neither
    // optional nor implicitly unwrapped is returned unchanged.
    if (type instanceof SwiftOptionalType) return ((SwiftOptionalType)type).getComponent();
    if (type instanceof SwiftImplicitlyUnwrappedType) return ((SwiftImplicitlyUnwrappedType)type).getComponent();
    else return type;
  };

  @NotNull
  @Override
  public SwiftType getType() {
    return getSymbolsManager().getType(this, TYPE_COMPUTER);
  }

  /**
   * A forced expression counts as a metatype reference exactly when its operand does.
   */
  @Override
  public boolean isMetaTypeReference() {
    return getExpression().isMetaTypeReference();
  }
}
