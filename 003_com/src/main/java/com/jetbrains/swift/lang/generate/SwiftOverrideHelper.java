/*
 * Decides whether a Swift member may be overridden or implemented. The static checks look only at
 * declaration specifiers, declaration kind and staticness of the member and its containing type.
 * The instance check, bound to a target type and project, first applies those static rules and
 * then adds access control and Objective-C interop conditions that involve extensions.
 */
package com.jetbrains.swift.lang.generate;

import com.intellij.openapi.project.Project;
import com.jetbrains.swift.codeinsight.attributes.SwiftAttributeUtil;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlUtils;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.symbols.SwiftCanBeStatic;
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.SwiftVariableSymbol;
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcModuleDetector;
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcPropertySymbol;

import org.jetbrains.annotations.NotNull;

/**
 * Used to determine if member can be implemented or overridden in location
 */
public class SwiftOverrideHelper {
  /**
   * The type in which the override or implementation would be written.
   */
  @NotNull private final SwiftTypeSymbol overrideLocation;
  @NotNull private final Project myProject;

  public SwiftOverrideHelper(@NotNull SwiftTypeSymbol overrideLocation, @NotNull Project project) {
    this.overrideLocation = overrideLocation;
    myProject = project;
  }

  /**
   * Type symbols go to the type overload, and final or private members are rejected before their
   * container is checked.
   */
  public static boolean canBeOverridden(@NotNull SwiftMemberSymbol memberSymbol) {
    if (memberSymbol instanceof SwiftTypeSymbol) {
      return canBeOverridden((SwiftTypeSymbol)memberSymbol);
    }

    if (memberSymbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.FINAL) ||
        memberSymbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.PRIVATE)) {
      return false;
    }

    SwiftTypeSymbol containingType = memberSymbol.getContainingTypeSymbol();
    // A member with no containing type, or one inside a struct, an enum or a final type, can never
    // be overridden.
    if (containingType == null || !canBeOverridden(containingType)) return false;
    if (memberSymbol instanceof SwiftCanBeStatic) {
      // A static member passes only when its containing type is a protocol; in any other container
      // it is rejected at this point.
      if (((SwiftCanBeStatic)memberSymbol).getCanBeStaticStaticness() == SwiftCanBeStatic.Staticness.STATIC) {
        return containingType.getDeclarationKind() == SwiftDeclarationKind.protocolDeclaration;
      }
    }

    // Let variables are rejected unless they are Objective-C property symbols.
    if (memberSymbol instanceof SwiftVariableSymbol && ((SwiftVariableSymbol)memberSymbol).isLet() && !(memberSymbol instanceof SwiftObjcPropertySymbol)) {
      return false;
    }
    
    return true;
  }

  public static boolean canBeOverridden(@NotNull SwiftTypeSymbol typeSymbol) {
    if (typeSymbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.FINAL)) return false;

    // Any declaration kind other than struct or enum passes, provided the type is not final.
    SwiftDeclarationKind kind = typeSymbol.getDeclarationKind();
    return kind != SwiftDeclarationKind.structDeclaration && kind != SwiftDeclarationKind.enumDeclaration;
  }

  /**
   * Checks that this symbol can be probably used in overrideLocation
   */
  public boolean canBeOverriddenIn(@NotNull SwiftMemberSymbol memberSymbol) {
    if (!canBeOverridden(memberSymbol)) return false;

    // Access control is checked only after the static rules pass, and it is evaluated relative to
    // the target type and project.
    if (!SwiftAccessControlUtils.isOverridableFrom(memberSymbol, overrideLocation, myProject)) return false;
    
    SwiftTypeSymbol containingType = memberSymbol.getContainingTypeSymbol();
    // Extra Objective-C conditions apply in two cases: when the member is declared in an
    // extension, and when the target is an extension but the member is declared elsewhere; in any
    // other case the member passes here.
    if (containingType instanceof SwiftExtensionSymbol) {
      // if symbol lies in a wrapped module all is fine, otherwise it should be marked with `@objc` 
      if (!SwiftObjcModuleDetector.isInWrappedObjCModule(containingType, myProject) && !SwiftAttributeUtil.isObjc(memberSymbol, myProject)) return false;
    }
    else if (containingType != null && overrideLocation instanceof SwiftExtensionSymbol) {
      // symbol must lie in a wrapped module or be marked as `dynamic`,
      // and in any case it must be marked with `@objc`
      if (!SwiftObjcModuleDetector.isInWrappedObjCModule(containingType, myProject) &&
          !memberSymbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.DYNAMIC)) return false;
      if (!SwiftAttributeUtil.isObjc(memberSymbol, myProject)) return false;
    }

    return true;
  }
}
