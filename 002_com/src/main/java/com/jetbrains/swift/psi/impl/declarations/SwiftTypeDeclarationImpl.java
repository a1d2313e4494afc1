/*
 * Shared PSI implementation for Swift class, protocol, struct, enum and extension declarations,
 * which chooses its behavior by checking the interface the concrete element implements. It exposes
 * two symbols: an Objective-C class symbol looked up in the containing Swift file by the element's
 * Objective-C name, and a Swift type symbol from the resolve service.
 */
package com.jetbrains.swift.psi.impl.declarations;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.psi.OCClassDeclarationBase;
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbolImpl;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.psi.SwiftClassDeclaration;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftEnumDeclaration;
import com.jetbrains.swift.psi.SwiftExtensionDeclaration;
import com.jetbrains.swift.psi.SwiftFile;
import com.jetbrains.swift.psi.SwiftProtocolDeclaration;
import com.jetbrains.swift.psi.SwiftStructDeclaration;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import org.jetbrains.annotations.Nullable;

public abstract class SwiftTypeDeclarationImpl extends SwiftDeclarationImpl implements OCClassDeclarationBase, SwiftTypeDeclaration {
  public SwiftTypeDeclarationImpl(ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public PsiElement getNameIdentifier() {
    // Extensions use their extension keyword token as the name element, and every other kind uses
    // the inherited lookup.
    if (this instanceof SwiftExtensionDeclaration) {
      return findChildByType(SwiftParserTypes.EXTENSION);
    }

    return super.getNameIdentifier();
  }

  @Override
  @Nullable
  public OCClassSymbolImpl getSymbol() {
    // The cast requires the containing file to be a Swift file. The lookup is keyed by this
    // element, its Objective-C name and the expected symbol class.
    return ((SwiftFile)getContainingFile()).findSymbol(this, getObjcName(), OCClassSymbolImpl.class);
  }

  @Override
  public @Nullable SwiftTypeSymbol getSwiftSymbol() {
    return (SwiftTypeSymbol)getResolveService().findSymbol(this);
  }

  @Override
  public @Nullable SwiftDeclarationKind getDeclarationKind() {
    // The kind follows the first matching interface in the order class, protocol, struct, enum,
    // extension. An element that implements none of them reports null.
    if (this instanceof SwiftClassDeclaration) {
      return SwiftDeclarationKind.classDeclaration;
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

    return null;
  }
}
