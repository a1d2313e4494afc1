/*
 * Resolves one component of an import path to modules or, depending on the import kind, to
 * declarations inside a module. doMultiResolve builds an import processor from the name, the kind
 * taken from the enclosing import declaration, the element's place and the global access context.
 * processDeclarations then fills it from the modules found with no enclosing module, or from the
 * module named by the preceding path component.
 */
package com.jetbrains.swift.codeinsight.resolve.reference;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftImportResolverProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftImportDeclaration;
import com.jetbrains.swift.psi.SwiftImportKind;
import com.jetbrains.swift.psi.SwiftImportPath;
import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.symbols.SwiftModuleSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;

import org.jetbrains.annotations.NotNull;

public class SwiftImportPathReferenceImpl implements SwiftReference<SwiftSymbol> {
  @NotNull
  private final SwiftImportPath myElement;

  public SwiftImportPathReferenceImpl(@NotNull SwiftImportPath path) {
    myElement = path;
  }

  @NotNull
  @Override
  public String getText() {
    return myElement.getName();
  }

  @NotNull
  @Override
  public SwiftAccessControlContext getAccessControlContext() {
    return SwiftAccessControlContext.GLOBAL_CONTEXT;
  }

  @NotNull
  @Override
  public PsiElement getContext() {
    return myElement;
  }

  @NotNull
  @Override
  public Project getProject() {
    return myElement.getProject();
  }

  @Override
  public boolean doMultiResolve(@NotNull SwiftResultProcessor<? super SwiftSymbol> resultProcessor) {
    // Fails fast if the path element has been invalidated, before any lookup runs.
    PsiUtilCore.ensureValid(myElement);
    String name = resultProcessor.getName(this);
    SwiftImportResolverProcessor processor = new SwiftImportResolverProcessor(name, getImportKind(), SwiftPlace.of(myElement), getAccessControlContext(), !resultProcessor.getCheckTypes());
    processDeclarations(processor);
    // The processor's collected results are passed on in one batch, and the result processor's
    // answer is returned.
    return resultProcessor.process(processor.getResults());
  }

  private boolean processDeclarations(@NotNull SwiftSymbolProcessor processor) {
    final SwiftImportPath qualifier = myElement.getQualifier();
    // For a path A.B the component B has qualifier A; A is resolved first, then B is searched
    // among A's symbols and then its submodules, the second walk skipped if the first returns
    // false.
    if (qualifier != null) {
      SwiftSymbol symbol = qualifier.resolveToSymbol();
      if (symbol instanceof SwiftModuleSymbol) {
        SwiftModuleSymbol module = (SwiftModuleSymbol)symbol;
        return SwiftModuleResolve.processModuleSymbolsForQualifier(module, processor) && SwiftModuleResolve.processModules(module, processor);
      }

      // A qualifier that is not a module gives nothing to search, so no results are added while
      // true is still returned.
      return true;
    }

    // A first path component is matched against modules with no enclosing module given.
    return SwiftModuleResolve.processModules(null, processor);
  }

  @NotNull
  private SwiftDeclarationKind getImportKind() {
    // The kind defaults to module when the path is not directly inside an import declaration or
    // that declaration has no import kind.
    PsiElement parent = myElement.getParent();
    if (!(parent instanceof SwiftImportDeclaration)) {
      return SwiftDeclarationKind.module;
    }
    SwiftImportKind kind = ((SwiftImportDeclaration)parent).getImportKind();
    return kind == null ? SwiftDeclarationKind.module : kind.getKind();
  }
}
