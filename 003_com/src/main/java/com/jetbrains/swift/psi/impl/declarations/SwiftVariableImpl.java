/*
 * PSI node for one named Swift variable, parameter or case binding. Most methods start from
 * findDeclaration, the element that declares it. From that element it derives the declaration
 * kind, resolves its Swift symbol and finds the enclosing type, which gates the Objective-C
 * property lookup. The variable's type comes from the resolved symbol. Deleting the sole variable
 * of a declaration removes the whole declaration.
 */
package com.jetbrains.swift.psi.impl.declarations;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCPropertySymbol;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftDeclarationOwner;
import com.jetbrains.swift.psi.SwiftFile;
import com.jetbrains.swift.psi.SwiftParameter;
import com.jetbrains.swift.psi.SwiftPsiElement;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.SwiftVariable;
import com.jetbrains.swift.psi.SwiftVariableDeclaration;
import com.jetbrains.swift.psi.impl.SwiftPsiUtil;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftVariableSymbol;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftVariableImpl extends SwiftNamedElementImpl implements SwiftVariable {
  /**
   * Owner node types that fix the kind directly: setter, willSet, didSet and closure parameters
   * count as parameters, while optional bindings, case items and for-in loops count as local
   * variables. Map.of fails at class initialization on duplicate keys.
   */
  private static final Map<IElementType, SwiftDeclarationKind> KIND_MAP =
    Map.of(SwiftParserTypes.ENUM_CASE_CLAUSE, SwiftDeclarationKind.enumCase, SwiftParserTypes.PARAMETER, SwiftDeclarationKind.parameter,
           SwiftParserTypes.SETTER_CLAUSE, SwiftDeclarationKind.parameter, SwiftParserTypes.WILL_SET_CLAUSE, SwiftDeclarationKind.parameter,
           SwiftParserTypes.DID_SET_CLAUSE, SwiftDeclarationKind.parameter, SwiftParserTypes.OPTIONAL_BINDING_VARIABLE,
           SwiftDeclarationKind.localVariable, SwiftParserTypes.CASE_ITEM, SwiftDeclarationKind.localVariable,
           SwiftParserTypes.FOR_IN_STATEMENT, SwiftDeclarationKind.localVariable, SwiftParserTypes.CLOSURE_PARAMETER,
           SwiftDeclarationKind.parameter,
           SwiftParserTypes.INLINED_PARAMETER, SwiftDeclarationKind.inlinedParameter
    );

  public SwiftVariableImpl(@NotNull ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    SwiftDeclarationOwner declarationOwner = findDeclaration();

    // The map is checked first; only unmapped owners are classified by where the declaration sits.
    SwiftDeclarationKind kind = KIND_MAP.get(declarationOwner.getNode().getElementType());
    if (kind != null) {
      return kind;
    }

    // Conditional blocks are skipped, so a declaration inside one still counts as a property when
    // the enclosing element is a type.
    PsiElement declarationParent = SwiftPsiUtil.skipConditionalBlocks(declarationOwner.getParent());
    if (declarationParent instanceof SwiftTypeDeclaration) {
      return SwiftDeclarationKind.property;
    }
    if (declarationParent instanceof SwiftFile) {
      return SwiftDeclarationKind.globalVariable;
    }
    return SwiftDeclarationKind.localVariable;
  }

  @Nullable
  @Override
  public PsiElement getNameIdentifier() {
    return findChildByType(SwiftTokenTypes.PARAMETER_NAMES_WITH_INOUT);
  }

  @Nullable
  @Override
  public SwiftVariableSymbol getSwiftSymbol() {
    String variableName = getName();
    // An unnamed variable yields null before any lookup.
    if (variableName == null) return null;

    SwiftPsiElement decl = findDeclaration();
    if (decl instanceof SwiftParameter) {
      //parameter can have external or internal name
      if (((SwiftParameter)decl).getExternalNameIdentifier() == this) return ((SwiftParameter)decl).getSwiftSymbol();
    }
    else {
      PsiElement variableOwner = SwiftResolveUtil.findVariableDeclarationOwner(decl);
      // A non-parameter declaration with no recognised variable owner has no symbol.
      if (variableOwner == null) return null;
    }

    return (SwiftVariableSymbol)getResolveService().findSymbol(this);
  }

  @Nullable
  @Override
  public OCSymbol getSymbol() {
    // Only variables owned by a type can map to an Objective-C property; others return null
    // without a lookup.
    if (getContainingClass() == null) {
      return null;
    }
    return SwiftPsiUtil.findOCSymbol(this, OCPropertySymbol.class);
  }

  @Nullable
  @Override
  public SwiftTypeDeclaration getContainingClass() {
    SwiftDeclarationOwner decl = findDeclaration();
    PsiElement variableOwner = SwiftResolveUtil.findVariableDeclarationOwner(decl);
    // Owners that are not type declarations, such as a function or file, give null.
    return variableOwner instanceof SwiftTypeDeclaration ? (SwiftTypeDeclaration)variableOwner : null;
  }

  @NotNull
  @Override
  public SwiftType getSwiftType() {
    SwiftVariableSymbol symbol = getSwiftSymbol();
    // With no resolved symbol, the type falls back to UNKNOWN rather than null.
    return symbol != null ? symbol.getSwiftType() : SwiftType.UNKNOWN;
  }

  @Override
  public void delete() throws IncorrectOperationException {
    SwiftDeclarationOwner variableDecl = findDeclaration();

    // When this is the only variable, the whole declaration is deleted so no bare let remains;
    // deleting b from var a = 1, b = 2 instead takes the super path and keeps var a = 1.
    if (variableDecl instanceof SwiftVariableDeclaration && ((SwiftVariableDeclaration)variableDecl).getVariables().size() == 1) {
      variableDecl.delete();
    }
    else {
      super.delete();
    }
  }
}
