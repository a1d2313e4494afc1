/*
 * Decides whether a symbol matching a Swift base symbol implements it or overrides it. The answer
 * is implement when the base belongs to a protocol; otherwise it is override. get checks both
 * symbols through isProtocolMember, which handles both Swift and Objective-C member symbols.
 */
package com.jetbrains.swift.lang.gutters;

import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCMemberSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCProtocolSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftProtocolSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;

import org.jetbrains.annotations.NotNull;

enum InheritanceRelation {
  override,
  implement;

  @NotNull
  static InheritanceRelation get(@NotNull OCSymbol impl, @NotNull SwiftSymbol base, boolean forLazyMarker) {
    boolean isImplProtocol = isProtocolMember(impl);
    boolean isBaseProtocol = isProtocolMember(base);

    // When the base and the impl are both protocol members, forLazyMarker false gives override,
    // since one protocol refines the other. With forLazyMarker true, the same pair gives
    // implement. A base outside any protocol always gives override.
    if (isBaseProtocol && (forLazyMarker || !isImplProtocol)) {
      return implement;
    }
    else {
      return override;
    }
  }

  private static boolean isProtocolMember(@NotNull OCSymbol member) {
    if (member instanceof SwiftMemberSymbol) {
      SwiftMemberSymbol baseType = ((SwiftMemberSymbol)member).getContainingTypeSymbol();
      return baseType instanceof SwiftProtocolSymbol;
    }
    else if (member instanceof OCMemberSymbol) {
      OCClassSymbol parent = ((OCMemberSymbol)member).getParent();
      return parent instanceof OCProtocolSymbol;
    }
    else {
      // A symbol of neither kind is logged as an error and treated as not belonging to a protocol.
      OCLog.LOG.error("non-member symbol: " + member);
      return false;
    }
  }
}
