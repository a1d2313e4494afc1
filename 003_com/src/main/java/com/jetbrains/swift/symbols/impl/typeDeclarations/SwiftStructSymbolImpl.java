/*
 * Represents a struct declaration as a type symbol. It adds the protocols a struct may gain by
 * synthesis on top of those its base type reports, found by running a member processor over its
 * stored properties.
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
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A struct declaration.
 */
public class SwiftStructSymbolImpl extends SwiftTypeSymbolImpl implements SwiftStructSymbol {
  public SwiftStructSymbolImpl(@NotNull SymbolProps props, @NotNull MostlySingularMultiMap<String, SwiftMemberSymbol> members) {
    super(props, members);
  }

  @Deprecated
  public SwiftStructSymbolImpl() {
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.structDeclaration;
  }

  /** Codable, Equatable and Hashable where the stored properties conform (synthesized), as for a class. */
  @NotNull
  @Override
  public List<QualifiedName> getImplicitlyImplementableProtocols(@NotNull Project project) {
    // Passing this struct sets the processor's struct flag, so Equatable and Hashable are weighed
    // along with Codable.
    SwiftClassAndStructMemberImplicitConformanceProcessor processor =
      new SwiftClassAndStructMemberImplicitConformanceProcessor(this, project);
    // Members must be processed before appendProtocols reads the result. A new processor is made
    // on each call, so no state carries over between calls or projects.
    processMembers(processor, com.intellij.psi.ResolveState.initial());
    // The processor's findings are added to whatever the base type already reports.
    return processor.appendProtocols(super.getImplicitlyImplementableProtocols(project));
  }
}
