/*
 * Static predicates decide whether a Swift member can be overridden, whether it can be overridden
 * from a given location, and whether a type can have subtypes, with no shared state. The checks
 * are layered. canBeOverriddenIn first requires canBeOverridden. That method requires
 * canMembersBeOverridden on the container, which in turn applies canHaveChildType.
 */
package com.jetbrains.swift.codeinsight.resolve.inheritance;

import com.intellij.openapi.project.Project;
import com.jetbrains.swift.codeinsight.attributes.SwiftAttributeUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolUtil;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlUtils;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftStaticness;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.SwiftVariableSymbol;
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcModuleDetector;
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcPropertySymbol;

import org.jetbrains.annotations.NotNull;

public final class SwiftOverrideUtil {

  /**
   * Holds for any member with a containing type symbol, which may be an extension symbol. A
   * free-standing declaration has none and yields false.
   */
  public static boolean canBeInheritor(@NotNull SwiftMemberSymbol memberSymbol) {
    return memberSymbol.getContainingTypeSymbol() != null;
  }

  /**
   * Nested type declarations, final or private members, and members whose container cannot have
   * subtypes are all rejected before staticness is considered.
   */
  public static boolean canBeOverridden(@NotNull SwiftMemberSymbol memberSymbol) {
    if (SwiftDeclarationKind.DECLARATION_TYPES.contains(memberSymbol.getDeclarationKind())) {
      return false;
    }

    if ((memberSymbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.FINAL) ||
         memberSymbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.PRIVATE))) {
      return false;
    }

    // A null container means a free-standing declaration, so nothing can override it.
    SwiftTypeSymbol containingType = memberSymbol.getContainingTypeSymbol();
    if (containingType == null || !canMembersBeOverridden(containingType)) {
      return false;
    }


    // Static members can be overridden only as protocol requirements. For example, a static member
    // of a class yields false here, and the same member in a protocol yields true. A static member
    // of a struct was already rejected above.
    if (memberSymbol.getStaticness() == SwiftStaticness.STATIC) {
      return containingType.getDeclarationKind() == SwiftDeclarationKind.protocolDeclaration;
    }

    // Stored let constants cannot be overridden, but Objective-C property symbols are exempt from
    // this rule.
    if (memberSymbol instanceof SwiftVariableSymbol &&
        ((SwiftVariableSymbol)memberSymbol).isLet() &&
        !(memberSymbol instanceof SwiftObjcPropertySymbol)) {
      return false;
    }

    return true;
  }

  /**
   * Only final types, structs, enums and actors are excluded, so classes, protocols and every
   * other kind return true.
   */
  public static boolean canHaveChildType(@NotNull SwiftTypeSymbol typeSymbol) {
    if (typeSymbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.FINAL)) {
      return false;
    }
    final SwiftDeclarationKind kind = typeSymbol.getDeclarationKind();
    if (kind == SwiftDeclarationKind.structDeclaration ||
        kind == SwiftDeclarationKind.enumDeclaration ||
        kind == SwiftDeclarationKind.actorDeclaration) {
      return false;
    }
    return true;
  }

  /**
   * The symbol passes through SwiftSymbolUtil.unwrapExtension first, so an extension is judged by
   * the type that call returns.
   */
  public static boolean canMembersBeOverridden(@NotNull SwiftTypeSymbol typeSymbol) {
    return canHaveChildType(SwiftSymbolUtil.unwrapExtension(typeSymbol));
  }

  /**
   * Adds to canBeOverridden an access-control check from the override location and extra
   * Objective-C requirements whenever either side is an extension.
   */
  public static boolean canBeOverriddenIn(@NotNull SwiftTypeSymbol overrideLocation,
                                          @NotNull SwiftMemberSymbol memberSymbol,
                                          @NotNull Project project) {
    if (!canBeOverridden(memberSymbol)) {
      return false;
    }

    if (!SwiftAccessControlUtils.isOverridableFrom(memberSymbol, overrideLocation, project)) {
      return false;
    }

    SwiftTypeSymbol containingType = memberSymbol.getContainingTypeSymbol();
    // A member declared in an extension can be overridden only if its container sits in a wrapped
    // Objective-C module or the member is reported as objc.
    if (containingType instanceof SwiftExtensionSymbol) {
      if (!SwiftObjcModuleDetector.isInWrappedObjCModule(containingType, project) && !SwiftAttributeUtil.isObjc(memberSymbol, project)) {
        return false;
      }
    }
    else if (containingType != null && overrideLocation instanceof SwiftExtensionSymbol) {
      // An override placed in an extension needs the member to be dynamic, unless the container is
      // in a wrapped Objective-C module. In every case, the next check also requires objc.
      if (!SwiftObjcModuleDetector.isInWrappedObjCModule(containingType, project) &&
          !memberSymbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.DYNAMIC)) {
        return false;
      }
      if (!SwiftAttributeUtil.isObjc(memberSymbol, project)) {
        return false;
      }
    }

    return true;
  }
}
