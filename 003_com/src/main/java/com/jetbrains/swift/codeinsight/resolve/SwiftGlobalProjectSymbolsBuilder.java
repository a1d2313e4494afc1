/*
 * Builds a project-wide snapshot of Swift symbols by walking, in parallel, the symbol tables of a
 * given file set and then of the files of library modules. Every Swift symbol found goes through
 * addSymbol, which records each symbol instance once per name and fills side indexes for
 * extensions, supertypes, alias targets and generic type names. Members of types are fed through
 * one shared recursive processor into a separate member map. All indexes are concurrent because
 * workers run on several threads; build waits for every worker, then copies them into the returned
 * SwiftSymbols. Nothing clears the accumulated state, so a second build call would include the
 * first call's results.
 */
package com.jetbrains.swift.codeinsight.resolve;

import com.google.common.collect.ImmutableList;
import com.intellij.concurrency.ConcurrentCollectionFactory;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.ResolveState;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.symtable.CallerAwareJob;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTable;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache;
import com.jetbrains.cidr.lang.util.OCConcurrentMostlySingularMultiUniqueMapBuilder;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.lang.workspace.OCWorkspace;
import com.jetbrains.swift.codeinsight.resolve.module.GlibcModulesUtil;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractSymbolProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftImportSymbol;
import com.jetbrains.swift.symbols.SwiftModuleSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import gnu.trove.THashSet;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountedCompleter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.swift.psi.SwiftDeclarationKind.*;

final class SwiftGlobalProjectSymbolsBuilder extends CallerAwareJob<Void> {
  /**
   * Passed as the declaration kind set to the members processor created in createMembersProcessor.
   */
  @NotNull
  private static final EnumSet<SwiftDeclarationKind> NAVIGABLE_CLASS_MEMBER_DECLARATION_TYPES =
    EnumSet.of(
      field,
      initializer,
      method,
      prefixOperatorFunction,
      infixOperatorFunction,
      postfixOperatorFunction,
      subscript,
      enumCase,
      enumDeclaration,
      classDeclaration,
      structDeclaration,
      typeAlias,
      associatedType
    );

  /**
   * Keyed by name; the identity strategy lets distinct but equal symbols coexist, while the same
   * instance added twice is rejected by addIfAbsent. Operator functions found among type members
   * are also stored here.
   */
  @NotNull
  private final OCConcurrentMostlySingularMultiUniqueMapBuilder<SwiftSymbol> myTopLevelSymbols =
    OCConcurrentMostlySingularMultiUniqueMapBuilder.createBuilder(ContainerUtil.identityStrategy());
  @NotNull
  private final OCConcurrentMostlySingularMultiUniqueMapBuilder<SwiftSymbol> myMemberSymbols =
    OCConcurrentMostlySingularMultiUniqueMapBuilder.createBuilder(ContainerUtil.identityStrategy());
  /**
   * Names of top-level type aliases only; aliases found among members are not added.
   */
  @NotNull
  private final Set<String> myTypeAliases = Collections.newSetFromMap(new ConcurrentHashMap<>());
  /**
   * Maps a target class type's reference name to alias names, e.g. `typealias Foo = Bar` records
   * Bar -> Foo.
   */
  @NotNull
  private final MultiMap<String, String> myNameToAliases = MultiMap.createConcurrentSet();
  /**
   * Names of non-alias top-level types that declare at least one generic parameter.
   */
  @NotNull
  private final Set<String> myPossibleGenericTypes = Collections.newSetFromMap(new ConcurrentHashMap<>());
  @NotNull
  private final MultiMap<String, SwiftExtensionSymbol> myExtensionIndex = new MultiMap<String, SwiftExtensionSymbol>(new ConcurrentHashMap<>()) {
    @NotNull
    @Override
    protected Collection<SwiftExtensionSymbol> createCollection() {
      return ConcurrentCollectionFactory.createConcurrentSet(ContainerUtil.identityStrategy());
    }
  };
  /**
   * Maps a supertype's reference name to the types listing it, e.g. `class A: B` records B -> A;
   * filled for both top-level and member types.
   */
  @NotNull
  private final MultiMap<String, SwiftTypeSymbol> mySuperTypesIndex = new MultiMap<String, SwiftTypeSymbol>(new ConcurrentHashMap<>()) {
    @NotNull
    @Override
    protected Collection<SwiftTypeSymbol> createCollection() {
      return ConcurrentCollectionFactory.createConcurrentSet(ContainerUtil.identityStrategy());
    }
  };

  @NotNull
  private final FileSymbolTablesCache myCache;
  @NotNull
  private final SwiftSymbolProcessor myMembersProcessor;
  /**
   * Files already scheduled for scanning, shared by all workers so that no file is read twice.
   */
  @NotNull
  private final Set<VirtualFile> myProcessed = Collections.newSetFromMap(new ConcurrentHashMap<>());

  SwiftGlobalProjectSymbolsBuilder(@NotNull FileSymbolTablesCache cache, final int estimatedWorksetSize) {
    super(estimatedWorksetSize);
    myCache = cache;
    // Must run after myCache is assigned, because createMembersProcessor reads the project from
    // it.
    myMembersProcessor = createMembersProcessor();
  }

  @NotNull
  SwiftGlobalProjectSymbolsCache.SwiftSymbols build(@NotNull Set<VirtualFile> workset) {
    // Marked before module scanning starts, so library files already in the workset are not queued
    // again by ModuleWorker.
    myProcessed.addAll(workset);
    final FileWorker rootWorker = new FileWorker(null, ImmutableList.copyOf(workset));
    // ModuleWorker is registered as pending under the root worker, so the root's completion also
    // waits for module scanning and any worker it forks.
    scheduleOnCallerAsPending(rootWorker, new ModuleWorker(rootWorker));
    run(rootWorker);

    // The concurrent indexes are copied into plain set-based maps, detaching the result from this
    // builder.
    final MultiMap<String, SwiftExtensionSymbol> extensionIndex = MultiMap.createSet();
    extensionIndex.putAllValues(myExtensionIndex);
    final MultiMap<String, String> nameToAliases = MultiMap.createSet();
    nameToAliases.putAllValues(myNameToAliases);
    final MultiMap<String, SwiftTypeSymbol> superTypesIndex = MultiMap.createSet();
    superTypesIndex.putAllValues(mySuperTypesIndex);
    return new SwiftGlobalProjectSymbolsCache.SwiftSymbols(
      myTopLevelSymbols.build(),
      myMemberSymbols.build(),
      new THashSet<>(myPossibleGenericTypes),
      new THashSet<>(myTypeAliases),
      nameToAliases,
      extensionIndex,
      superTypesIndex
    );
  }

  private void addSymbol(@NotNull SwiftSymbol symbol) {
    if (symbol instanceof SwiftImportSymbol || symbol instanceof SwiftModuleSymbol) {
      return;
    }
    final String name = symbol.getName();
    // A false result means this exact instance was already recorded, so its extension, member and
    // alias processing is not repeated.
    if (!myTopLevelSymbols.addIfAbsent(name, symbol)) {
      return;
    }
    final SwiftDeclarationKind kind = symbol.getDeclarationKind();
    if (kind == extensionDeclaration) {
      final SwiftExtensionSymbol extensionSymbol = (SwiftExtensionSymbol)symbol;
      final String basicName = SwiftGlobalExtensionNameCache.getExtensionBasicName(extensionSymbol);
      // Extensions without a basic name remain in the top-level map but are not indexed.
      if (basicName != null) {
        myExtensionIndex.putValue(basicName, extensionSymbol);
      }
    }

    if (symbol instanceof SwiftTypeSymbol) {
      final SwiftTypeSymbol typeSymbol = (SwiftTypeSymbol)symbol;
      // Members go through the shared processor, which also descends into nested types.
      typeSymbol.processRawMembers(myMembersProcessor, ResolveState.initial());
      for (SwiftClassType superType : typeSymbol.getRawSuperTypes()) {
        mySuperTypesIndex.putValue(superType.getReferenceName(), typeSymbol);
      }
      if (typeSymbol instanceof SwiftTypeAliasSymbol) {
        myTypeAliases.add(name);
        processTypeAlias(typeSymbol);
      }
      // Aliases are left out of the generic set even when they declare generic parameters.
      if (!(typeSymbol instanceof SwiftTypeAliasSymbol) && !typeSymbol.getGenericParameters().isEmpty()) {
        myPossibleGenericTypes.add(name);
      }
    }
  }

  /**
   * Records alias-target pairs: a type alias contributes its target type, an associated type its
   * default value; if that is not a class type, or the symbol is neither kind, nothing is
   * recorded.
   */
  private void processTypeAlias(@NotNull SwiftSymbol symbol) {
    SwiftClassType classType = null;
    if (symbol instanceof SwiftTypeAliasSymbol) {
      classType = ((SwiftTypeAliasSymbol)symbol).getTargetType().asSwiftClassType();
    }
    else if (symbol instanceof SwiftAssociatedTypeSymbol) {
      classType = ((SwiftAssociatedTypeSymbol)symbol).getDefaultValue().asSwiftClassType();
    }
    if (classType != null) {
      myNameToAliases.putValue(classType.getReferenceName(), symbol.getName());
    }
  }

  @NotNull
  private SwiftSymbolProcessor createMembersProcessor() {
    final SwiftPlace context = SwiftPlace.of(myCache.getProject());
    return new SwiftAbstractSymbolProcessor<SwiftSymbol>(null, context, NAVIGABLE_CLASS_MEMBER_DECLARATION_TYPES) {
      @Override
      protected boolean processImpl(@NotNull SwiftSymbol symbol, @NotNull ResolveState state) {
        // Operator functions are not added to the member map, processTypeAlias is not called for
        // them, and nothing beneath them is walked.
        if (symbol.getDeclarationKind().isOperatorFunction()) {
          // operator functions are indexed as top-level symbols
          myTopLevelSymbols.addIfAbsent(symbol.getName(), symbol);
          return true;
        }
        // The identity check stops the same member instance from being processed and recursed into
        // again.
        if (!myMemberSymbols.addIfAbsent(symbol.getName(), symbol)) {
          return true;
        }
        processTypeAlias(symbol);
        if (symbol instanceof SwiftTypeSymbol) {
          final SwiftTypeSymbol typeSymbol = (SwiftTypeSymbol)symbol;
          for (SwiftClassType superType : typeSymbol.getRawSuperTypes()) {
            mySuperTypesIndex.putValue(superType.getReferenceName(), typeSymbol);
          }
          // Recursing with this same processor puts nested types' members at any depth into the
          // member map.
          typeSymbol.processRawMembers(this, state);
        }
        return true;
      }
    };
  }

  /**
   * Scans the symbol tables of its files; newWorker creates children for sub-lists, each parented
   * to this worker so completion flows upward.
   */
  private final class FileWorker extends IterativeWorker implements Processor<OCSymbol> {
    private FileWorker(@Nullable CountedCompleter parent, @NotNull ImmutableList<? extends VirtualFile> workset) {
      super(parent, workset);
    }

    @NotNull
    @Override
    protected FileWorker newWorker(@NotNull final ImmutableList<? extends VirtualFile> workset) {
      return new FileWorker(this, workset);
    }

    @Override
    protected void process(@NotNull ImmutableList<? extends VirtualFile> workset) {
      for (VirtualFile file : workset) {
        // Every symbol table cached for the file is processed, and each table's symbols arrive
        // through process(OCSymbol).
        for (FileSymbolTable table : myCache.allTablesForFile(file)) {
          table.processFile(this);
        }
      }
    }

    @Override
    public boolean process(OCSymbol symbol) {
      if (symbol instanceof SwiftSymbol) {
        addSymbol((SwiftSymbol)symbol);
      }
      // Always true, so the table walk is never cut short.
      return true;
    }

    @Override
    protected void processingFinished() {
      propagateCompletion();
    }
  }

  /**
   * Collects files of library modules across all resolve configurations that the initial workset
   * did not contain, and scans them with a new FileWorker.
   */
  private final class ModuleWorker extends CountedCompleter<Void> {
    private ModuleWorker(@Nullable CountedCompleter parent) {
      super(parent);
    }

    @Override
    public void compute() {
      final ImmutableList.Builder<VirtualFile> additionalFiles = ImmutableList.builder();
      final Project project = myCache.getProject();
      final SwiftModuleManager moduleManager = SwiftModuleManager.getInstance(project);
      for (OCResolveConfiguration configuration : OCWorkspace.getInstance(project).getConfigurations()) {
        ProgressManager.checkCanceled();
        final Iterable<SwiftModule> modules = moduleManager.getAllModules(configuration);
        for (SwiftModule module : modules) {
          // Only library modules are scanned, and those with glibc module names are skipped.
          if (!(module instanceof SwiftLibraryModule) || GlibcModulesUtil.isGlibcModuleName(module.getName())) {
            continue;
          }
          for (VirtualFile file : module.getFiles()) {
            // add returns false for files already scanned or queued, which removes duplicates
            // across modules and configurations.
            if (myProcessed.add(file)) {
              additionalFiles.add(file);
            }
          }
        }
      }
      final ImmutableList<VirtualFile> additionalWorkset = additionalFiles.build();
      if (!additionalWorkset.isEmpty()) {
        // Forked as pending, so this completer does not complete before the new worker finishes;
        // with no new files nothing is forked and completion propagates at once.
        forkAsPending(this, new FileWorker(this, additionalWorkset));
      }
      propagateCompletion();
    }
  }
}
