/*
 * Shared base for Swift references that resolves a name by feeding candidate symbols to a
 * SwiftSymbolProcessor from several sources: the file's global symbol cache, local declarations
 * visible at the reference, closure anonymous parameters, modules looked up by name, and a
 * module's symbols together with the modules it imports. Each process method returns false as soon
 * as the processor asks to stop and true otherwise, so callers can chain them and stop early. The
 * concrete class supplies the context element, project and access control context, while
 * multiResolve hands the whole reference to the project's SwiftSymbolsManager. The reference text
 * is interned, and the generic arguments are kept as an array for getGenerics and toString.
 */
package com.jetbrains.swift.codeinsight.resolve.reference;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiInvalidElementAccessException;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.resolve.OCResolveUtil;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.OCSymbolOffsetUtil;
import com.jetbrains.cidr.lang.symbols.symtable.OCNamesInternary;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.swift.codeinsight.resolve.SwiftGlobalSymbols;
import com.jetbrains.swift.codeinsight.resolve.SwiftGuardTextRange;
import com.jetbrains.swift.codeinsight.resolve.SwiftLocalSymbols;
import com.jetbrains.swift.codeinsight.resolve.SwiftModule;
import com.jetbrains.swift.codeinsight.resolve.SwiftModuleManager;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveService;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolsManager;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor;
import com.jetbrains.swift.psi.SwiftClosureExpression;
import com.jetbrains.swift.psi.SwiftControlFlowOwner;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftFile;
import com.jetbrains.swift.psi.SwiftPsiElement;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftFileSymbolCache;
import com.jetbrains.swift.symbols.SwiftModuleSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * T is the symbol type carried by the resolve results this reference produces.
 */
public abstract class SwiftReferenceBase<T extends OCSymbol> implements SwiftReference<T> {

  private static final Logger LOG = Logger.getInstance(SwiftReferenceBase.class);

  @NotNull
  private String myText;
  @NotNull
  private SwiftType[] myGenerics;

  public SwiftReferenceBase(@NotNull String text, @NotNull List<? extends SwiftType> generics) {
    // Interning lets equal reference names share one String instance.
    myText = OCNamesInternary.intern(text);
    // An empty list maps to the shared EMPTY_ARRAY, so no new array is allocated for references
    // without generics.
    myGenerics = generics.isEmpty() ? SwiftType.EMPTY_ARRAY : generics.toArray(SwiftType.EMPTY_ARRAY);
  }

  public SwiftReferenceBase() {
  }

  @NotNull
  public List<SwiftType> getGenerics() {
    // The list is a read-only view over the stored array, so callers cannot change the generics
    // through it.
    return Collections.unmodifiableList(Arrays.asList(myGenerics));
  }

  @NotNull
  public abstract SwiftAccessControlContext getAccessControlContext();

  protected boolean processGlobal(@NotNull SwiftSymbolProcessor processor) {
    return processGlobal(processor, false);
  }

  /**
   * Global symbols come from the per-file cache of the project's SwiftFileSymbolCache, and
   * processSwiftOnly chooses between the cache's processSwiftOnly and process. With no containing
   * file, or in the default project, nothing is visited and true is returned, meaning keep going.
   */
  protected boolean processGlobal(@NotNull SwiftSymbolProcessor processor, boolean processSwiftOnly) {
    PsiElement context = processor.getContext();
    PsiFile containingFile = SwiftResolveUtil.findContainingFile(context);
    if (containingFile != null && !containingFile.getProject().isDefault()) {
      SwiftFileSymbolCache symbolManager = SwiftFileSymbolCache.getInstance(containingFile.getProject());
      SwiftGlobalSymbols globalSymbols = symbolManager.getCache(containingFile);

      if (processSwiftOnly) {
        return globalSymbols.processSwiftOnly(processor);
      } else {
        return globalSymbols.process(processor);
      }
    }

    return true;
  }

  @Nullable
  abstract public PsiElement getContext();

  /**
   * Visits declarations visible at place in three stages: an early exit unless a local declaration
   * kind is requested, then anonymous closure parameters for a null or $-prefixed name, then the
   * file's cached local symbols walked backward from the reference. Returns false once the
   * processor stops.
   */
  protected boolean processLocal(@NotNull PsiElement place, @NotNull SwiftSymbolProcessor processor) {
    SwiftPsiElement topMostVariableDeclarationOwner = SwiftResolveUtil.findTopMostVariableDeclarationOwner(place);
    // Without a top-most variable declaration owner there is no local scope to search.
    if (topMostVariableDeclarationOwner == null) return true;
    {
      EnumSet<SwiftDeclarationKind> kinds = processor.getKinds();
      // All local work is skipped when the processor wants none of these eight kinds.
      if (!(kinds.contains(SwiftDeclarationKind.localFunction) ||
            kinds.contains(SwiftDeclarationKind.localVariable) ||
            kinds.contains(SwiftDeclarationKind.parameter) ||
            kinds.contains(SwiftDeclarationKind.label) ||
            kinds.contains(SwiftDeclarationKind.classDeclaration) ||
            kinds.contains(SwiftDeclarationKind.enumDeclaration) ||
            kinds.contains(SwiftDeclarationKind.protocolDeclaration) ||
            kinds.contains(SwiftDeclarationKind.structDeclaration))
         ) return true;
    }
    {
      String name = processor.getName();
      if (name == null || (name.length() > 0 && name.charAt(0) == '$')) {

        //do not resolve anonymous arguments in nested non-closure functions
        SwiftClosureExpression parentClosure = PsiTreeUtil.getParentOfType(place, SwiftClosureExpression.class, true, SwiftTypeDeclaration.class,
                                                                           SwiftControlFlowOwner.class);
        // The closure search stops at a type declaration or a control flow owner, so a closure
        // outside a nested function does not supply its $ parameters. When no closure is found,
        // this stage counts as processed.
        boolean processed = parentClosure == null || parentClosure.processAnonymousParameters(processor);
        if (!processed) return false;
      }
    }

    {
      PsiFile containingFile = SwiftResolveUtil.findContainingFile(place);
      // Local symbols are only read for SwiftFile instances, so any other file ends the search
      // here.
      if (!(containingFile instanceof SwiftFile)) {
        return true;
      }

      SwiftLocalSymbols localCache = getSymbolManager().getLocalSymbols((SwiftFile)containingFile);
      List<SwiftSymbol> symbols = ContainerUtil.newArrayList();
      CommonProcessors.CollectProcessor<SwiftSymbol> collectProcessor = new CommonProcessors.CollectProcessor<SwiftSymbol>(symbols);
      // Collects the file's local symbols for the processor's name into a list, so they can be
      // sorted and walked by position.
      localCache.process(collectProcessor, processor.getName());

      // Sorting by scope lets findNearest locate the reference position within the list.
      ContainerUtil.sort(symbols, OCSymbolOffsetUtil.SYMBOL_COMPARATOR_BY_SCOPE);

      Integer contextOffset = SwiftResolveUtil.getContextOffset(place);
      // The context offset, when present, replaces the element's own start offset as the position
      // to resolve at.
      int refOffset = contextOffset != null ? contextOffset : place.getTextRange().getStartOffset();
      int index = OCResolveUtil.findNearest(refOffset, symbols);

      // The start position -index - 1 decodes a binary-search style insertion point, so walking
      // backward visits the symbols ordered before the reference, nearest first.
      ListIterator<SwiftSymbol> iterator = symbols.listIterator(-index - 1);

      final int rootElementOffset = topMostVariableDeclarationOwner.getTextRange().getStartOffset();
      while (iterator.hasPrevious()) {
        SwiftSymbol symbol = iterator.previous();
        TextRange scope = symbol.getScope();
        LOG.assertTrue(scope != null, symbol);

        // A symbol whose scope ends before the top-most owner starts lies outside it and stops the
        // whole walk. For example, with the owner at offset 100, a scope of [40, 90] ends the
        // loop.
        if (scope.getEndOffset() < rootElementOffset) break;

        if (referenceIsInScope(refOffset, scope)) {
          if (!processor.process(symbol)) return false;
        }
      }
    }

    return true;
  }

  /**
   * A reference is in scope when the range contains its offset, with both ends included, unless
   * the range is a SwiftGuardTextRange whose exclude scope holds the offset. For example, with
   * scope [10, 200] and exclude [30, 60], offset 45 is out and offset 80 is in.
   */
  private static boolean referenceIsInScope(int refOffset, @NotNull TextRange scope) {
    return scope.containsOffset(refOffset) &&
           !(scope instanceof SwiftGuardTextRange && ((SwiftGuardTextRange)scope).getExcludeScope().contains(refOffset));
  }

  @Override
  @NotNull
  public String getText() {
    return myText;
  }

  protected boolean processModules(@NotNull SwiftSymbolProcessor processor, boolean forceModuleReadingIfUnknown) {
    // This only runs when the processor asks for module declarations and has a context from which
    // to get the resolve configuration.
    if (!processor.getKinds().contains(SwiftDeclarationKind.module)) return true;
    PsiElement context = processor.getContext();
    if (context == null) return true;
    Project project = context.getProject();
    OCResolveConfiguration configuration = getResolveService().getConfiguration(context);
    SwiftModuleManager<OCResolveConfiguration> moduleManager = SwiftModuleManager.getInstance(project);
    String moduleName = processor.getName();
    // A named lookup resolves a single module, passing forceModuleReadingIfUnknown through to the
    // module manager. A null name instead offers every module of the configuration.
    if (moduleName != null) {
      SwiftModule module = moduleManager.getModule(configuration, moduleName, forceModuleReadingIfUnknown);
      if (module != null) {
        SwiftModuleSymbol moduleSymbol = module.getSymbol();
        if (moduleSymbol != null) {
          if (!processor.process(moduleSymbol)) {
            return false;
          }
        }
      }
    }
    else {
      Collection<SwiftModule> allModules = moduleManager.getAllModules(configuration);
      for (SwiftModule module : allModules) {
        SwiftModuleSymbol moduleSymbol = module.getSymbol();
        if (moduleSymbol != null) {
          if (!processor.process(moduleSymbol)) {
            return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * Visits the global symbols of the module named by symbol and, for non-source modules, those of
   * the modules it imports, transitively through further imports.
   */
  protected boolean processModuleSymbolsForQualifier(final SwiftModuleSymbol symbol, final SwiftSymbolProcessor resolverProcessor) {
    final PsiElement context = resolverProcessor.getContext();
    if (context == null) {
      return true;
    }
    final OCResolveConfiguration configuration = getResolveService().getConfiguration(context);
    if (configuration == null) {
      return true;
    }
    // Module names already handled are skipped, so repeated or cyclic imports are visited only
    // once.
    final Set<String> visitedNames = ContainerUtil.newHashSet();

    final Processor<String> innerProcessor = new Processor<String>() {
      @Override
      public boolean process(String name) {
        if (!visitedNames.add(name)) {
          return true;
        }

        final SwiftSymbolsManager symbolsManager = getSymbolManager();
        // Passing false here means a module that is not yet known is not forced to be read.
        SwiftModule module = symbolsManager.getModuleManager().getModule(configuration, name, false);
        if (module == null) return true;

        SwiftGlobalSymbols globalSymbolsForModule = symbolsManager.getGlobalSymbolsForModule(module);
        if (!globalSymbolsForModule.process(resolverProcessor)) {
          return false;
        }

        if (!module.isSourceModule()) { //Source modules access other modules only explicitly with import declared
          // Passing this inner processor to processImports repeats the same steps for each
          // imported module name.
          if (!globalSymbolsForModule.processImports(this)) {
            return false;
          }
        }

        return true;
      }
    };

    // The walk starts from the qualifier module's own name.
    return innerProcessor.process(symbol.getName());
  }

  @Override
  public String toString() {
    // Appends the generic arguments to the text. For example, "Array" with one generic Int gives
    // "Array<Int>".
    StringBuilder buffer = new StringBuilder(myText);
    if (myGenerics.length > 0) {
      buffer.append('<');
      for (SwiftType generic : myGenerics) {
        buffer.append(generic.getPresentableText()).append(',');
      }
      // Each argument is followed by a comma, so the last comma is overwritten by the closing '>'.
      buffer.replace(buffer.length() - 1, buffer.length(), ">");
    }
    return buffer.toString();
  }

  @Override
  @NotNull
  final public List<? extends SwiftSymbolResult<? extends T>> multiResolve(boolean incompleteCode) {
    // Resolution is delegated to the project's SwiftSymbolsManager with this reference as the
    // subject. Because the method is final, every subclass shares this entry point.
    return getSymbolManager().multiResolve(this, incompleteCode);
  }

  @NotNull
  protected SwiftResolveService getResolveService() {
    return SwiftResolveService.getInstance(getProject());
  }


  private SwiftSymbolsManager getSymbolManager () {
    Project project = getProject();
    // A null project is reported as an invalid PSI access instead of returning a null manager.
    if (project == null) throw new PsiInvalidElementAccessException(null);

    return SwiftSymbolsManager.getInstance(project);
  }
}
