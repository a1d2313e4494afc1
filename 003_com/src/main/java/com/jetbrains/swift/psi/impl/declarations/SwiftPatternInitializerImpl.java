/*
 * Backs a pattern with an optional "= expression" initializer, as in a variable binding. It
 * classifies the binding as observing or computed from its modifier block and implicit getter
 * clause, exposes the variables bound by the pattern, and setInitializer adds, replaces or removes
 * the initializer.
 */
package com.jetbrains.swift.psi.impl.declarations;

import com.intellij.lang.ASTNode;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftIdentifierPattern;
import com.jetbrains.swift.psi.SwiftInitializer;
import com.jetbrains.swift.psi.SwiftPatternInitializer;
import com.jetbrains.swift.psi.SwiftPsiElementFactory;
import com.jetbrains.swift.psi.impl.SwiftPsiElementImpl;
import com.jetbrains.swift.psi.impl.SwiftPsiUtil;

import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftPatternInitializerImpl extends SwiftPsiElementImpl implements SwiftPatternInitializer {
  public SwiftPatternInitializerImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public boolean isObserving() {
    // Observing requires a modifier block that reports itself as observing.
    return getModifierBlock() != null && getModifierBlock().isObserving();
  }

  @Override
  public boolean isComputed() {
    // Computed means either an implicit getter clause or a modifier block that is not an observing
    // one, such as explicit accessors.
    return getImplicitGetterClause() != null ||
           getModifierBlock() != null && !getModifierBlock().isObserving();
  }

  @NotNull
  @Override
  public List<SwiftIdentifierPattern> getVariables() {
    return getPattern().getVariables();
  }

  @Contract("null->null; !null->!null")
  @Override
  public @Nullable SwiftExpression setInitializer(@Nullable final SwiftExpression expr) {
    final SwiftInitializer initializer = getInitializer();
    // Passing null removes any existing initializer and returns null, which matches the contract.
    if (expr == null) {
      if (initializer != null) {
        // todo: keep user space?
        initializer.delete();
      }
      return null;
    }
    if (initializer != null) {
      // An existing initializer node is reused, and only its expression is swapped.
      return initializer.setExpression(expr);
    }

    // A new initializer is built by the factory and inserted ahead of any trailing comment, so the
    // comment stays last. The expression is read from the inserted copy, not from the
    // factory-built node.
    final SwiftInitializer i = SwiftPsiElementFactory.getInstance(this).createInitializer(expr);
    return SwiftPsiUtil.addBeforeTrailingComment(this, i).getExpression();
  }

}
