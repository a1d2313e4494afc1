/*
 * PSI base shared by Swift class, actor, protocol, struct, enum and extension declarations. It
 * finds the leading keyword past any attribute block and picks the name element, with special
 * rules for extensions and actors. It maps the concrete subtype to a declaration kind. It inserts
 * supertype text into an inheritance clause, reusing an existing clause or creating one placed
 * after the generic parameters, the name, or the extended type reference for extensions.
 */
package com.jetbrains.swift.psi.impl.declarations;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiElement;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.psi.SwiftActorDeclaration;
import com.jetbrains.swift.psi.SwiftAttributes;
import com.jetbrains.swift.psi.SwiftClassDeclaration;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftEnumDeclaration;
import com.jetbrains.swift.psi.SwiftExtensionDeclaration;
import com.jetbrains.swift.psi.SwiftGenericParameterClause;
import com.jetbrains.swift.psi.SwiftProtocolDeclaration;
import com.jetbrains.swift.psi.SwiftPsiElementFactory;
import com.jetbrains.swift.psi.SwiftStructDeclaration;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.SwiftTypeElement;
import com.jetbrains.swift.psi.SwiftTypeInheritanceClause;
import com.jetbrains.swift.psi.impl.SwiftPsiUtil;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftTypeDeclarationImpl extends SwiftDeclarationImpl implements SwiftTypeDeclaration {
  public SwiftTypeDeclarationImpl(ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  public PsiElement getKeyword() {
    // When attributes come first, the keyword is the next leaf after them, skipping whitespace,
    // comments and error leaves; requireNonNull throws if nothing follows the attributes.
    PsiElement firstChild = getFirstChild();
    if (firstChild instanceof SwiftAttributes) firstChild = Objects.requireNonNull(SwiftPsiUtil.getNextNonWhitespaceCommentErrorLeaf(firstChild));
    //noinspection ConstantConditions
    return firstChild;
  }

  @Override
  public @Nullable PsiElement getNameIdentifier() {
    if (this instanceof SwiftExtensionDeclaration) {
      // Extensions declare no name of their own, so the extension keyword token serves as the name
      // element.
      return findChildByType(SwiftParserTypes.EXTENSION);
    }
    if (this instanceof SwiftActorDeclaration) {
      PsiElement lastActorKeyword = findLastChildByType(SwiftParserTypes.IDENTIFIER);
      PsiElement firstActorKeyword = findChildByType(SwiftParserTypes.IDENTIFIER);
      // With a single identifier child, first and last are the same node and null is returned;
      // with two, the last one is the name.
      return lastActorKeyword != firstActorKeyword ? lastActorKeyword : null;
    }
    return super.getNameIdentifier();
  }


  @Nullable
  @Override
  public SwiftTypeSymbol getSwiftSymbol() {
    return (SwiftTypeSymbol)getResolveService().findSymbol(this);
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    // Subtypes are tested in turn; any other implementation reaches the AssertionError, so a new
    // type declaration subclass needs its own branch here.
    if (this instanceof SwiftClassDeclaration) {
      return SwiftDeclarationKind.classDeclaration;
    }
    if (this instanceof SwiftActorDeclaration) {
      return SwiftDeclarationKind.actorDeclaration;
    }
    if (this instanceof SwiftProtocolDeclaration) {
      return SwiftDeclarationKind.protocolDeclaration;
    }
    if (this instanceof SwiftStructDeclaration) {
      return SwiftDeclarationKind.structDeclaration;
    }
    if (this instanceof SwiftEnumDeclaration) {
      return SwiftDeclarationKind.enumDeclaration;
    }
    if (this instanceof SwiftExtensionDeclaration) {
      return SwiftDeclarationKind.extensionDeclaration;
    }
    else {
      throw new AssertionError("Unknown subclass");
    }
  }

  @Override
  @NotNull
  public SwiftTypeElement addSuperTypeElement(@NotNull @NlsSafe String text) {
    // The new type element is parsed from the text with this declaration as context before
    // anything is inserted into the tree.
    SwiftTypeElement newTypeElement = SwiftPsiElementFactory.getInstance(getProject()).createTypeElement(text, this);
    SwiftTypeInheritanceClause clause = getTypeInheritanceClause();
    if (clause != null) {
      // An existing clause appends the element itself and returns the inserted copy.
      return clause.addSuperTypeElement(newTypeElement);
    }
    else {
      clause = SwiftPsiElementFactory.getInstance(getProject()).createTypeInheritanceClause(newTypeElement, this);
      final PsiElement prevSibling;
      if (this instanceof SwiftExtensionDeclaration) {
        prevSibling = ((SwiftExtensionDeclaration) this).getBaseClassReference();
      }
      else {
        SwiftGenericParameterClause genericParameterClause = getGenericParameterClause();
        // The new clause goes after the generic parameters when present, otherwise after the name;
        // for struct S<T> it lands after <T>, giving struct S<T>: P.
        prevSibling = genericParameterClause != null ? genericParameterClause : getNameIdentifier();
      }
      clause = (SwiftTypeInheritanceClause)addAfter(clause, prevSibling);
      // addAfter returns the copy that was inserted, so the element is read from it; a freshly
      // created clause holds only the new element, at index 0.
      return clause.getTypeElementList().get(0);
    }
  }
}
