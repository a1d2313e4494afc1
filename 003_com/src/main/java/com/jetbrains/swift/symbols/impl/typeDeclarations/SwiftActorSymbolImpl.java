/*
 * Represents an actor declaration as a type symbol built from its member map. Besides its
 * declaration kind, it adds only the two protocols every actor is treated as adopting without
 * declaring them.
 */
package com.jetbrains.swift.symbols.impl.typeDeclarations;

import com.intellij.openapi.project.Project;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName;
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.symbols.*;
import com.jetbrains.swift.symbols.impl.SwiftTypeSymbolImpl;
import com.jetbrains.swift.symbols.impl.SymbolProps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * An actor declaration; every actor adopts Actor (and AnyObject).
 */
public class SwiftActorSymbolImpl extends SwiftTypeSymbolImpl implements SwiftActorSymbol {
  public SwiftActorSymbolImpl(@NotNull SymbolProps props, @NotNull MostlySingularMultiMap<String, SwiftMemberSymbol> members) {
    super(props, members);
  }

  @Deprecated
  public SwiftActorSymbolImpl() {
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.actorDeclaration;
  }

  @NotNull
  @Override
  public List<QualifiedName> getImplicitlyAdoptedProtocolNames(@NotNull Project project) {
    // Returns the same two names for every actor, whatever the project or members. Arrays.asList
    // yields a fixed-size list, so a caller that adds to it gets an UnsupportedOperationException.
    return Arrays.asList(SwiftCommonClassNames.concurrencyActor, SwiftCommonClassNames.swiftAnyObject);
  }
}
