/*
 * Base PSI class for a Swift deinitializer declaration. It overrides the inherited name lookup so
 * that the deinit keyword token serves as the name identifier, which makes getName and
 * getTextOffset work from that keyword. It refuses renaming, uses its code block as its flow
 * element, and resolves its symbol through the resolve service.
 */
package com.jetbrains.swift.psi.impl.declarations;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftDeinitializerDeclaration;
import com.jetbrains.swift.symbols.SwiftDeinitializerSymbol;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftDeinitializerDeclarationImpl extends SwiftDeclarationImpl implements SwiftDeinitializerDeclaration {
  public SwiftDeinitializerDeclarationImpl(ASTNode astNode) {
    super(astNode);
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.deinitializer;
  }

  @Nullable
  @Override
  public PsiElement getNameIdentifier() {
    // Because the keyword is the name identifier, the inherited getName returns its unescaped text
    // and the text offset lands on the keyword.
    return findChildByType(SwiftParserTypes.DEINIT);
  }

  @Override
  public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
    // A deinitializer cannot be renamed, so every call throws, whatever name is passed.
    throw new IncorrectOperationException("Unsupported!");
  }

  @Nullable
  @Override
  public PsiElement getFlowElement() {
    // Control flow is taken from the body block, which may be null.
    return getCodeBlock();
  }

  @Nullable
  @Override
  public SwiftDeinitializerSymbol getSwiftSymbol() {
    // Casts the resolved symbol to the deinitializer symbol type, and the result may be null.
    return (SwiftDeinitializerSymbol)getResolveService().findSymbol(this);
  }
}
