/*
 * Resolves an operator reference expression against operator functions, using its operator sign's
 * text as the name. doMultiResolve searches only in global scope, through a callable processor set
 * up with the call info and the result processor's argument and type checks. It then passes the
 * collected functions on.
 */
package com.jetbrains.swift.codeinsight.resolve.reference;

import com.intellij.openapi.project.Project;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftCallableResolverProcessor;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftOperatorReferenceExpression;
import com.jetbrains.swift.psi.SwiftOperatorSign;
import com.jetbrains.swift.symbols.SwiftFunctionSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;

import org.jetbrains.annotations.NotNull;

public class SwiftOperatorReferenceReference extends SwiftCallableReferenceBase<SwiftOperatorReferenceExpression> {
  @NotNull
  private final SwiftOperatorSign mySign;

  public SwiftOperatorReferenceReference(@NotNull SwiftOperatorReferenceExpression expr) {
    super(expr);
    // The sign is read once in the constructor; its text is the name looked up and its project is
    // reported as this reference's project.
    mySign = expr.getOperatorSign();
  }

  @Override
  public boolean doMultiResolve(@NotNull SwiftResultProcessor<? super SwiftSymbol> resultProcessor) {
    String name = resultProcessor.getName(this);
    SwiftCallableResolverProcessor<SwiftFunctionSymbol> processor = new SwiftCallableResolverProcessor<>(name, getPlace(), SwiftDeclarationKind.OPERATOR_FUNCTIONS, myCallInfo, resultProcessor.getCheckUpToArgument(), resultProcessor.getCheckTypes());
    // Operator functions are looked up through the global scope rather than as members of a type.
    SwiftGlobalResolve.processGlobal(processor, true);
    return resultProcessor.process(processor.getResults());
  }

  @NotNull
  @Override
  public String getText() {
    return mySign.getText();
  }

  @NotNull
  @Override
  public Project getProject() {
    return mySign.getProject();
  }
}
