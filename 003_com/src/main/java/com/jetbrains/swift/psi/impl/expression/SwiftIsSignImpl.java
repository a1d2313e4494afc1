/*
 * Gives the `is` operator sign a fixed image type of the Swift Bool class type.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftIsSignImpl extends SwiftOperatorSignImpl {

  public SwiftIsSignImpl(ASTNode n) {
    super(n);
  }

  @NotNull
  @Override
  public SwiftType inferImageType() {
    final SwiftTypeFactory typeFactory = SwiftTypeFactory.getInstance();
    // The context comes from this element, so Bool is resolved where the operator appears.
    return typeFactory.createClassType(SwiftCommonClassNames.swiftBool, SwiftContext.of(this));
  }
}
