/*
 * Builds a project-wide index of Swift symbols by scanning the symbol tables of a set of files in
 * parallel, then the files of each Swift library module not already in that set. Each FileWorker
 * passes every Swift symbol it meets to addSymbol. addSymbol fills shared concurrent collections:
 * top-level and member symbols by name, extensions by base name, types by supertype name, type
 * aliases and generic type names. build runs the job and then copies those collections into a
 * SwiftGlobalProjectSymbolsCache.SwiftSymbols.
 */
package com.jetbrains.swift.codeinsight.resolve.globalCache;

import com.google.common.collect.ImmutableList;
import com.intellij.concurrency.ConcurrentCollectionFactory;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.ResolveState;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.HashingStrategy;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTable;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache;
import com.jetbrains.cidr.lang.symbols.symtable.scheduling.CallerAwareJob;
import com.jetbrains.cidr.lang.util.OCConcurrentMostlySingularMultiUniqueMapBuilder;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.lang.workspace.OCWorkspace;
import com.jetbrains.swift.codeinsight.resolve.module.SwiftLibraryModule;
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleManager;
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

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountedCompleter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Workers write into the fields below in parallel, so every collection here is concurrent. The
 * symbol builders and the extension and supertype sets compare symbols by identity, so two
 * distinct symbol objects with equal contents are both kept.
 */
final class SwiftGlobalProjectSymbolsBuilder extends CallerAwareJob<Void> {
  /**
   * Symbols by name, including operator functions declared inside types. When addIfAbsent returns
   * false here, the symbol is not indexed a second time.
   */
  @NotNull
  private final OCConcurrentMostlySingularMultiUniqueMapBuilder<SwiftSymbol> myTopLevelSymbols = OCConcurrentMostlySingularMultiUniqueMapBuilder.createBuilder(HashingStrategy.identity());
  /**
   * Named members of types, reached recursively through nested types.
   */
  @NotNull
  private final OCConcurrentMostlySingularMultiUniqueMapBuilder<SwiftSymbol> myMemberSymbols = OCConcurrentMostlySingularMultiUniqueMapBuilder.createBuilder(HashingStrategy.identity());
  /**
   * Names of top-level type aliases only. Aliases met as members go only to myNameToAliases.
   */
  @NotNull
  private final Set<String> myTypeAliases = ContainerUtil.newConcurrentSet();
  /**
   * Maps the reference name of an alias target, or of an associated type's default, to the alias
   * names. For example, typealias A = B adds A under B.
   */
  @NotNull
  private final MultiMap<String, String> myNameToAliases = MultiMap.createConcurrentSet();
  /**
   * Names of non-alias top-level types that have at least one generic parameter.
   */
  @NotNull
  private final Set<String> myPossibleGenericTypes = ContainerUtil.newConcurrentSet();
  /**
   * Extensions keyed by the base name from SwiftGlobalExtensionNameCache. An extension with a null
   * base name is left out.
   */
  @NotNull
  private final MultiMap<String, SwiftExtensionSymbol> myExtensionIndex = new MultiMap<String, SwiftExtensionSymbol>(new ConcurrentHashMap()) {
    @NotNull
    protected Collection<SwiftExtensionSymbol> createCollection() {
      return ConcurrentCollectionFactory.createConcurrentIdentitySet();
    }
  };
  /**
   * Types keyed by the reference name of each raw supertype, so a type that lists two supertypes
   * appears under both names.
   */
  @NotNull
  private final MultiMap<String, SwiftTypeSymbol> mySuperTypesIndex = new MultiMap<String, SwiftTypeSymbol>(new ConcurrentHashMap()) {
    @NotNull
    protected Collection<SwiftTypeSymbol> createCollection() {
      return ConcurrentCollectionFactory.createConcurrentIdentitySet();
    }
  };
  @NotNull
  private final FileSymbolTablesCache myCache;
  /**
   * One processor shared by every type's members. It is created in the constructor because it
   * reads the project from myCache.
   */
  @NotNull
  private final SwiftSymbolProcessor myMembersProcessor;
  /**
   * Files already scheduled. Set.add returns false for a file shared by the workset and a library
   * module, or by several modules, so that file is scanned only once.
   */
  @NotNull
  private final Set<VirtualFile> myProcessed = ContainerUtil.newConcurrentSet();

  /**
   * The members processor must be created after myCache is assigned, since createMembersProcessor
   * reads it.
   */
  SwiftGlobalProjectSymbolsBuilder(@NotNull FileSymbolTablesCache cache, int estimatedWorksetSize) {
    super(estimatedWorksetSize);
    this.myCache = cache;
    this.myMembersProcessor = this.createMembersProcessor();
  }

  /**
   * Workset files are marked as processed before any worker starts, so ModuleWorker skips them.
   * After the run, the concurrent multimaps are copied into set-based ones and the plain sets into
   * new HashSets.
   */
  @NotNull
  SwiftGlobalProjectSymbolsCache.SwiftSymbols build(@NotNull Set<VirtualFile> workset) {
    this.myProcessed.addAll(workset);
    SwiftGlobalProjectSymbolsBuilder.FileWorker rootWorker = new SwiftGlobalProjectSymbolsBuilder.FileWorker(null, ImmutableList.copyOf(workset));
    // library module files are collected once the initial workset is scheduled
    this.scheduleOnCallerAsPending(rootWorker, new SwiftGlobalProjectSymbolsBuilder.ModuleWorker(rootWorker));
    // The collections below are read only after this call returns.
    this.run(rootWorker);
    MultiMap<String, SwiftExtensionSymbol> extensionIndex = MultiMap.createSet();
    extensionIndex.putAllValues(this.myExtensionIndex);
    MultiMap<String, String> nameToAliases = MultiMap.createSet();
    nameToAliases.putAllValues(this.myNameToAliases);
    MultiMap<String, SwiftTypeSymbol> superTypesIndex = MultiMap.createSet();
    superTypesIndex.putAllValues(this.mySuperTypesIndex);
    return new SwiftGlobalProjectSymbolsCache.SwiftSymbols(this.myTopLevelSymbols.build(), this.myMemberSymbols.build(), new HashSet<>(this.myPossibleGenericTypes), new HashSet<>(this.myTypeAliases), nameToAliases, extensionIndex, superTypesIndex);
  }

  /**
   * Collects, across every resolve configuration, the files of each Swift library module that are
   * not yet in myProcessed, and hands them to one more FileWorker. Modules of other kinds are
   * skipped.
   */
  private final class ModuleWorker extends CountedCompleter<Void> {
    private ModuleWorker(@Nullable CountedCompleter parent) {
      super(parent);
    }

    public void compute() {
      ImmutableList.Builder<VirtualFile> additionalFiles = ImmutableList.builder();
      Project project = SwiftGlobalProjectSymbolsBuilder.this.myCache.getProject();
      SwiftModuleManager moduleManager = SwiftModuleManager.getInstance(project);
      OCWorkspace workspace = OCWorkspace.getInstance(project);

      for (OCResolveConfiguration config : workspace.getConfigurations()) {
        // Lets a cancelled progress stop the scan between configurations.
        ProgressManager.checkCanceled();
        moduleManager.cacheFor(config).processAllModules((module) -> {
          if (!(module instanceof SwiftLibraryModule)) {
            return true;
          } else {

            for (VirtualFile virtualFile : module.getFiles()) {
              // A file that several configurations or modules share is added here once, because
              // add fails after the first time.
              if (SwiftGlobalProjectSymbolsBuilder.this.myProcessed.add(virtualFile)) {
                additionalFiles.add(virtualFile);
              }
            }

            return true;
          }
        });
      }

      ImmutableList<VirtualFile> additionalWorkset = additionalFiles.build();
      // With no new files, no worker is forked and completion propagates right away.
      if (!additionalWorkset.isEmpty()) {
        // The new worker is forked as a pending child of this completer.
        SwiftGlobalProjectSymbolsBuilder.this.forkAsPending(this, SwiftGlobalProjectSymbolsBuilder.this.new FileWorker(this, additionalWorkset));
      }

      this.propagateCompletion();
    }
  }

  /**
   * Scans a list of files. newWorker supplies the split-off workers, and this object also serves
   * as the symbol Processor handed to each table.
   */
  private final class FileWorker extends IterativeWorker implements Processor<OCSymbol> {
    private FileWorker(@Nullable CountedCompleter parent, @NotNull ImmutableList<? extends VirtualFile> workset) {
      super(SwiftGlobalProjectSymbolsBuilder.this, parent, (ImmutableList)workset);
    }

    @NotNull
    protected SwiftGlobalProjectSymbolsBuilder.FileWorker newWorker(@NotNull ImmutableList<? extends VirtualFile> workset) {
      return SwiftGlobalProjectSymbolsBuilder.this.new FileWorker(this, workset);
    }

    protected void process(@NotNull ImmutableList<? extends VirtualFile> workset) {
      Iterator iterator = workset.iterator();

      while (iterator.hasNext()) {
        VirtualFile file = (VirtualFile)iterator.next();

        // A file may map to several symbol tables, and all of them are walked.
        for (FileSymbolTable table : SwiftGlobalProjectSymbolsBuilder.this.myCache.allTablesForFile(file)) {
          table.processFile(this);
        }
      }

    }

    /**
     * Non-Swift symbols are ignored. Returning true keeps the table walk going.
     */
    public boolean process(OCSymbol symbol) {
      if (symbol instanceof SwiftSymbol) {
        SwiftGlobalProjectSymbolsBuilder.this.addSymbol((SwiftSymbol)symbol);
      }

      return true;
    }

    protected void processingFinished() {
      this.propagateCompletion();
    }
  }

  /**
   * Import and module symbols are never indexed. Any other symbol goes to the top-level map. Its
   * extension, member, supertype and alias data are recorded only when that add succeeds, so a
   * repeated symbol object is not walked twice.
   */
  private void addSymbol(@NotNull SwiftSymbol symbol) {
    if (!(symbol instanceof SwiftImportSymbol) && !(symbol instanceof SwiftModuleSymbol)) {
      String name = symbol.getName();
      if (this.myTopLevelSymbols.addIfAbsent(name, symbol)) {
        SwiftDeclarationKind kind = symbol.getDeclarationKind();
        if (kind == SwiftDeclarationKind.extensionDeclaration) {
          SwiftExtensionSymbol extensionSymbol = (SwiftExtensionSymbol)symbol;
          String basicName = SwiftGlobalExtensionNameCache.getExtensionBasicName(extensionSymbol);
          if (basicName != null) {
            this.myExtensionIndex.putValue(basicName, extensionSymbol);
          }
        }

        // Members are walked through myMembersProcessor, which recurses into nested types.
        if (symbol instanceof SwiftTypeSymbol typeSymbol) {
          typeSymbol.processRawMembers(this.myMembersProcessor, ResolveState.initial());
          Iterator iterator = typeSymbol.getRawSuperTypes().iterator();

          while(iterator.hasNext()) {
            SwiftClassType superType = (SwiftClassType)iterator.next();
            this.mySuperTypesIndex.putValue(superType.getReferenceName(), typeSymbol);
          }

          // Type aliases are recorded by name and by target. The check below keeps them out of the
          // generic set.
          if (typeSymbol instanceof SwiftTypeAliasSymbol) {
            this.myTypeAliases.add(name);
            this.processTypeAlias(typeSymbol);
          }

          if (!(typeSymbol instanceof SwiftTypeAliasSymbol) && !typeSymbol.getGenericParameters().isEmpty()) {
            this.myPossibleGenericTypes.add(name);
          }
        }

      }
    }
  }

  /**
   * Adds an alias entry only when the alias target, or an associated type's default, converts to a
   * class type. Any other symbol kind leaves type null and adds nothing.
   */
  private void processTypeAlias(@NotNull SwiftSymbol symbol) {
    SwiftClassType type = null;
    if (symbol instanceof SwiftTypeAliasSymbol) {
      type = ((SwiftTypeAliasSymbol)symbol).getTargetType().asSwiftClassType();
    } else if (symbol instanceof SwiftAssociatedTypeSymbol) {
      type = ((SwiftAssociatedTypeSymbol)symbol).getDefaultValue().asSwiftClassType();
    }

    if (type != null) {
      this.myNameToAliases.putValue(type.getReferenceName(), symbol.getName());
    }

  }

  /**
   * Only declarations of the NAMED_MEMBERS kinds reach processImpl.
   */
  @NotNull
  private SwiftSymbolProcessor createMembersProcessor() {
    SwiftPlace context = SwiftPlace.of(this.myCache.getProject());
    return new SwiftAbstractSymbolProcessor<SwiftSymbol>(null, context, SwiftDeclarationKind.NAMED_MEMBERS) {
      protected boolean processImpl(@NotNull SwiftSymbol symbol, @NotNull ResolveState state) {
        // Operator functions declared in a type are stored with the top-level symbols, so they can
        // be found by name like global ones. They are not descended into.
        if (symbol.getDeclarationKind().isOperatorFunction()) {
          SwiftGlobalProjectSymbolsBuilder.this.myTopLevelSymbols.addIfAbsent(symbol.getName(), symbol);
        } else {
          // A member that is already indexed returns early. This also keeps the recursion below
          // from walking the same nested type twice.
          if (!SwiftGlobalProjectSymbolsBuilder.this.myMemberSymbols.addIfAbsent(symbol.getName(), symbol)) {
            return true;
          }

          // Member type aliases and associated types feed myNameToAliases but not myTypeAliases.
          SwiftGlobalProjectSymbolsBuilder.this.processTypeAlias(symbol);
          if (symbol instanceof SwiftTypeSymbol) {
            SwiftTypeSymbol typeSymbol = (SwiftTypeSymbol)symbol;
            Iterator iterator = typeSymbol.getRawSuperTypes().iterator();

            while(iterator.hasNext()) {
              SwiftClassType superType = (SwiftClassType)iterator.next();
              SwiftGlobalProjectSymbolsBuilder.this.mySuperTypesIndex.putValue(superType.getReferenceName(), typeSymbol);
            }

            // Members of a nested type are walked with this same processor and the current state.
            typeSymbol.processRawMembers(this, state);
          }
        }

        return true;
      }
    };
  }
}
