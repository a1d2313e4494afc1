/*
 * Adapts a Swift expression into the call information that symbol resolution reads. The nested
 * call-info object reads the wrapped expression to decide whether it is qualified, whether it is
 * called, and where its expected types come from. It hands generics and argument labels to the
 * outer class's overridable methods, which by default report none. Both the call-info object and
 * the outer reference read the same final expression, which the constructor sets.
 */
package com.jetbrains.swift.codeinsight.resolve.reference;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.swift.codeinsight.asyncThrows.SwiftAsyncThrowsUtils;
import com.jetbrains.swift.codeinsight.resolve.SwiftExpectedTypeProvider;
import com.jetbrains.swift.codeinsight.resolve.SwiftMutatingContext;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftImplicitMemberExpression;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.impl.SwiftPsiUtil;
import com.jetbrains.swift.psi.impl.types.SwiftOptionalUtil;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftPartialSubstitutor;
import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftCallableReferenceBase<Ref extends SwiftExpression> implements SwiftCallableReference<SwiftSymbol> {
  @NotNull
  protected final Ref myRef;
  /**
   * Built as a field initializer, so it reads myRef lazily at call time rather than capturing it
   * during construction. Each generics or labels query delegates back to the outer instance, so
   * subclass overrides take effect here.
   */
  protected final SwiftCallableReferenceInfo myCallInfo = new SwiftAbstractCallInfo() {

    @Override
    public boolean isQualified() {
      // A leading-dot implicit member expression counts as qualified even though no qualifier is
      // written, because its base comes from the expected type.
      return myRef instanceof SwiftReferenceExpression && ((SwiftReferenceExpression)myRef).getQualifier() != null || myRef instanceof SwiftImplicitMemberExpression;
    }

    @Override
    public boolean isImplicitlyQualified() {
      return myRef instanceof SwiftReferenceExpression && SwiftPsiUtil.isImplicitlyQualified((SwiftReferenceExpression)myRef);
    }

    @Override
    @NotNull
    public PsiElement getPlace() {
      return myRef;
    }

    @Override
    @Nullable
    public SwiftTupleType getCallArguments(int upToArgument, boolean topDown) {
      SwiftCallExpression call = getCall();
      if (call == null) {
        // Without an enclosing call there is no argument tuple to report, so callers must handle
        // null.
        return null;
      }
      return call.getArgumentType(upToArgument, topDown);
    }

    @Override
    @NotNull
    public List<SwiftExpectedTypeInfo> getExpectedTypes(boolean tryGuessType, @NotNull SwiftPartialSubstitutor partialSubstitutor) {
      PsiElement place;

      // Expected types come from the enclosing call when there is one
      SwiftCallExpression call = getCall();
      if (call != null) place = call;
      else place = myRef;

      return SwiftExpectedTypeProvider.getExpectedTypes(place, tryGuessType, partialSubstitutor);
    }

    @Override
    public boolean isCall() {
      return getCall() != null;
    }

    @Nullable
    private SwiftCallExpression getCall() {
      // Climbs past optional chaining first, so for a chain like `a?.f?()` the call is found above
      // the whole chain rather than directly above the bare reference.
      SwiftExpression expr = SwiftOptionalUtil.topmostOptionalChainingExpression(myRef);
      PsiElement parent = expr.getParent();
      return parent instanceof SwiftCallExpression
             ? (SwiftCallExpression)parent
             : null;
    }

    @NotNull
    @Override
    public SwiftReference<SwiftSymbol> getCacheKey() {
      // Cached resolve results are keyed by the outer reference object, not by this helper.
      return SwiftCallableReferenceBase.this;
    }

    @NotNull
    @Override
    public List<SwiftType> getExplicitGenericArguments() {
      return SwiftCallableReferenceBase.this.getGenerics();
    }

    @Override
    public boolean getHasExplicitGenerics() {
      return hasExplicitGenerics();
    }

    @Nullable
    @Override
    public List<String> getArgumentLabels() {
      return SwiftCallableReferenceBase.this.getArgumentLabels();
    }

    @Override
    public int getOptionalChainingLevel() {
      // Counts the optional operators in the whole chain, starting from its topmost expression, so
      // `a?.b?.c` resolved at `c` sees every level.
      return SwiftOptionalUtil.countOptionalExpressions(SwiftOptionalUtil.topmostOptionalChainingExpression(myRef));
    }

    @NotNull
    @Override
    public SwiftMutatingContext getMutatingContext() {
      // Only reference expressions carry an explicit qualifier; an implicit member expression
      // passes null here.
      SwiftExpression qualifier = myRef instanceof SwiftReferenceExpression ? ((SwiftReferenceExpression)myRef).getQualifier() : null;
      return SwiftMutatingContext.createForExpression(myRef, qualifier);
    }

    @Override
    public boolean isInAsyncContext() {
      return SwiftAsyncThrowsUtils.isInAsyncContext(myRef);
    }
  };

  public SwiftCallableReferenceBase(@NotNull Ref expr) {
    myRef = expr;
  }

  /**
   * Defaults for references with no explicit generic arguments or labels; subclasses that parse
   * them override these three methods together.
   */
  @NotNull
  public List<SwiftType> getGenerics() {
    return Collections.emptyList();
  }

  public boolean hasExplicitGenerics() {
    return false;
  }

  @Override
  @NotNull
  public SwiftAccessControlContext getAccessControlContext() {
    return SwiftAccessControlContext.Companion.create(myRef);
  }

  @Nullable
  protected List<String> getArgumentLabels() {
    return null;
  }

  @NotNull
  @Override
  public Ref getContext() {
    return myRef;
  }

  @Override
  @NotNull
  public Project getProject() {
    return myRef.getProject();
  }

  @NotNull
  public SwiftPlace getPlace() {
    return SwiftPlace.of(myRef);
  }

  @Override
  public String toString() {
    return "SwiftCallableReferenceBase{" +
           "myRef=" + myRef.getText() +
           '}';
  }
}
