/*
 * Resolves Swift names for a reference by feeding a symbol processor from three sources: global
 * symbols cached for the containing file, local symbols declared earlier in the same file, and
 * modules known to the active resolve configuration. Each process method returns false as soon as
 * the processor asks to stop and true otherwise, including when there is nothing to search (no
 * file, no place, the default project or no configuration). Subclasses supply the reference text,
 * context, project and access control context that these lookups read. Local lookup offers the
 * candidate whose scope starts closest before the reference first, so nearer declarations are seen
 * before outer ones.
 */
package com.jetbrains.swift.codeinsight.resolve.reference;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.swift.codeinsight.resolve.SwiftConfigurationUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftGlobalSymbols;
import com.jetbrains.swift.codeinsight.resolve.SwiftGuardTextRange;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveService;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolsManager;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext;
import com.jetbrains.swift.codeinsight.resolve.fileCache.SwiftFileSymbolCache;
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModule;
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleManager;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftModuleDependenciesImportUtils;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftModuleProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor;
import com.jetbrains.swift.psi.SwiftClosureExpression;
import com.jetbrains.swift.psi.SwiftControlFlowOwner;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftFile;
import com.jetbrains.swift.psi.SwiftNameUtil;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.symbols.SwiftLocalSymbols;
import com.jetbrains.swift.symbols.SwiftModuleSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.EnumSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.util.containers.ContainerUtil.filter;
import static com.intellij.util.containers.ContainerUtil.reverse;
import static com.intellij.util.containers.ContainerUtil.sort;
import static com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult.Validity.LOCAL_VARIABLE_ACCESSED_IN_NESTED_TYPE;
import static com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil.findContainingFile;
import static com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil.findTopMostLocalVariableDeclarationOwner;
import static com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil.getContextOffset;
import static com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil.putValidityMark;
import static java.util.Comparator.comparingInt;
import static java.util.Objects.requireNonNull;

public abstract class SwiftReferenceBase<T extends SwiftSymbol> implements SwiftReference<T> {
  private static final Logger LOG = Logger.getInstance(SwiftReferenceBase.class);

  @NotNull
  public abstract SwiftAccessControlContext getAccessControlContext();

  /**
   * Delegates with processSwiftOnly set to false, so the full global symbol set is processed
   * rather than the Swift-only subset.
   */
  protected boolean processGlobal(@NotNull SwiftSymbolProcessor processor) {
    return processGlobal(processor, false);
  }

  protected boolean processGlobal(@NotNull SwiftSymbolProcessor processor, boolean processSwiftOnly) {
    SwiftPlace context = processor.getPlace();
    Project project = context.getProject();
    PsiFile containingFile = context.findFile();
    // A place without a file, or the default project, yields no symbols but reports true so
    // callers can go on to other sources.
    if (containingFile == null || project.isDefault()) return true;
    SwiftFileSymbolCache cache = SwiftFileSymbolCache.getInstance(project);
    SwiftGlobalSymbols symbols = cache.getCache(containingFile);

    // Each call builds a fresh ProcessingContext, so no processing state carries over between
    // calls.
    return processSwiftOnly ?
           symbols.processSwiftOnly(processor, new SwiftGlobalSymbols.ProcessingContext()) :
           symbols.process(processor, new SwiftGlobalSymbols.ProcessingContext());
  }

  /**
   * With incompleteName the searched name is null and every top-level module is collected;
   * otherwise only the module named by the reference text is. The results reach resultProcessor
   * only when the module processor holds valid results, and its answer is returned.
   */
  protected boolean processModules(boolean incompleteName, boolean forceModuleReadingIfUnknown,
                                   @NotNull Processor<? super List<? extends SwiftSymbolResult<? extends SwiftSymbol>>> resultProcessor) {
    String name = incompleteName ? null : getText();
    SwiftPlace context = SwiftPlace.of(getContext(), getProject());
    final SwiftModuleProcessor moduleProcessor = new SwiftModuleProcessor(name, context);
    processModules(null, moduleProcessor, forceModuleReadingIfUnknown);
    if (moduleProcessor.hasValidResults()) {
      return resultProcessor.process(moduleProcessor.getResults());
    }
    return true;
  }

  protected boolean processLocal(@NotNull SwiftSymbolProcessor processor) {
    final PsiElement place = processor.getPlace().getPlace();
    if (place == null) {
      return true;
    }

    final EnumSet<SwiftDeclarationKind> kinds = processor.getKinds();
    // Local lookup only runs when the processor accepts at least one kind that can be declared
    // inside a body; for any other kind set it returns true without searching.
    if (kinds.contains(SwiftDeclarationKind.localFunction) || kinds.contains(SwiftDeclarationKind.localVariable) ||
        kinds.contains(SwiftDeclarationKind.parameter) || kinds.contains(SwiftDeclarationKind.label) ||
        kinds.contains(SwiftDeclarationKind.classDeclaration) || kinds.contains(SwiftDeclarationKind.enumDeclaration) ||
        kinds.contains(SwiftDeclarationKind.protocolDeclaration) || kinds.contains(SwiftDeclarationKind.structDeclaration)) {
      final String name = processor.getName();

      // Process anonymous closure parameter names like $0, $1 etc
      if (name != null) {
        final int index = SwiftNameUtil.parseAnonymousClosureParameterIndex(name);

        if (index >= 0) {
          // The strict search starts above the place and stops at a type declaration or
          // control-flow owner, so $0 binds only to the closure that directly encloses it. Without
          // such a closure, or if the closure's processing stops, the whole lookup returns false.
          final SwiftClosureExpression closure = PsiTreeUtil
            .getParentOfType(place, SwiftClosureExpression.class, true, SwiftTypeDeclaration.class, SwiftControlFlowOwner.class);
          if (closure == null || !closure.processAnonymousParameters(processor, index)) {
            return false;
          }
        }
      }

      final PsiFile file = findContainingFile(place);

      if (!(file instanceof SwiftFile)) {
        return true;
      }

      final SwiftLocalSymbols localSymbols = getSymbolManager().getLocalSymbols(file);
      final CommonProcessors.CollectProcessor<SwiftSymbol> collectProcessor = new CommonProcessors.CollectProcessor<>();
      // Matches are first collected with a processor of the same name, place and kinds, so they
      // can be filtered and ordered before the real processor sees any of them.
      localSymbols.process(SwiftSymbolProcessor.create(processor.getName(), processor.getPlace(), processor.getKinds(), s -> collectProcessor.process(s)));
      final Integer contextOffset = getContextOffset(place);
      // The reference position is the context offset when the place has one, else the start of the
      // place's own text.
      final int refOffset = contextOffset != null ? contextOffset : place.getTextRange().getStartOffset();
      // Keeps only symbols whose scope begins before the reference; with the reference at 120, a
      // scope starting at 80 is kept, one starting at 130 is dropped, and a symbol with no scope
      // is dropped.
      final List<SwiftSymbol> candidates = filter(collectProcessor.getResults(),
                                                  symbol -> {
                                                    final TextRange scope = symbol.getSimpleScope();
                                                    return scope != null && scope.getStartOffset() < refOffset;
                                                  });

      // Sorting by scope start and then walking the list reversed offers the latest-starting scope
      // first: scopes starting at 40 and 80 are visited as 80, then 40.
      sort(candidates, comparingInt(s -> requireNonNull(s.getSimpleScope()).getStartOffset()));

      final PsiElement localVariableDeclarationOwner = findTopMostLocalVariableDeclarationOwner(place);
      for (final SwiftSymbol symbol : reverse(candidates)) {
        final TextRange scope = symbol.getSimpleScope();
        // Cannot fire for filtered candidates, since the filter rejected every symbol with a null
        // scope.
        LOG.assertTrue(scope != null, symbol);
        // Starting before the reference is not enough; the scope must also contain the reference
        // offset and not exclude it as a guard range.
        if (referenceIsInScope(refOffset, scope)) {
          ResolveState resolveState = ResolveState.initial();
          if (symbol.getDeclarationKind().isLocal()) {
            // Local-kind symbols are skipped when no top-most local variable declaration owner
            // encloses the reference.
            if (localVariableDeclarationOwner == null) {
              continue;
            }

            // A local declared outside that owner's range is still offered, but its resolve state
            // carries LOCAL_VARIABLE_ACCESSED_IN_NESTED_TYPE so consumers can treat the match as
            // invalid.
            if (!referenceIsInScope(symbol.getOffset(), localVariableDeclarationOwner.getTextRange())) {
              resolveState = putValidityMark(resolveState, LOCAL_VARIABLE_ACCESSED_IN_NESTED_TYPE);
            }
          }
          if (!processor.process(symbol, resolveState)) {
            return false;
          }
        }
      }
      return true;
    }
    return true;
  }

  /**
   * For a guard range the exclude scope punches a hole in the containment test: with a scope of
   * 10..100 and an exclude scope of 20..50, offset 30 is rejected and offset 60 is accepted.
   */
  private static boolean referenceIsInScope(int refOffset, @NotNull TextRange scope) {
    return scope.containsOffset(refOffset) &&
           !(scope instanceof SwiftGuardTextRange && ((SwiftGuardTextRange)scope).getExcludeScope().contains(refOffset));
  }

  /**
   * Does nothing unless the processor accepts the module kind. A qualifier turns into a dotted
   * prefix, so the name Sub under qualifier Foo is looked up as Foo.Sub; without a qualifier the
   * bare name is looked up.
   */
  protected boolean processModules(@Nullable SwiftModuleSymbol qualifierSymbol, @NotNull SwiftSymbolProcessor processor,
                                   boolean forceModuleReadingIfUnknown) {
    if (!processor.acceptsKind(SwiftDeclarationKind.module)) {
      return true;
    }

    final PsiElement context = processor.getPlace().getPlace();
    if (context == null) {
      return true;
    }
    final Project project = context.getProject();

    final OCResolveConfiguration configuration = SwiftConfigurationUtil.getActiveConfiguration(context);
    if (configuration == null) return true;
    final SwiftModuleManager.Cache moduleManager = SwiftModuleManager.cacheForConfiguration(configuration);
    final String name = processor.getName();
    final String searchedPrefix = qualifierSymbol == null ? "" : (qualifierSymbol.getQualifiedName() + ".");

    if (name != null) {
      final SwiftModule module = moduleManager.getModule(QualifiedName.asQualifiedName(searchedPrefix + name));

      if (module != null) {
        final SwiftModuleSymbol moduleSymbol = module.getSymbol(project);
        if (moduleSymbol != null && !processor.process(moduleSymbol)) return false;
      }
    }
    else {
      // With no name every module is visited, but only direct children of the prefix are offered:
      // under qualifier Foo, Foo.Bar is offered and Foo.Bar.Baz is not, and with no qualifier only
      // top-level modules pass. Modules without a symbol are passed over.
      if (!moduleManager.processAllModules(module -> {
        final SwiftModuleSymbol moduleSymbol = module.getSymbol(project);
        return moduleSymbol == null || !moduleSymbol.getQualifiedName().toString().equals(searchedPrefix + moduleSymbol.getName()) ||
               processor.process(moduleSymbol);
      })) {
        return false;
      }
    }

    return true;
  }

  /**
   * Resolves members of a qualifying module by walking that module and its dependencies by name
   * and feeding each one's global symbols to the processor. One ProcessingContext is shared across
   * all visited modules, and names the configuration does not know are skipped.
   */
  protected boolean processModuleSymbolsForQualifier(@NotNull SwiftModuleSymbol symbol, @NotNull SwiftSymbolProcessor resolverProcessor) {
    final Project project = getProject();

    final OCResolveConfiguration configuration = SwiftConfigurationUtil.getActiveConfiguration(resolverProcessor.getPlace());

    if (configuration == null) {
      return true;
    }

    final SwiftModuleManager.Cache moduleManager = SwiftModuleManager.cacheForConfiguration(configuration);
    final SwiftSymbolsManager.GlobalSymbolsCache symbolManager = getSymbolManager().getGlobalSymbolsCache(configuration);
    final SwiftGlobalSymbols.ProcessingContext context = new SwiftGlobalSymbols.ProcessingContext();

    // The walk's result is returned directly, so a false from any module's processing becomes the
    // result.
    return SwiftModuleDependenciesImportUtils.processModuleAndDependencies(symbol.getQualifiedName().toString(), configuration, moduleName -> {
      final SwiftModule swiftModule = moduleManager.getModule(QualifiedName.asQualifiedName(moduleName));
      if (swiftModule == null) {
        return true;
      }
      final SwiftGlobalSymbols globalSymbols = symbolManager.getGlobalSymbolsForModule(swiftModule);
      return globalSymbols.process(resolverProcessor, context);
    });
  }

  @Override
  public String toString() {
    // The reference text doubles as its string form.
    return getText();
  }

  @NotNull
  protected SwiftResolveService getResolveService() {
    // Looked up per call from the project, so no service instance is held by the reference.
    return SwiftResolveService.getInstance(getProject());
  }

  private SwiftSymbolsManager getSymbolManager() {
    // Provides both the per-file local symbols used by processLocal and the per-configuration
    // global caches used for module members.
    return SwiftSymbolsManager.getInstance(getProject());
  }
}
