/*
 * Resolves one path of a Swift import statement to module symbols and declaration symbols, and
 * hands the results to a caller's processor in batches. The multiResolve entry point picks the
 * mode. A non-physical call matches the full unescaped text. A physical call with no name lists
 * candidates under the qualifier path, filters module names by prefix and leaves the symbol name
 * open. Module lookup walks the current module's dependencies and then the library modules, while
 * symbol lookup goes through the import helper. Each stage returns the processor's verdict, and a
 * false skips the remaining stages.
 */
package com.jetbrains.swift.codeinsight.resolve.reference;

import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.swift.codeinsight.resolve.SwiftModule;
import com.jetbrains.swift.codeinsight.resolve.SwiftModuleManager;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResultImpl;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftImportResolveHelper;
import com.jetbrains.swift.completion.SwiftImportCompletionContributor;
import com.jetbrains.swift.psi.SwiftImportPath;
import com.jetbrains.swift.psi.SwiftNameUtil;
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.symbols.SwiftModuleSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftImportPathReferenceImpl extends SwiftReferenceBase<SwiftSymbol> {

  /**
   * Element whose text is resolved; every lookup takes its project, resolve configuration and
   * context from it.
   */
  @NotNull
  private final SwiftImportPath myElement;
  /**
   * Computed once in the constructor; it fixes which of the two lookup stages multiResolve runs
   * first.
   */
  private final boolean myIsSpecifiedImport;

  public SwiftImportPathReferenceImpl(@NotNull String reference, @NotNull SwiftImportPath element) {
    super(reference, Collections.emptyList());
    myElement = element;
    myIsSpecifiedImport = SwiftPsiImplUtil.isSpecifiedImport(element);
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

  /**
   * Returns false only when some stage's processor asks to stop, and true otherwise, including in
   * dumb mode where nothing reaches the processor.
   */
  @Override
  public boolean multiResolve(@Nullable String name, boolean physical,
                              @NotNull Processor<? super List<? extends SwiftSymbolResult<? extends SwiftSymbol>>> processor) {
    // A physical request that carries a name is handled exactly like a non-physical one, so only a
    // physical call with a null name takes the qualifier-prefix path.
    if (name != null && physical) {
      return multiResolve(name, false, processor);
    }
    // Indexes are unavailable in dumb mode, so the method reports success with no results instead
    // of querying the module manager.
    if (DumbService.isDumb(myElement.getProject())) {
      return true;
    }

    final String fullPath = SwiftNameUtil.unescapeQualifiedName(getText());
    // In the non-physical case the prefix equals the full path, so text "Foo" gives fullName "Foo"
    // and prefix "Foo". In the physical case fullName becomes null and every module whose name
    // starts with the qualifier path is a candidate.
    final String prefix = physical ? SwiftNameUtil.unescapeQualifiedName(getQualifierPath()) : SwiftNameUtil.unescapeQualifiedName(getText());

    // A specified import (e.g. of a single declaration) resolves the symbol first, otherwise the module comes first
    if (myIsSpecifiedImport) {
      // The && short-circuits, so a false from the first stage means the second stage never runs.
      return resolveSymbolImport(fullPath, processor, physical) && resolveModuleImport(physical ? null : fullPath, prefix, processor);
    } else {
      return resolveModuleImport(physical ? null : fullPath, prefix, processor) && resolveSymbolImport(fullPath, processor, physical);
    }

  }

  @NotNull
  private String getQualifierPath() {
    return SwiftImportCompletionContributor.getQualifierPath(myElement);
  }

  @Override
  public Project getProject() {
    return myElement.getProject();
  }

  private boolean resolveModuleImport(@Nullable String fullName,
                                      @Nullable String prefix,
                                      @NotNull Processor<? super List<? extends SwiftSymbolResult<? extends SwiftSymbol>>> resultProcessor)
  {
    // With no resolve configuration for the element nothing is processed and true is returned.
    // Otherwise the current module's dependencies (when a current module is found) go first, then
    // the library modules, and a false from either ends the chain.
    final OCResolveConfiguration cfg = getResolveService().getConfiguration(myElement);
    if (cfg != null) {
      final SwiftModuleManager<OCResolveConfiguration> moduleManager = SwiftModuleManager.getInstance(getProject());
      final SwiftModule currentModule = moduleManager.findModuleFor(cfg);
      if (currentModule != null && !processModuleDependencies(fullName, resultProcessor, cfg, moduleManager, currentModule, prefix)) {
        return false;
      }
      if (!processLibraryModules(cfg, fullName, prefix, resultProcessor)) {
        return false;
      }
    }
    return true;
  }

  private boolean processLibraryModules(@Nullable final OCResolveConfiguration cfg,
                                        @Nullable String fullName,
                                        @Nullable String prefix,
                                        @NotNull Processor<? super List<? extends SwiftSymbolResult<? extends SwiftSymbol>>> resultProcessor) {
    // Collects every library module symbol the manager yields for fullName (null when listing),
    // then filters them. The survivors go to the processor as a single list, even when that list
    // is empty.
    final CommonProcessors.CollectProcessor<SwiftModuleSymbol> processor = new CommonProcessors.CollectProcessor<>();
    SwiftModuleManager.getInstance(getProject()).processLibraryModuleSymbols(cfg, processor, fullName);
    // The prefix test is a case-sensitive startsWith, so prefix "Foo" keeps "Foo" and "FooKit" but
    // drops "foo"; a null prefix keeps everything.
    final Condition<? super SwiftModuleSymbol> filter = prefix != null ? (Condition<SwiftModuleSymbol>)option -> option.getName().startsWith(prefix) : Conditions.alwaysTrue();
    return resultProcessor.process(ContainerUtil.map(ContainerUtil.filter(processor.getResults(), filter),
                                                     option -> new SwiftSymbolResultImpl<>(option, SwiftSubstitutor.EMPTY, true)));
  }

  /**
   * Has two modes. With no fullName, every dependency of the current module that has a symbol and
   * matches the prefix is batched into one list. With a fullName, only the module the manager
   * returns for that name is reported, as a one-element list, and nothing is processed when that
   * module or its symbol is missing or fails the prefix.
   */
  private static boolean processModuleDependencies(@Nullable String fullName,
                                                   @NotNull Processor<? super List<? extends SwiftSymbolResult<? extends SwiftSymbol>>> resultProcessor,
                                                   @NotNull OCResolveConfiguration cfg,
                                                   @NotNull SwiftModuleManager<OCResolveConfiguration> moduleManager,
                                                   @NotNull SwiftModule currentModule,
                                                   @Nullable String prefix)
  {
    if (fullName == null) {
      final List<SwiftSymbolResultImpl<SwiftModuleSymbol>> results = ContainerUtil.mapNotNull(currentModule.getDependencies(), module -> {
        SwiftModuleSymbol symbol = module.getSymbol();
        if (symbol == null) return null;
        if (prefix != null && !symbol.getName().startsWith(prefix)) return null;
        return new SwiftSymbolResultImpl<>(symbol, SwiftSubstitutor.EMPTY, true);
      });
      if (!resultProcessor.process(results)) return false;
    } else {
      final SwiftModule module = moduleManager.getModule(cfg, fullName, true);
      if (module != null) {
        final SwiftModuleSymbol symbol = module.getSymbol();
        if (symbol != null && (prefix == null || symbol.getName().startsWith(prefix))) {
          if (!resultProcessor.process(Collections.singletonList(new SwiftSymbolResultImpl<>(symbol, SwiftSubstitutor.EMPTY, true)))) return false;
        }
      }
    }
    return true;
  }


  private boolean resolveSymbolImport(@NotNull String text,
                                      @NotNull Processor<? super List<? extends SwiftSymbolResult<? extends SwiftSymbol>>> resultProcessor, boolean physical) {
    // A path without a dot names no declaration, so the processor still gets called, but with an
    // empty list.
    if (!text.contains(".")) {
      return resultProcessor.process(Collections.emptyList());
    }
    // The first part of the exploded path is used as the module name and the second as the symbol
    // name; physical calls pass null for the symbol name instead.
    final Pair<String, String> importPath = SwiftResolveUtil.explodeImportPath(text);
    String moduleName = importPath.first;
    String symbolName = physical ? null : importPath.second;
    SwiftImportResolveHelper helper = new SwiftImportResolveHelper(moduleName, symbolName, getContext());

    // The helper's results are all gathered first, then given to the caller's processor in one
    // batch.
    final ArrayList<SwiftSymbolResult<? extends SwiftSymbol>> results = ContainerUtil.newArrayList();
    helper.process(new CommonProcessors.CollectProcessor<>(results));
    return resultProcessor.process(results);
  }
}
