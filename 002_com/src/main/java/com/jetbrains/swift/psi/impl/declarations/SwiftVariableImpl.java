/*
 * Represents a named Swift variable and derives its kind, symbol, type, search scope and deletion
 * from the declaration that owns it, which findDeclaration() returns. getDeclarationKind
 * classifies the variable by what encloses that declaration. getSwiftSymbol and getContainingClass
 * both go through SwiftResolveUtil.findVariableDeclarationOwner. getSwiftType builds on the
 * symbol, and getUseScope builds on the kind, so a wrong classification also changes where usages
 * are searched.
 */
package com.jetbrains.swift.psi.impl.declarations;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftClassDeclaration;
import com.jetbrains.swift.psi.SwiftControlFlowOwner;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftDeclarationOwner;
import com.jetbrains.swift.psi.SwiftEnumDeclaration;
import com.jetbrains.swift.psi.SwiftExtensionDeclaration;
import com.jetbrains.swift.psi.SwiftFile;
import com.jetbrains.swift.psi.SwiftParameter;
import com.jetbrains.swift.psi.SwiftProtocolDeclaration;
import com.jetbrains.swift.psi.SwiftPsiElement;
import com.jetbrains.swift.psi.SwiftStructDeclaration;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.SwiftVariable;
import com.jetbrains.swift.psi.SwiftVariableDeclaration;
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.variable.SwiftVariableSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftVariableImpl extends SwiftNamedElementImpl implements SwiftVariable {

  private static final Logger LOG = Logger.getInstance(SwiftVariableImpl.class);

  public SwiftVariableImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public SwiftDeclarationKind getDeclarationKind() {
    // An inherited kind always wins; the kind is inferred from the declaration's position only
    // when the inherited result is null.
    SwiftDeclarationKind swiftDeclarationKind = super.getDeclarationKind();
    if (swiftDeclarationKind != null) {
      return swiftDeclarationKind;
    }
    else {
      SwiftDeclarationOwner declaration = findDeclaration();
      // Every variable reaching this branch must have an owning declaration; if assertions are
      // off, a null here would fail on the next line instead.
      assert declaration != null;
      // The parent returned by skipConditionalBlocks decides the kind: a class, protocol, struct,
      // enum or extension body gives field, a file gives globalVariable, and anything else, such
      // as a function body, gives localVariable.
      PsiElement parent = SwiftPsiImplUtil.skipConditionalBlocks(declaration.getParent());
      if (parent instanceof SwiftClassDeclaration ||
          parent instanceof SwiftProtocolDeclaration ||
          parent instanceof SwiftStructDeclaration ||
          parent instanceof SwiftEnumDeclaration ||
          parent instanceof SwiftExtensionDeclaration) {
        return SwiftDeclarationKind.field;
      }
      if (parent instanceof SwiftFile) {
        return SwiftDeclarationKind.globalVariable;
      }
      return SwiftDeclarationKind.localVariable;
    }
  }

  @Nullable
  @Override
  public PsiElement getNameIdentifier() {
    // The name is the PARAMETER_NAMES token child; null when the node has none.
    return findChildByType(SwiftTokenTypes.PARAMETER_NAMES);
  }

  @Nullable
  @Override
  public SwiftVariableSymbol getSwiftSymbol() {
    String name = getName();
    // A variable without a name never gets a symbol.
    if (name == null) {
      return null;
    }

    SwiftPsiElement declaration = findDeclaration();
    LOG.assertTrue(declaration != null, this);

    // Only when this element is a parameter's external name is the parameter's own symbol
    // returned; a parameter's other name falls through to the resolve service below.
    if (declaration instanceof SwiftParameter) {
      // For a parameter's external name, the parameter's own symbol is used
      if (((SwiftParameter) declaration).getExternalNameIdentifier() == this) {
        return ((SwiftParameter) declaration).getSwiftSymbol();
      }
    }
    else {
      // Non-parameter declarations must have an owner found by SwiftResolveUtil; without one the
      // method returns null and the resolve service is not asked.
      SwiftPsiElement container = SwiftResolveUtil.findVariableDeclarationOwner(declaration);
      if (container == null) {
        return null;
      }
    }

    // The cast expects the resolve service to return a variable symbol for a variable element.
    return (SwiftVariableSymbol) getResolveService().findSymbol(this);
  }

  @Nullable
  @Override
  public SwiftTypeDeclaration getContainingClass() {
    SwiftDeclarationOwner declaration = findDeclaration();
    LOG.assertTrue(declaration != null, this);
    // Only an owner that is a type declaration counts as the containing class; any other owner,
    // such as a function, yields null.
    SwiftPsiElement container = SwiftResolveUtil.findVariableDeclarationOwner(declaration);
    return (container instanceof SwiftTypeDeclaration) ? (SwiftTypeDeclaration) container : null;
  }

  @NotNull
  @Override
  public SwiftType getSwiftType() {
    SwiftVariableSymbol symbol = getSwiftSymbol();
    // Falls back to UNKNOWN twice, once for a missing symbol and once for a symbol without a type,
    // so the result is never null.
    SwiftType type = symbol != null ? symbol.getSwiftType() : SwiftType.UNKNOWN;
    return type != null ? type : SwiftType.UNKNOWN;
  }

  @NotNull
  @Override
  public SearchScope getUseScope() {
    // A local variable is searched only inside its nearest enclosing SwiftControlFlowOwner.
    // Fields, globals and locals with no such ancestor use the inherited scope.
    if (getDeclarationKind() == SwiftDeclarationKind.localVariable) {
      SwiftControlFlowOwner scope = PsiTreeUtil.getParentOfType(this, SwiftControlFlowOwner.class);
      if (scope != null) {
        return new LocalSearchScope(scope);
      }
    }
    return super.getUseScope();
  }

  @Override
  public void delete() throws IncorrectOperationException {
    SwiftDeclarationOwner declaration = findDeclaration();
    // When the declaration holds only this variable, the whole declaration is removed so no
    // declaration without variables remains. With two variables, for example `var a = 1, b = 2`,
    // only this element goes through super.delete().
    if (declaration instanceof SwiftVariableDeclaration && ((SwiftVariableDeclaration) declaration).getVariables().size() == 1) {
      declaration.delete();
    }
    else {
      super.delete();
    }
  }
}
