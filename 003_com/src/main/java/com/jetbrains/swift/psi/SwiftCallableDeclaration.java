/*
 * The contract for callable declarations with a parameter clause, an optional function result and
 * a generic clause. Default methods edit the tree. updateDomainType builds a parameter clause from
 * a domain type and hands it to updateParameterClause, which inserts the clause after the name or
 * replaces the old one. updateResultType adds, replaces or removes the result clause. getSignature
 * renders the name together with the external parameter labels.
 */
package com.jetbrains.swift.psi;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftCallableDeclaration<T extends SwiftCallableSymbol> extends SwiftNamedMemberDeclaration<T>, SwiftDeclarationOwner, SwiftAttributesHolder,
                                                                                 SwiftControlFlowOwner, SwiftAsyncThrowsClauseOwner, SwiftGenericOwnerDeclaration<T> {
  @Nullable
  SwiftParameterClause getParameterClause();

  @Nullable
  @NlsSafe
  @Override
  String getName();

  @NotNull
  default SwiftParameterClause updateDomainType(@NotNull SwiftFunctionDomainType domain) {
    SwiftPsiElementFactory elementFactory = SwiftPsiElementFactory.getInstance(this);
    SwiftParameterClause newParameterClause = elementFactory.createParameterClause(domain.getReferenceAdjustedText(this), this);
    return updateParameterClause(newParameterClause);
  }

  @NotNull
  default SwiftParameterClause updateParameterClause(@NotNull SwiftParameterClause newParameterClause) {
    PsiElement nameIdentifier = getNameIdentifier();
    // Without a name element there is no anchor for a new clause, so the method throws instead of
    // inserting anywhere.
    if (nameIdentifier == null) throw new IncorrectOperationException("Cannot add parameter clause without name element");

    SwiftParameterClause parameterClause = getParameterClause();
    if (parameterClause == null) {
      parameterClause = (SwiftParameterClause)addAfter(newParameterClause, getNameIdentifier());
    } else {
      parameterClause = (SwiftParameterClause)parameterClause.replace(newParameterClause);
    }
    return parameterClause;
  }

  @Nullable
  SwiftFunctionResult getFunctionResult();
  
  default SwiftFunctionResult updateResultType(@NotNull SwiftType type) {
    // The result goes after the async/throws clause if there is one, otherwise after the parameter
    // clause. If neither exists, a parameter clause for the Void domain is created first so that
    // an anchor exists.
    PsiElement anchor = getAsyncThrowsClause();
    if (anchor == null) anchor = getParameterClause();
    if (anchor == null) anchor = updateDomainType(SwiftFunctionDomainType.VOID_DOMAIN);
    SwiftPsiElementFactory elementFactory = SwiftPsiElementFactory.getInstance(this);
    
    SwiftFunctionResult newResult = elementFactory.createFunctionResult(type, this);
    SwiftFunctionResult result = getFunctionResult();
    // A Void result type is removed rather than written out, except on subscripts, which keep an
    // explicit result clause.
    if (type.equalsInContext(SwiftType.VOID, SwiftContext.of(this)) && !(this instanceof SwiftSubscriptDeclaration)) {
      if (result != null) {
        result.delete();
      }
    } else {
      if (result == null) {
        result = (SwiftFunctionResult)addAfter(newResult, anchor);
      }
      else result = (SwiftFunctionResult)result.replace(newResult);
    }
    return result;
  }

  @Nullable
  @Override
  SwiftGenericParameterClause getGenericParameterClause();

  @Nullable
  default String getSignature() {
    SwiftParameterClause parameterClause = getParameterClause();
    // Returns null when there is no name or no parameter clause. Operator functions get only their
    // name. Any other declaration gets each parameter's external label, or an underscore, followed
    // by a colon. For example, f with parameters (x a: Int, _ b: Int) gives f(x:_:).
    if (getName() == null || parameterClause == null) return null;
    StringBuilder signatureBuilder = new StringBuilder(getName());
    if (!getDeclarationKind().isOperatorFunction()) {
      signatureBuilder.append('(');
      List<SwiftParameter> parameters = parameterClause.getParameterList();
      for (SwiftParameter parameter : parameters) {
        SwiftPattern externalName = parameter.getExternalNameIdentifier();
        signatureBuilder.append(externalName != null ? externalName.getText() : "_").append(':');
      }
      signatureBuilder.append(')');
    }
    return signatureBuilder.toString();
  }

  @Override
  default void addAsyncThrowClause(SwiftAsyncThrowsClause asyncThrowsClause) {
    // Places the clause directly after the parameter clause, and assumes that clause exists.
    addAfter(asyncThrowsClause, getParameterClause());
  }
}
