/*
 * Operator sign for `is` whose image type is built each time as the top-level Swift Bool type. It
 * uses the common class names for this element, the element's virtual file and its project.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.psi.impl.types.SwiftReferenceClassTypeImpl;
import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftIsSignImpl extends SwiftOperatorSignImpl {
  public SwiftIsSignImpl(ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  public SwiftType getImageType() {
    SwiftReferenceClassTypeImpl type = SwiftReferenceClassTypeImpl.createQualifiedTopLevelType(
      SwiftCommonClassNames.getInstance(this).getSwiftBool(), SwiftResolveUtil.getVirtualFile(this), getProject());
    // Holds the NotNull contract whenever assertions are enabled.
    assert type != null;
    return type;
  }
}
