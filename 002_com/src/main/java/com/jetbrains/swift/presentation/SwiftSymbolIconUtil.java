/*
 * Picks a Swift code-assistance icon for either a symbol or a PSI element, and may add test,
 * static or const overlay marks to it. Both public entry points feed a private dispatcher. The
 * dispatcher tries the kind-only table, then extension, type, variable, method and subscript
 * lookups in that order, and returns the first non-null result. When computeFullIcon is false,
 * several branches read PSI attributes instead of resolving the element's symbol. Test marks are
 * only computed when computeFullIcon is true.
 */
package com.jetbrains.swift.presentation;

import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.lang.OCIcons;
import com.jetbrains.cidr.lang.OCTestFrameworks;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftExtensionDeclaration;
import com.jetbrains.swift.psi.SwiftFunctionDeclaration;
import com.jetbrains.swift.psi.SwiftNamedElement;
import com.jetbrains.swift.psi.SwiftPsiElement;
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.SwiftVariable;
import com.jetbrains.swift.psi.SwiftVariableDeclaration;
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftFunctionSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.variable.SwiftPropertySymbol;
import com.jetbrains.swift.symbols.variable.SwiftVariableSymbol;

import icons.CidrLangIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public class SwiftSymbolIconUtil {

  @Nullable
  public static Icon getIcon(@Nullable SwiftSymbol symbol, boolean computeFullIcon) {
    if (symbol == null) {
      return null;
    }
    return getIcon(symbol, null, symbol.getDeclarationKind(), computeFullIcon);
  }

  @Nullable
  public static Icon getIcon(@Nullable SwiftPsiElement element, boolean computeFullIcon) {
    if (element == null) {
      return null;
    }
    SwiftDeclarationKind kind = null;
    if (element instanceof SwiftNamedElement) {
      kind = ((SwiftNamedElement)element).getDeclarationKind();
    }
    return getIcon(null, element, kind, computeFullIcon);
  }

  @Nullable
  private static Icon getIcon(@Nullable SwiftSymbol symbol, @Nullable SwiftPsiElement element,
                              @Nullable SwiftDeclarationKind kind, boolean computeFullIcon) {
    Icon result = getDeclarationKindIcon(kind);
    if (result != null) return result;
    result = getExtensionIcon(symbol, element, kind, computeFullIcon);
    if (result != null) return result;
    result = getClassIcon(symbol, element, kind, false, computeFullIcon);
    if (result != null) return result;
    result = getVariableIcon(symbol, element, kind);
    if (result != null) return result;
    result = getMethodIcon(symbol, element, kind, computeFullIcon);
    if (result != null) return result;
    return getSubscriptIcon(symbol, element, kind, computeFullIcon);
  }

  @Nullable
  private static Icon getDeclarationKindIcon(@Nullable SwiftDeclarationKind kind) {
    if (kind == null) return null;
    switch (kind) {
      case protocolDeclaration: return CidrLangIcons.CodeAssistantProtocol;
      case enumDeclaration: return CidrLangIcons.CodeAssistantEnum;
      case typeAlias: return CidrLangIcons.CodeAssistantType;
      case associatedType: return CidrLangIcons.CodeAssistantType;
      case globalFunction: return CidrLangIcons.CodeAssistantFunction;
      case localFunction:  return CidrLangIcons.CodeAssistantFunction;
      case prefixOperatorFunction: return CidrLangIcons.CodeAssistantFunction;
      case infixOperatorFunction: return CidrLangIcons.CodeAssistantFunction;
      case postfixOperatorFunction: return CidrLangIcons.CodeAssistantFunction;
      case initializer: return CidrLangIcons.CodeAssistantMember;
      case deinitializer: return CidrLangIcons.CodeAssistantMember;
      case prefixOperator: return CidrLangIcons.CodeAssistantOperator;
      case infixOperator: return CidrLangIcons.CodeAssistantOperator;
      case postfixOperator: return CidrLangIcons.CodeAssistantOperator;
      case enumCase: return CidrLangIcons.CodeAssistantEnumConst;
      case parameter: return CidrLangIcons.CodeAssistantParameter;
      case inlinedParameter: return CidrLangIcons.CodeAssistantParameter;
      case module: return CidrLangIcons.Framework;
    }
    return null;
  }

  @Nullable
  private static Icon getExtensionIcon(@Nullable SwiftSymbol symbol, @Nullable SwiftPsiElement element,
                                       @Nullable SwiftDeclarationKind kind, boolean computeFullIcon) {
    if (symbol instanceof SwiftExtensionSymbol) {
      if (!computeFullIcon) {
        return CidrLangIcons.CodeAssistantClassExtension;
      }
      SwiftExtensionSymbol extension = (SwiftExtensionSymbol) symbol;
      SwiftTypeSymbol baseClassSymbol = extension.getBaseTypeSymbol();
      if (baseClassSymbol != null) {
        return getClassIcon(baseClassSymbol, null, baseClassSymbol.getDeclarationKind(), true, true);
      }
    } else if (element instanceof SwiftExtensionDeclaration) {
      if (!computeFullIcon) {
        return CidrLangIcons.CodeAssistantClassExtension;
      }
      // Recurses with the element dropped so the symbol branch runs. If the declaration yields no
      // symbol, the recursive call reaches the kind check instead, and an extensionDeclaration
      // kind still gets the plain class-extension icon.
      SwiftExtensionSymbol extension = (SwiftExtensionSymbol) ((SwiftExtensionDeclaration)element).getSwiftSymbol();
      return getExtensionIcon(extension, null, kind, true);
    } else if (kind == SwiftDeclarationKind.extensionDeclaration) {
      return CidrLangIcons.CodeAssistantClassExtension;
    }
    return null;
  }

  @Nullable
  public static Icon getClassIcon(@Nullable SwiftSymbol symbol, @Nullable SwiftPsiElement element,
                                  @Nullable SwiftDeclarationKind kind, boolean isExtension, boolean computeFullIcon) {
    if (kind == null && symbol instanceof SwiftTypeSymbol) {
      kind = symbol.getDeclarationKind();
    } else if (kind == null && element instanceof SwiftTypeDeclaration) {
      kind = ((SwiftTypeDeclaration)element).getDeclarationKind();
    }
    if (kind == null) return null;
    Icon baseIcon;
    switch (kind) {
      case protocolDeclaration:
        baseIcon = isExtension ? CidrLangIcons.CodeAssistantProtocolExtension : CidrLangIcons.CodeAssistantProtocol;
        break;
      case enumDeclaration:
        baseIcon = isExtension ? CidrLangIcons.CodeAssistantEnumExtension : CidrLangIcons.CodeAssistantEnum;
        break;
      case classDeclaration:
        baseIcon = isExtension ? CidrLangIcons.CodeAssistantClassExtension : CidrLangIcons.CodeAssistantClass;
        break;
      case structDeclaration:
        baseIcon = isExtension ? CidrLangIcons.CodeAssistantStructExtension : CidrLangIcons.CodeAssistantStruct;
        break;
      default:
        return null;
    }
    if (computeFullIcon && (OCTestFrameworks.isTestClass(element) || OCTestFrameworks.isTestClassOrStruct(symbol))) {
      baseIcon = OCIcons.getTestIcon(baseIcon);
    }
    return baseIcon;
  }

  @Nullable
  private static Icon getMethodIcon(@Nullable SwiftSymbol symbol, @Nullable SwiftPsiElement element,
                                    @Nullable SwiftDeclarationKind kind, boolean computeFull) {
    if (kind != SwiftDeclarationKind.method) {
      return null;
    }
    Icon baseIcon = CidrLangIcons.CodeAssistantMember;
    boolean isStatic = false;
    boolean isTest = false;
    if (symbol == null && element instanceof SwiftFunctionDeclaration) {
      SwiftFunctionDeclaration function = (SwiftFunctionDeclaration)element;
      // Cheap path: reads the optional attribute and the static flag from the PSI, then returns
      // early without resolving the symbol or checking for tests.
      if (!computeFull) {
        if (function.getAttributes().isOptional()) {
          baseIcon = CidrLangIcons.CodeAssistantMemberOptional;
        }
        return withStaticMarkIfStatic(baseIcon, function.isStatic());
      }
      // Full path: resolves the symbol so the checks below apply. If it does not resolve to a
      // function symbol, the result is the plain member icon.
      symbol = function.getSwiftSymbol();
    }
    if (symbol instanceof SwiftFunctionSymbol) {
      if (symbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.OPTIONAL)) {
        baseIcon = CidrLangIcons.CodeAssistantMemberOptional;
      }
      isStatic = ((SwiftFunctionSymbol) symbol).isStatic();
      if (computeFull) {
        isTest = OCTestFrameworks.isTestMethodOrFunction(symbol);
      }
    }
    // The static mark is applied first, so the test overlay wraps the static-marked icon.
    baseIcon = withStaticMarkIfStatic(baseIcon, isStatic);
    baseIcon = withTestMarkIfTest(baseIcon, isTest);
    return baseIcon;
  }

  @Nullable
  private static Icon getSubscriptIcon(@Nullable SwiftSymbol symbol, @Nullable SwiftPsiElement element,
                                       @Nullable SwiftDeclarationKind kind, boolean computeFull) {
    if (kind != SwiftDeclarationKind.subscript) {
      return null;
    }
    if (element instanceof SwiftSubscriptDeclaration && symbol == null) {
      SwiftSubscriptDeclaration subscript = (SwiftSubscriptDeclaration) element;
      // When computeFull is false and the attribute is not optional, the symbol stays null and the
      // plain member icon is returned.
      if (computeFull) {
        symbol = subscript.getSwiftSymbol();
      } else {
        if (subscript.getAttributes().isOptional()) return CidrLangIcons.CodeAssistantMemberOptional;
      }
    }
    if (symbol != null) {
      if (symbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.OPTIONAL)) {
        return CidrLangIcons.CodeAssistantMemberOptional;
      }
    }
    return CidrLangIcons.CodeAssistantMember;
  }

  @Nullable
  private static Icon getVariableIcon(@Nullable SwiftSymbol symbol, @Nullable SwiftPsiElement element,
                                      @Nullable SwiftDeclarationKind kind) {
    Icon baseIcon = null;
    boolean isConstant = false;
    boolean isStatic = false;
    if (symbol instanceof SwiftVariableSymbol) {
      SwiftVariableSymbol variable = (SwiftVariableSymbol) symbol;
      isConstant = variable.isLet();
      isStatic = variable instanceof SwiftPropertySymbol && ((SwiftPropertySymbol) variable).isStatic();
      baseIcon = getVariableBaseIcon(symbol.getDeclarationKind());
      if (variable.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.OPTIONAL)) {
        if (symbol.getDeclarationKind() == SwiftDeclarationKind.field) {
          baseIcon = CidrLangIcons.CodeAssistantFieldOptional;
        }
      }
    } else if (element instanceof SwiftVariable) {
      // Without a symbol, single variable elements get no icon here
      return null;
    } else if (element instanceof SwiftVariableDeclaration) {
      SwiftVariableDeclaration variable = (SwiftVariableDeclaration) element;
      isConstant = variable.isConstant();
      isStatic = variable.isStatic();
      // A declaration directly under a file counts as global. One with no containing class counts
      // as local. Anything else is a field, using the optional variant if the attribute is set.
      if (variable.getParent() instanceof PsiFile) {
        baseIcon = CidrLangIcons.CodeAssistantGlobal;
      } else if (variable.getContainingClass() == null) {
        baseIcon = CidrLangIcons.CodeAssistantLocal;
      } else {
        baseIcon = variable.getAttributes().isOptional() ? CidrLangIcons.CodeAssistantFieldOptional : CidrLangIcons.CodeAssistantField;
      }
    } else if (kind != null) {
      // In this branch both flags stay false, so a kind with no entry in the table returns null
      // and the dispatcher moves on.
      baseIcon = getVariableBaseIcon(kind);
    }
    baseIcon = withConstMarkIfConstant(baseIcon, isConstant);
    baseIcon = withStaticMarkIfStatic(baseIcon, isStatic);
    return baseIcon;
  }

  @Nullable
  private static Icon getVariableBaseIcon(@Nullable SwiftDeclarationKind kind) {
    if (kind == null) return null;
    switch (kind) {
      case globalVariable: return CidrLangIcons.CodeAssistantGlobal;
      case field: return CidrLangIcons.CodeAssistantField;
      case argument: return CidrLangIcons.CodeAssistantField;
      case tupleTypeItem: return CidrLangIcons.CodeAssistantField;
      case localVariable: return CidrLangIcons.CodeAssistantLocal;
    }
    return null;
  }

  /**
   * Each wrapper returns the icon unchanged when its flag is false.
   */
  @Nullable private static Icon withConstMarkIfConstant(@Nullable Icon baseIcon, boolean constant) {
    return constant ? OCIcons.getConstIcon(baseIcon) : baseIcon;
  }

  @Nullable private static Icon withStaticMarkIfStatic(@Nullable Icon baseIcon, boolean isStatic) {
    return isStatic ? OCIcons.getStaticIcon(baseIcon) : baseIcon;
  }

  @Nullable private static Icon withTestMarkIfTest(@Nullable Icon baseIcon, boolean test) {
    return test ? OCIcons.getTestIcon(baseIcon) : baseIcon;
  }
}
