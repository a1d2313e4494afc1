package com.jetbrains.swift.symbols;

import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a Swift protocol, including its members and associated types
 */
public interface SwiftProtocolSymbol extends SwiftTypeSymbol {
  /**
   * The members of this protocol and of the protocols it inherits from (transitively, each once), by name, each with
   * the substitutor of the protocol that declares it as this protocol sees it.
   */
  @NotNull
  default MostlySingularMultiMap<String, SwiftSymbolResult<? extends SwiftMemberSymbol>> getAllMembers() {
    MostlySingularMultiMap<String, SwiftSymbolResult<? extends SwiftMemberSymbol>> result = new MostlySingularMultiMap<>();
    collectAllMembers(this, SwiftSubstitutor.EMPTY, result, new HashSet<>());
    return result;
  }

  private static void collectAllMembers(@NotNull SwiftProtocolSymbol protocol, @NotNull SwiftSubstitutor substitutor,
                                        @NotNull MostlySingularMultiMap<String, SwiftSymbolResult<? extends SwiftMemberSymbol>> result,
                                        @NotNull Set<SwiftProtocolSymbol> visited) {
    if (!visited.add(protocol)) return;
    MostlySingularMultiMap<String, SwiftMemberSymbol> members = protocol.getRawMembers();
    for (String name : members.keySet()) {
      for (SwiftMemberSymbol member : members.get(name)) result.add(name, SwiftSymbolResult.create(member, substitutor));
    }
    for (SwiftClassType superType : protocol.getSuperTypes()) {
      SwiftResolveResult<? extends SwiftTypeSymbol> resolved = superType.advancedResolve();
      if (resolved.getSymbol() instanceof SwiftProtocolSymbol) {
        collectAllMembers((SwiftProtocolSymbol)resolved.getSymbol(), resolved.getSubstitutor(), result, visited);
      }
    }
  }

  @NotNull
  List<SwiftAssociatedTypeSymbol> getAssociatedTypes();

  default boolean isClassProtocol() { return false; }
}
