/*
 * Computes the type of a Swift self expression and tells the instance form from the static form by
 * the element type of its self token. getType hands a lambda to the symbols manager, which starts
 * from findTargetClassSymbol, the symbol of the nearest enclosing type declaration. Instance self
 * becomes a self type of that symbol, wrapped in a metatype inside a static context. The static
 * form gets a type only inside an extension whose base is a protocol. isMetaTypeReference combines
 * isInstanceSelf with getType.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ObjectUtils;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftSelfExpression;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.impl.types.SwiftImplementationMetaType;
import com.jetbrains.swift.psi.impl.types.SwiftSelfTypeImpl;
import com.jetbrains.swift.psi.types.SwiftMetaType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftSelfExpressionImpl extends SwiftExpressionImpl implements SwiftSelfExpression {
  public SwiftSelfExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public SwiftType getType() {
    return getSymbolsManager().getType(this, dom -> {
      SwiftTypeSymbol symbol = dom.findTargetClassSymbol();
      // With no enclosing type declaration there is no symbol, so both forms of self give UNKNOWN.
      if (symbol == null) {
        return SwiftType.UNKNOWN;
      }
      if (isInstanceSelf()) {
        SwiftSelfTypeImpl type = new SwiftSelfTypeImpl(symbol);
        // Inside a static context the instance form stands for the type itself, so its self type
        // is wrapped in a metatype; elsewhere the plain self type is returned.
        if (SwiftResolveUtil.isInStaticContext(dom)) {
          return new SwiftImplementationMetaType(type);
        }
        return type;
      }
      else {
        // static "Self" only resolves inside protocol extensions
        if (symbol instanceof SwiftExtensionSymbol) {
          // For example, inside an extension of a protocol P the static form gives the metatype of
          // P's self type, while an extension of a non-protocol type, or any non-extension symbol,
          // falls through to UNKNOWN.
          SwiftTypeSymbol baseTypeSymbol = ((SwiftExtensionSymbol)symbol).getBaseTypeSymbol();
          if (baseTypeSymbol != null && baseTypeSymbol.getDeclarationKind() == SwiftDeclarationKind.protocolDeclaration) {
            return new SwiftImplementationMetaType(new SwiftSelfTypeImpl(baseTypeSymbol));
          }
        }
        return SwiftType.UNKNOWN;
      }
    });
  }

  @Override
  public boolean isMetaTypeReference() {
    // Instance self in a static context also has a metatype type, but the first check excludes it,
    // so only the static form can count as a metatype reference.
    return !isInstanceSelf() && getType() instanceof SwiftMetaType;
  }

  @Override
  public boolean isMutable() {
    return true;
  }

  @Override
  public boolean isInstanceSelf() {
    // Relies on getNameElement, which throws rather than returning null when no self token child
    // exists.
    return PsiUtilCore.getElementType(getNameElement()) == SwiftParserTypes.INSTANCE_SELF;
  }

  @Nullable
  @Override
  public SwiftTypeSymbol findTargetClassSymbol() {
    SwiftTypeDeclaration declaration = PsiTreeUtil.getParentOfType(this, SwiftTypeDeclaration.class);
    // getParentOfType searches strictly above this element, so in nested types the innermost
    // enclosing declaration supplies the symbol.
    return declaration != null ? ((SwiftTypeDeclaration)declaration).getSwiftSymbol() : null;
  }

  @NotNull
  @Override
  public PsiElement getNameElement() {
    // assertNotNull turns a missing self token into an error, which lets the NotNull contract
    // hold.
    return ObjectUtils.assertNotNull(findChildByType(SwiftTokenTypes.SELF_TOKENS));
  }
}
