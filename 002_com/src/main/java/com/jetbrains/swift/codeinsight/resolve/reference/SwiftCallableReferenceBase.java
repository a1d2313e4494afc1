/*
 * Shared base for references that resolve a callable name at a Swift expression. It holds the
 * expression and an info object whose answers come from the expression's place in the tree:
 * whether it is qualified, whether its parent is a call, and that call's argument and expected
 * types. The two-argument multiResolve maps the incomplete-code flag to a position and forwards to
 * the four-argument form that subclasses implement.
 */
package com.jetbrains.swift.codeinsight.resolve.reference;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;
import com.jetbrains.swift.codeinsight.resolve.SwiftExpectedTypeProvider;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftImplicitMemberExpression;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftCallableReferenceBase<Ref extends SwiftExpression> extends SwiftReferenceBase<SwiftSymbol>
  implements SwiftCallableReference<SwiftSymbol> {

  /**
   * The expression this reference sits on; whether its parent is a call expression decides call
   * handling.
   */
  protected final Ref myRef;

  public SwiftCallableReferenceBase(@NotNull String name,
                                    @NotNull List<? extends SwiftType> generics,
                                    @NotNull Ref expr) {
    super(name, generics);
    myRef = expr;
  }

  protected final SwiftCallableReferenceInfo myCallInfo = new SwiftCallableReferenceInfo() {

    @Override
    public boolean isQualified() {
      // True for a reference expression that has a qualifier, or for any implicit member
      // expression; && binds before ||.
      return myRef instanceof SwiftReferenceExpression && ((SwiftReferenceExpression)myRef).getQualifier() != null ||
             myRef instanceof SwiftImplicitMemberExpression;
    }

    @NotNull
    @Override
    public PsiElement getPlace() {
      return myRef;
    }

    @NotNull
    @Override
    public SwiftReference<SwiftSymbol> getCacheKey() {
      return SwiftCallableReferenceBase.this;
    }

    @Override
    @Nullable
    public SwiftTupleType getCallArguments(int upToArgument, boolean calculateExpectedTypes) {
      PsiElement parent = myRef.getParent();

      if (parent instanceof SwiftCallExpression) {
        return ((SwiftCallExpression)parent).getArgumentType(upToArgument, calculateExpectedTypes);
      }

      return null;
    }

    @NotNull
    @Override
    public List<SwiftExpectedTypeInfo> getExpectedTypes(boolean includeFutureArguments) {
      // For a call, expected types are looked up at the enclosing call expression rather than at
      // the callee.
      final PsiElement place = isCall() ? myRef.getParent() : myRef;
      return SwiftExpectedTypeProvider.getExpectedTypes(place, includeFutureArguments);
    }

    @Override
    public boolean isCall() {
      return myRef.getParent() instanceof SwiftCallExpression;
    }

    @NotNull
    @Override
    public List<SwiftType> getGenerics() {
      return SwiftCallableReferenceBase.this.getGenerics();
    }
  };

  protected boolean isCall() {
    return myRef.getParent() instanceof SwiftCallExpression;
  }

  @NotNull
  @Override
  public SwiftAccessControlContext getAccessControlContext() {
    // Access control is derived from the expression itself.
    return SwiftAccessControlContext.Companion.create(myRef);
  }

  @NotNull
  @Override
  public Ref getContext() {
    return myRef;
  }

  @Override
  public Project getProject() {
    return myRef.getProject();
  }

  @Override
  public boolean multiResolve(@Nullable final String name, boolean incompleteCodeCheck,
                              @NotNull Processor<? super List<? extends SwiftSymbolResult<? extends SwiftSymbol>>> resultProcessor) {
    // Same mapping as the call-expression reference: incompleteCodeCheck true gives position 0
    // without expected types, and false gives -1 with them.
    return multiResolve(name, incompleteCodeCheck ? 0 : -1, !incompleteCodeCheck, resultProcessor);
  }
}
