/*
 * A question-mark sign that overrides the parent-based reference choice of its base class: it
 * never resolves, since it always gets the empty reference, and its image type is always UNKNOWN.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftSymbol;

import org.jetbrains.annotations.NotNull;

public class SwiftQuestionSignImpl extends SwiftOperatorSignImpl {
  public SwiftQuestionSignImpl(ASTNode node) {
    super(node);
  }
  
  @NotNull
  @Override
  public SwiftReference<? extends SwiftSymbol> createSwiftReference() {
    return SwiftReference.EMPTY;
  }
  
  @NotNull
  @Override
  public SwiftType inferImageType() {
    return SwiftType.UNKNOWN;
  }
}
