/*
 * Decides whether a member symbol may be overridden from a given type, the override location. The
 * constructor stores the location and at once works out whether its hierarchy is NSObject-based by
 * walking its supertypes. That flag then steers isDynamicMember, which canBeOverridden consults
 * only when the member's container or the location is an extension. canBeOverridden rejects, in
 * order: final members, static members outside protocols, members not overridable from the
 * location, non-dynamic members across extensions, and let constants not bridged from Objective-C
 * properties.
 */
package com.jetbrains.swift.lang.generate;

import com.jetbrains.swift.codeinsight.SwiftCommonClassNames;
import com.jetbrains.swift.codeinsight.resolve.SwiftSuperTypesWalker;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlUtils;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftAttributesInfo;
import com.jetbrains.swift.symbols.SwiftCanBeStatic;
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftProtocolSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.ocswift.OCTypeSwiftTypeConverter;
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcDelegateSymbol;
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcPropertySymbol;
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcTypeDeclarationSymbol;
import com.jetbrains.swift.symbols.variable.SwiftVariableSymbol;

public class SwiftOverrideHelper {

  private boolean isNSObjectBased;
  private SwiftTypeSymbol overrideLocation;

  public SwiftOverrideHelper(SwiftTypeSymbol overrideLocation) {
    this.overrideLocation = overrideLocation;
    // The flag is computed once, here, and calculateIsNSObjectBased reads overrideLocation, so the
    // assignment above must come first.
    this.isNSObjectBased = calculateIsNSObjectBased();
  }

  public boolean isNSObjectBased() {
    return isNSObjectBased;
  }

  public boolean canBeOverridden(SwiftMemberSymbol memberSymbol) {
    if (memberSymbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.FINAL)) {
      return false;
    }

    // Static members cannot be overridden, but members of a protocol are exempt from this check.
    if (!(memberSymbol.getContainingTypeSymbol() instanceof SwiftProtocolSymbol) &&
        memberSymbol instanceof SwiftCanBeStatic && (((SwiftCanBeStatic)memberSymbol).getStaticness() == SwiftCanBeStatic.Staticness.STATIC)) {
      return false;
    }

    if (!SwiftAccessControlUtils.isOverridableFrom(memberSymbol, overrideLocation)) {
      return false;
    }

    SwiftTypeSymbol containingType = memberSymbol.getContainingTypeSymbol();
    boolean isParentExtension = containingType instanceof SwiftExtensionSymbol;
    // A member declared in an extension, or an override written inside an extension, is allowed
    // only when isDynamicMember says the member is dynamically dispatched.
    if ((isParentExtension || overrideLocation instanceof SwiftExtensionSymbol)
        && !isDynamicMember(containingType, memberSymbol)) {
      return false;
    }

    // A let constant is rejected unless it comes from an Objective-C property symbol.
    if (memberSymbol instanceof SwiftVariableSymbol
        && ((SwiftVariableSymbol)memberSymbol).isLet()
        && !(memberSymbol instanceof SwiftObjcPropertySymbol)) {
      return false;
    }

    return true;
  }

  /**
   * Objective-C delegate symbols always count as dynamic. For an NSObject-based location, a member
   * counts when it has no generic parameters and its Swift type converts to an Objective-C type.
   * Otherwise it needs the objc attribute or the dynamic specifier. parentSymbol is used only for
   * its project.
   */
  private boolean isDynamicMember(SwiftTypeSymbol parentSymbol, SwiftMemberSymbol memberSymbol) {

    if (memberSymbol instanceof SwiftObjcDelegateSymbol) {
      return true;
    }

    if (isNSObjectBased) {
      if (memberSymbol instanceof SwiftGenericOwnerSymbol) {
        //Generics can not be mapped toObjectiveC
        if (!((SwiftGenericOwnerSymbol)memberSymbol).getGenericParameters().isEmpty()) {
          return false;
        }
      }

      SwiftType swiftType = memberSymbol.getSwiftType();
      // A null Swift type, or a null result from the converter, means the type has no Objective-C
      // form, so the member is not dynamic.
      if (swiftType != null && swiftType.accept(new OCTypeSwiftTypeConverter(parentSymbol.getProject(), null)) != null) {
        return true;
      }

      return false;
    } else {
      return memberSymbol.getSwiftAttribute(SwiftAttributesInfo.OBJC) != null ||
             memberSymbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.DYNAMIC);
    }
  }


    /**
     * For an extension the extended base type is examined instead of the extension itself, and a
     * null base type gives false.
     */
    private boolean calculateIsNSObjectBased() {
        SwiftTypeSymbol typeSymbol = overrideLocation;
        if (overrideLocation instanceof SwiftExtensionSymbol) {
            typeSymbol = ((SwiftExtensionSymbol)overrideLocation).getBaseTypeSymbol();
        }
        if (typeSymbol == null) return false;
        final String nsObject = SwiftCommonClassNames.getInstance(typeSymbol).getNsObject();

        // The callback returns false on the first match, which by the processor convention stops
        // the walk and makes process return false. The negation is therefore true when some
        // visited symbol is an Objective-C delegate, is declared in or marked for Objective-C, or
        // lists a supertype whose canonical text equals NSObject's name.
        boolean isNSObject = !new SwiftSuperTypesWalker(null, (symbol, state) -> {
            if (symbol instanceof SwiftObjcDelegateSymbol || isObjC(symbol)) {
                return false;
            }

            for (SwiftClassType type : symbol.getSuperTypes()) {
                if (type.resolveType().getCanonicalText().equals(nsObject)) {
                    return false;
                }
            }

            return true;
        }).process(typeSymbol, SwiftSubstitutor.EMPTY);

        return isNSObject;
    }

  /**
   * True for symbols declared in Objective-C or carrying the objc attribute.
   */
  private static boolean isObjC(SwiftTypeSymbol symbol) {
    return symbol instanceof SwiftObjcTypeDeclarationSymbol || symbol.getSwiftAttribute(SwiftAttributesInfo.OBJC) != null;
  }
}
