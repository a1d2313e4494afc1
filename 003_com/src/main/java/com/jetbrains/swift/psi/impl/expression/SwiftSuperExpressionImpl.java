/*
 * Infers the type of a Swift super expression. It finds the nearest enclosing type declaration,
 * with an extension standing in for its base type. It takes that class's first supertype as the
 * candidate superclass and accepts it only if it resolves to a class declaration. In a static
 * context the result is the superclass's metatype; every failed step gives SwiftType.UNKNOWN.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftSuperExpression;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.impl.SwiftExpressionGenImpl;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;
import com.jetbrains.swift.symbols.SwiftClassSymbol;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SwiftSuperExpressionImpl extends SwiftExpressionGenImpl implements SwiftSuperExpression {
  public SwiftSuperExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  protected @NotNull SwiftType inferType() {
    SwiftType possibleSuperClassType = findPossibleSuperType();

    SwiftTypeSymbol superClass = SwiftTypeUtil.resolveClassTypeSymbol(possibleSuperClassType);

    if (superClass == null) {
      return SwiftType.UNKNOWN;
    }

    // The first supertype may be a protocol or other non-class type. Only a class declaration
    // counts as a superclass here; anything else gives UNKNOWN.
    if (superClass.getDeclarationKind() != SwiftDeclarationKind.classDeclaration) {
      return SwiftType.UNKNOWN;
    }

    // In a static member, super refers to the superclass type itself, so the metatype is returned
    // rather than an instance type.
    if (SwiftResolveUtil.isInStaticContext(this)) {
      return SwiftTypeFactory.getInstance().createImplementationMetaType(possibleSuperClassType);
    }
    return possibleSuperClassType;
  }

  private @NotNull SwiftType findPossibleSuperType() {
    // Only the nearest enclosing type declaration is looked at, so inside a nested type super
    // refers to that inner type's superclass.
    final SwiftTypeDeclaration containingClass = PsiTreeUtil.getParentOfType(this, SwiftTypeDeclaration.class);

    if (containingClass == null) {
      return SwiftType.UNKNOWN;
    }

    final SwiftTypeSymbol symbol = containingClass.getSwiftSymbol();

    if (symbol == null) {
      return SwiftType.UNKNOWN;
    }

    // Inside an extension, super belongs to the extended type, so the extension symbol is replaced
    // by its resolved base type symbol.
    final SwiftTypeSymbol actualClass   = (symbol instanceof SwiftExtensionSymbol) ?
                                          ((SwiftExtensionSymbol)symbol).resolveBaseTypeSymbol() : symbol;

    if (!(actualClass instanceof SwiftClassSymbol)) {
      return SwiftType.UNKNOWN;
    }

    final List<SwiftClassType> superTypes = actualClass.getSuperTypes(getProject());
    // The first listed supertype is taken as the superclass; an empty list gives UNKNOWN.
    return ObjectUtils.notNull(ContainerUtil.getFirstItem(superTypes), SwiftType.UNKNOWN);
  }
}
