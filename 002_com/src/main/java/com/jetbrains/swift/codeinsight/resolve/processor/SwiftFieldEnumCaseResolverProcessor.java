/*
 * Resolves properties and enum cases by name through SwiftRecursiveResolverProcessor and reduces
 * candidates with SwiftFieldFilteringStrategy. When the lookup context lies inside an instance
 * property declaration but outside its modifier clause, static and class members also pass the
 * staticness check. The constructor computes that flag once from the context.
 */
package com.jetbrains.swift.codeinsight.resolve.processor;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveService;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableReferenceInfo;
import com.jetbrains.swift.psi.SwiftModifierClause;
import com.jetbrains.swift.psi.SwiftVariableDeclaration;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.impl.SwiftPropertyDeclarationSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftFieldEnumCaseResolverProcessor extends SwiftRecursiveResolverProcessor<SwiftMemberSymbol> {

  private final boolean myProcessStaticPropsInInstanceContext;

  public SwiftFieldEnumCaseResolverProcessor(@Nullable String name,
                                             @Nullable PsiElement context,
                                             @NotNull SwiftCallableReferenceInfo callInfo,
                                             int checkUpToArgument,
                                             final boolean checkTypes,
                                             final boolean acceptMultipleResults) {
    super(name, context, PROPERTY_AND_ENUM_CASE, callInfo, checkUpToArgument, checkTypes, acceptMultipleResults);
    myProcessStaticPropsInInstanceContext = checkIfContextIsInInstancePropertyInitializer(context);
  }

  /**
   * Returns true only when the context's containing member is a non-static property declaration
   * and the context is not inside a modifier clause. A null context returns false.
   */
  private static boolean checkIfContextIsInInstancePropertyInitializer(@Nullable PsiElement context) {
    if (context != null) {
      final SwiftMemberSymbol member = SwiftResolveService.getInstance(context.getProject()).getContainingMemberSymbol(context);
      if (member instanceof SwiftPropertyDeclarationSymbol && !SwiftResolveUtil.isClassOrStatic(member)) {

        // Within an instance property, but not inside its modifier clause
        SwiftModifierClause modifierClause = PsiTreeUtil.getParentOfType(context, SwiftModifierClause.class, true, SwiftVariableDeclaration.class);

        // The strict search stops at the nearest enclosing SwiftVariableDeclaration, so only a
        // modifier clause inside the property itself counts. Finding none means the context is
        // treated as lying in the initializer.
        return modifierClause == null;
      }
    }
    return false;
  }

  @NotNull
  @Override
  protected SwiftFilteringStrategy<SwiftSymbol> getFilteringStrategy() {
    return SwiftFieldFilteringStrategy.INSTANCE;
  }

  /**
   * Because && binds tighter than ||, a class or static symbol passes outright when the flag is
   * set, and every other symbol falls back to the inherited check.
   */
  @Override
  protected boolean checkStaticness(@NotNull SwiftMemberSymbol symbol, @NotNull ResolveState state) {
    //static props is allowed
    return myProcessStaticPropsInInstanceContext && SwiftResolveUtil.isClassOrStatic(symbol) || super.checkStaticness(symbol, state);
  }
}
