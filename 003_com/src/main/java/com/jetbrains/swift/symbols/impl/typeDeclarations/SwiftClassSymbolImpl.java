/*
 * Models a Swift class declaration as a symbol, which reports its kind as a class and always
 * implicitly adopts AnyObject. The two member-based queries each run the inherited processMembers
 * with a fresh ResolveState over a processor, then read the result that processor gathered.
 * Designated initializers are the initializer members without the convenience specifier.
 */
package com.jetbrains.swift.symbols.impl.typeDeclarations;

import com.intellij.openapi.project.Project;
import com.intellij.psi.ResolveState;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName;
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames;
import com.jetbrains.swift.codeinsight.resolve.processor.CollectingSymbolProcessor;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.symbols.SwiftClassSymbol;
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.impl.SwiftTypeSymbolImpl;
import com.jetbrains.swift.symbols.impl.SymbolProps;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SwiftClassSymbolImpl extends SwiftTypeSymbolImpl implements SwiftClassSymbol {

  /**
   * Passes the symbol properties and the name-keyed member map straight to the base type symbol.
   */
  public SwiftClassSymbolImpl(@NotNull SymbolProps props,
                              @NotNull final MostlySingularMultiMap<String, SwiftMemberSymbol> members) {
    super(props, members);
  }

  public SwiftClassSymbolImpl() {
  }

  @NotNull
  @Override
  public List<SwiftInitializerSymbol> getDesignatedInitializers(@NotNull final Project project) {
    // Only initializer-kind members reach the filter, and any one marked convenience is rejected,
    // so whatever remains counts as designated.
    final CollectingSymbolProcessor<SwiftInitializerSymbol> collector =
      new CollectingSymbolProcessor<>(null, SwiftPlace.of(this, project), SwiftDeclarationKind.initializer.asEnumSet(),
        symbol -> !symbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.CONVENIENCE));
    // The collector fills up during this walk, so its list must be read only after processMembers
    // returns.
    processMembers(collector, ResolveState.initial());
    return collector.getCollectedSymbols();
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.classDeclaration;
  }

  @NotNull
  @Override
  public List<QualifiedName> getImplicitlyImplementableProtocols(@NotNull Project project) {
    SwiftClassAndStructMemberImplicitConformanceProcessor processor =
      new SwiftClassAndStructMemberImplicitConformanceProcessor(this, project);
    processMembers(processor, ResolveState.initial());
    // Protocols found among the members are appended to the base class's list, not substituted for
    // it.
    return processor.appendProtocols(super.getImplicitlyImplementableProtocols(project));
  }

  @NotNull
  @Override
  public List<QualifiedName> getImplicitlyAdoptedProtocolNames(@NotNull Project project) {
    // Every class gets the same answer whatever its project or members.
    return Collections.singletonList(SwiftCommonClassNames.swiftAnyObject);
  }
}
