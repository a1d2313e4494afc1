/*
 * Represents a Swift init declaration. Its kind, name and name element are fixed by the init
 * keyword, and both renaming and setting a result type always throw. getFailableStatus reads the
 * node's direct children for a ! or ? token, checking ! first. The Swift symbol comes from the
 * resolve service and the Objective-C method symbol from SwiftPsiUtil, and the body block serves
 * as the flow element.
 */
package com.jetbrains.swift.psi.impl.declarations;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftFunctionResult;
import com.jetbrains.swift.psi.SwiftInitializerDeclaration;
import com.jetbrains.swift.psi.impl.SwiftPsiUtil;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftFailableStatus;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftInitializerDeclarationImpl extends SwiftDeclarationImpl implements SwiftInitializerDeclaration {
  public SwiftInitializerDeclarationImpl(final ASTNode node) {
    super(node);
  }

  @NotNull
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.initializer;
  }

  @NotNull
  @Override
  public PsiElement getNameIdentifier() {
    // The init keyword token serves as the name element and is expected as a direct child of this
    // node.
    return findNotNullChildByType(SwiftParserTypes.INIT);
  }

  @NotNull
  @Override
  public String getName() {
    return "init";
  }

  @Override
  public PsiElement setName(@NonNls @NotNull final String name) throws IncorrectOperationException {
    throw new IncorrectOperationException("Unsupported!");
  }

  public SwiftFailableStatus getFailableStatus() {
    final ASTNode node = getNode();
    // Only direct children are searched. So init! yields implicitlyUnwrapped, init? yields
    // optional, and plain init yields none, while a ? nested deeper, such as inside a parameter
    // type, is not seen.
    if (node.findChildByType(SwiftParserTypes.EXCL) != null) return SwiftFailableStatus.implicitlyUnwrapped;
    if (node.findChildByType(SwiftParserTypes.QUESTION_MARK) != null) return SwiftFailableStatus.optional;
    return SwiftFailableStatus.none;
  }

  @Nullable
  public SwiftInitializerSymbol getSwiftSymbol() {
    return (SwiftInitializerSymbol)getResolveService().findSymbol(this);
  }

  @Nullable
  public SwiftFunctionResult getFunctionResult() {
    // Initializers carry no result clause, so there is never a function result to return or
    // update.
    return null;
  }

  @Override
  public SwiftFunctionResult updateResultType(@NotNull final SwiftType type) {
    throw new IncorrectOperationException("init must not a have an explicit return type");
  }

  @Nullable
  @Override
  public OCMethodSymbol getSymbol() {
    // Unlike function declarations, this Objective-C lookup is not limited to members of a class.
    return SwiftPsiUtil.findOCSymbol(this, OCMethodSymbol.class);
  }

  @Nullable
  @Override
  public PsiElement getFlowElement() {
    return getCodeBlock();
  }
}
