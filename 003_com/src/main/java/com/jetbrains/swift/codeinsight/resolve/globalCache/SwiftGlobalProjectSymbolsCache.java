/*
 * Builds a project-wide index of Swift symbols and answers name lookups against it. The service
 * asks FileSymbolTablesCache for the files to index, hands them to
 * SwiftGlobalProjectSymbolsBuilder, and keeps the resulting SwiftSymbols snapshot through its base
 * class. Most static query methods fetch the service and either pass this class literal to
 * inherited static helpers or read the snapshot's indexes directly. Extension lookups also draw on
 * SwiftGlobalExtensionNameCache. Alias closures are computed lazily and memoized inside each
 * snapshot.
 */
package com.jetbrains.swift.codeinsight.resolve.globalCache;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.cidr.lang.resolve.OCResolveUtil;
import com.jetbrains.cidr.lang.symbols.symtable.AbstractGlobalProjectSymbolsCache;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * As an annotated light service taking a Project, one instance exists per project and is obtained
 * through getInstance rather than the private constructor.
 */
@Service
public final class SwiftGlobalProjectSymbolsCache extends AbstractGlobalProjectSymbolsCache<SwiftSymbol, SwiftGlobalProjectSymbolsCache.SwiftSymbols> {
  /**
   * Passes its own class literal to the base constructor, the same literal the static query
   * methods below hand to the inherited helpers.
   */
  private SwiftGlobalProjectSymbolsCache(@NotNull Project project) {
    super(SwiftGlobalProjectSymbolsCache.class, project);
  }

  @NotNull
  public static SwiftGlobalProjectSymbolsCache getInstance(@NotNull Project project) {
    return project.getService(SwiftGlobalProjectSymbolsCache.class);
  }

  @Override
  @NotNull
  protected SwiftSymbols buildGlobalSymbols(final @NotNull Project project) {
    final FileSymbolTablesCache tablesCache = FileSymbolTablesCache.getInstance(project);
    // The file set is read inside a read action, as reads of the platform model require.
    final Set<VirtualFile> files = ReadAction.compute(tablesCache::getFilesToBuildTablesFor);

    // With nothing to index, an empty snapshot is returned and no builder is created.
    if (files.isEmpty()) return new SwiftSymbols();

    // The builder gets the tables cache and the file count along with the files themselves.
    final SwiftGlobalProjectSymbolsBuilder builder = new SwiftGlobalProjectSymbolsBuilder(tablesCache, files.size());
    return builder.build(files);
  }

  public static SwiftSymbol findNearestTopLevelSymbol(@NotNull Project project,
                                                      @Nullable String name,
                                                      @Nullable Condition<? super SwiftSymbol> condition,
                                                      @Nullable VirtualFile contextFile) {
    return findNearestTopLevelSymbol(SwiftGlobalProjectSymbolsCache.class, project, name, condition, contextFile);
  }

  public static boolean processTopLevelSymbols(@NotNull final Project project,
                                               @NotNull final Processor<? super SwiftSymbol> processor,
                                               @Nullable String name) {
    return processTopLevelSymbols(SwiftGlobalProjectSymbolsCache.class, project, processor, name);
  }

  public static boolean processTopLevelAndMemberSymbols(@NotNull Project project,
                                                        @Nullable String name,
                                                        @NotNull Processor<? super SwiftSymbol> processor) {
    return processTopLevelAndMemberSymbols(SwiftGlobalProjectSymbolsCache.class, project, processor, name);
  }

  public static boolean processByQualifiedName(@NotNull Project project,
                                               @NotNull Processor<? super SwiftSymbol> processor,
                                               @NotNull String name) {
    return processByQualifiedName(SwiftGlobalProjectSymbolsCache.class, project, processor, name);
  }

  /**
   * Overload of the method above with the processor first and an extra topLevelOnly flag,
   * forwarded unchanged to the inherited helper.
   */
  public static boolean processTopLevelAndMemberSymbols(@NotNull Project project,
                                                        @NotNull Processor<? super SwiftSymbol> processor,
                                                        @Nullable String name,
                                                        boolean topLevelOnly) {
    return processTopLevelAndMemberSymbols(SwiftGlobalProjectSymbolsCache.class, project, processor, name, topLevelOnly);
  }

  public static Set<String> getAllSymbolNames(@NotNull Project project) {
    return getAllSymbolNames(SwiftGlobalProjectSymbolsCache.class, project);
  }

  public static boolean processExtensionSymbolsByClass(@NotNull Project project,
                                                       @NotNull Processor<? super SwiftExtensionSymbol> processor,
                                                       @NotNull String name) {
    final FileSymbolTablesCache cache = FileSymbolTablesCache.getInstance(project);
    // Pending files are processed before the snapshot is read, so the extension index reflects
    // them.
    cache.ensurePendingFilesProcessed();

    final SwiftSymbols symbols = getInstance(project).getGlobalSymbols();
    // The && short-circuits: if the processor returns false on a snapshot match, the name cache is
    // not consulted, and false is returned to mean processing stopped.
    return symbols.processExtensionSymbolsByClass(processor, name) &&
           SwiftGlobalExtensionNameCache.getInstance(project).process(processor, name);
  }

  /**
   * Checks only direct type alias names in the snapshot, not the recursive alias closure.
   */
  public static boolean isTypeAliasExists(@NotNull String name, @NotNull Project project) {
    //noinspection ConstantConditions
    return getInstance(project).getGlobalSymbols().myTypeAliases.contains(name);
  }

  /**
   * Returns a tri-state: null when the chosen snapshot is null, as can happen when onlyIfUpToDate
   * selects getUpToDateGlobalSymbols; otherwise true if the name is a possible generic type or a
   * type alias.
   */
  public static Boolean canBeGenericType(@NotNull String name, @NotNull Project project, boolean onlyIfUpToDate) {
    SwiftGlobalProjectSymbolsCache cache = getInstance(project);
    SwiftSymbols symbols = onlyIfUpToDate ? cache.getUpToDateGlobalSymbols() : cache.getGlobalSymbols();
    if (symbols == null) return null;
    return symbols.myPossibleGenericTypes.contains(name) || symbols.myTypeAliases.contains(name);
  }

  @NotNull
  public static Set<String> getAllPossibleAliases(@NotNull String name, @NotNull Project project) {
    SwiftSymbols symbols = getInstance(project).getGlobalSymbols();
    //noinspection ConstantConditions
    return symbols.myRecursiveAliasesMap.computeIfAbsent(name, alias -> {
      Set<String> aliases = new LinkedHashSet<>();
      symbols.calculateAliasesRecursively(alias, aliases);
      if (aliases.isEmpty()) return Collections.emptySet();
      if (aliases.size() == 1) return Collections.singleton(aliases.iterator().next());
      return aliases;
    });
  }

  public static boolean processTypesBySuperType(@NotNull Project project,
                                                @NotNull String superTypeName,
                                                @NotNull Processor<? super SwiftTypeSymbol> processor) {
    // A single lookup by super type name; no walk through the type hierarchy is done here.
    return ContainerUtil.process(getInstance(project).getGlobalSymbols().mySuperTypesIndex.get(superTypeName), processor);
  }

  /**
   * Snapshot of the global indexes. Every field is set once at construction except
   * myRecursiveAliasesMap, which fills lazily.
   */
  protected static class SwiftSymbols implements AbstractGlobalProjectSymbolsCache.Symbols<SwiftSymbol> {
    @NotNull private final MostlySingularMultiMap<String, SwiftSymbol> myTopLevelSymbols;
    @NotNull private final MostlySingularMultiMap<String, SwiftSymbol> myMemberSymbols;
    /**
     * Names that canBeGenericType treats as possible generic types.
     */
    @NotNull private final Set<String> myPossibleGenericTypes;
    @NotNull private final Set<String> myTypeAliases;
    /**
     * Direct alias edges keyed by name; getAllPossibleAliases follows them transitively.
     */
    @NotNull private final MultiMap<String, String> myNameToAliases;
    @NotNull private final MultiMap<String, SwiftExtensionSymbol> myExtensionIndex;
    @NotNull private final MultiMap<String, SwiftTypeSymbol> mySuperTypesIndex;
    /**
     * A concurrent map, so several threads can call computeIfAbsent on it at once.
     */
    @NotNull private final Map<String, Set<String>> myRecursiveAliasesMap = new ConcurrentHashMap<>();

    /**
     * Empty snapshot used when there are no files to index.
     */
    private SwiftSymbols() {
      this(MostlySingularMultiMap.emptyMap(), MostlySingularMultiMap.emptyMap(), Collections.emptySet(), Collections.emptySet(),
           MultiMap.createSet(), MultiMap.createSet(), MultiMap.createSet());
    }

    /**
     * Stores the given collections as they are, without copying them.
     */
    SwiftSymbols(@NotNull MostlySingularMultiMap<String, SwiftSymbol> topLevelSymbols,
                 @NotNull MostlySingularMultiMap<String, SwiftSymbol> memberSymbols,
                 @NotNull Set<String> possibleGenericTypes,
                 @NotNull Set<String> typeAliases,
                 @NotNull MultiMap<String, String> nameToAliases,
                 @NotNull MultiMap<String, SwiftExtensionSymbol> extensionIndex,
                 @NotNull MultiMap<String, SwiftTypeSymbol> superTypesIndex) {
      myTopLevelSymbols = topLevelSymbols;
      myMemberSymbols = memberSymbols;
      myPossibleGenericTypes = possibleGenericTypes;
      myTypeAliases = typeAliases;
      myNameToAliases = nameToAliases;
      myExtensionIndex = extensionIndex;
      mySuperTypesIndex = superTypesIndex;
    }

    /**
     * Never calls the processor and always returns true, so no aliases are reported through this
     * interface; alias lookups go through getAllPossibleAliases instead.
     */
    @Override
    public boolean processAliasNamesForType(@NotNull String name, @NotNull Processor<? super String> processor) {
      return true;
    }

    @Override
    public boolean processTopLevel(@NotNull final Processor<? super SwiftSymbol> processor, @Nullable String ref) {
      return OCResolveUtil.processMap(processor, ref, myTopLevelSymbols);
    }

    @Override
    public boolean processAllSymbols(@NotNull Processor<? super SwiftSymbol> processor, @Nullable String ref) {
      // Top-level symbols are offered before member symbols, and the member pass is skipped once
      // the processor returns false.
      return OCResolveUtil.processMap(processor, ref, myTopLevelSymbols) && OCResolveUtil.processMap(processor, ref, myMemberSymbols);
    }

    public boolean processExtensionSymbolsByClass(@NotNull Processor<? super SwiftExtensionSymbol> processor,
                                                  @NotNull String name) {
      return ContainerUtil.process(myExtensionIndex.get(name), processor);
    }

    private void calculateAliasesRecursively(@NotNull String alias, @NotNull Set<String> seen) {
      // The seen set stops cycles, so each name is visited once and insertion order records
      // depth-first discovery; recursion depth grows with the longest alias chain.
      if (!seen.add(alias)) return;

      Collection<String> aliases = myNameToAliases.get(alias);
      for (String to : aliases) {
        calculateAliasesRecursively(to, seen);
      }
    }
  }
}
