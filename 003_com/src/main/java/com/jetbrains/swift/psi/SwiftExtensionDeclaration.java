package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An extension's body is exposed both as statements and as separate #if directive blocks.
 */
public interface SwiftExtensionDeclaration extends SwiftTypeDeclaration {

  @NotNull
  List<SwiftIfDirective> getIfDirectiveList();

  @Nullable
  SwiftRequirementClause getRequirementClause();

  @NotNull
  List<SwiftStatement> getStatementList();

  @Nullable
  SwiftTypeElement getBaseClassReference();

}
