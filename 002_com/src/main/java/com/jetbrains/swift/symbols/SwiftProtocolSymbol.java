package com.jetbrains.swift.symbols;

import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a Swift protocol, including its members and associated types
 */
public interface SwiftProtocolSymbol extends SwiftTypeSymbol {
  @NotNull
  MostlySingularMultiMap<String, SwiftSymbolResult<? extends SwiftMemberSymbol>> getAllMembers();

  @NotNull
  List<SwiftAssociatedTypeSymbol> getAssociatedTypes();
}
