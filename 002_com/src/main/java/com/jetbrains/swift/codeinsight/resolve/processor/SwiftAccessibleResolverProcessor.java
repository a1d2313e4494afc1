/*
 * Passes the given name and file unchanged to SwiftResolverProcessor, with a kind set holding
 * every SwiftDeclarationKind value.
 */
package com.jetbrains.swift.codeinsight.resolve.processor;

import com.intellij.psi.PsiFile;
import com.jetbrains.swift.psi.SwiftDeclarationKind;

import java.util.EnumSet;

import org.jetbrains.annotations.Nullable;

/**
 * Resolver Processor that gather accessible declarations into result
 */
public class SwiftAccessibleResolverProcessor extends SwiftResolverProcessor {

  public SwiftAccessibleResolverProcessor(@Nullable String name, @Nullable PsiFile file) {
    super(name, file, EnumSet.allOf(SwiftDeclarationKind.class));
  }
}
