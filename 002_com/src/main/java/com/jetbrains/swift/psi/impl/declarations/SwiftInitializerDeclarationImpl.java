/*
 * Describes a Swift initializer declaration to the IDE. It is named by its init keyword, cannot be
 * renamed, has no result and has at most one parameter clause. It looks up a Swift symbol through
 * the resolve service and an Objective-C method symbol through its containing file.
 */
package com.jetbrains.swift.psi.impl.declarations;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftFile;
import com.jetbrains.swift.psi.SwiftFunctionResult;
import com.jetbrains.swift.psi.SwiftInitializerDeclaration;
import com.jetbrains.swift.psi.SwiftParameterClause;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftInitializerDeclarationImpl extends SwiftDeclarationImpl implements SwiftInitializerDeclaration {

  public SwiftInitializerDeclarationImpl(ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public PsiElement getFlowElement() {
    return getCodeBlock();
  }

  @Override
  @Nullable
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.initializer;
  }

  @Override
  @Nullable
  public PsiElement getNameIdentifier() {
    return findChildByType(SwiftParserTypes.INIT);
  }

  @Override
  public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
    // Renaming always fails, since the name is the fixed init keyword.
    throw new IncorrectOperationException("Unsupported!");
  }

  @Override
  @Nullable
  public SwiftInitializerSymbol getSwiftSymbol() {
    return (SwiftInitializerSymbol)getResolveService().findSymbol(this);
  }

  @NotNull
  @Override
  public List<SwiftParameterClause> getParameterClauseList() {
    // Wraps the single parameter clause as a list; when the clause is missing, the list is empty.
    return ContainerUtil.createMaybeSingletonList(getParameterClause());
  }

  @Override
  @Nullable
  public SwiftFunctionResult getFunctionResult() {
    return null;
  }

  @Override
  @Nullable
  public OCMethodSymbol getSymbol() {
    // Assumes the containing file is a SwiftFile; the lookup is keyed by this element and its
    // Objective-C name.
    return (OCMethodSymbol)((SwiftFile)getContainingFile()).findSymbol(this, getObjcName(), OCMethodSymbol.class);
  }
}
