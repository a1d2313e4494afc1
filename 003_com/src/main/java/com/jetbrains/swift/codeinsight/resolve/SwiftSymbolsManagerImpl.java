/*
 * Caches Swift name-resolution results for a project and hands them out to resolve, type-inference
 * and completion callers. Module-wide symbols, per-file local symbols, per-element reference
 * objects, global type reference results and lazily computed symbol names each sit in their own
 * cache. Type and ordinary resolve results go through two recursive resolve contexts instead.
 * Three message-bus listeners set up in the constructor clear different groups of these caches on
 * PSI changes, on out-of-code-block changes and when all symbol tables are dropped. Most lookups
 * return an empty, unknown or null result while indexing runs or while the current thread is
 * inside doWithoutSwiftResolve.
 */
package com.jetbrains.swift.codeinsight.resolve;

import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.IndexNotReadyException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ConcurrencyUtil;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.symbols.OCLazyNamedSymbol;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache;
import com.jetbrains.cidr.lang.symbols.symtable.OCFileSymbolTableListener;
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleIOCache;
import com.jetbrains.swift.codeinsight.resolve.recursive.CacheKind;
import com.jetbrains.swift.codeinsight.resolve.recursive.RecursiveResolveContext;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftGlobalTypeReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference;
import com.jetbrains.swift.psi.SwiftPsiElement;
import com.jetbrains.swift.psi.SwiftReferenceElement;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftSymbolsManagerImpl extends SwiftSymbolsManager {
  /**
   * Local symbols are cached per file and rebuilt after any PSI modification in the project, since
   * they depend on both the file and the global modification count.
   */
  private final static Key<CachedValue<SwiftLocalSymbols>> LOCAL_SYMBOLS_KEY = Key.create("LOCAL_SYMBOLS_KEY");
  /**
   * Per-file map from a reference element to its reference object. The cached value depends only
   * on its file.
   */
  private final static Key<CachedValue<ConcurrentMap<SwiftReferenceElement<?>, SwiftReference<?>>>> REFERENCE_CACHE_KEY = Key.create("REFERENCE_CACHE_KEY");

  private final CachedValuesManager myCachedValuesManager;
  private final DumbService myDumbService;
  /**
   * The context built with false serves complete-code requests, and the one below serves
   * incomplete ones; getResolveContext picks between them.
   */
  private final RecursiveResolveContext myResolveContext = new RecursiveResolveContext(false);
  private final RecursiveResolveContext myResolveContextForCompletion = new RecursiveResolveContext(true);
  /**
   * Weak keys and soft values let entries vanish once a reference is unreachable or memory runs
   * short. The out-of-code-block listener also clears this map.
   */
  private final Map<SwiftGlobalTypeReference, List<? extends SwiftSymbolResult<? extends SwiftSymbol>>> myGlobalTypeReferenceCache =
    ContainerUtil.createConcurrentWeakKeySoftValueMap();
  /**
   * Holds results for references whose file is in the module IO cache. None of the listeners below
   * clear it, so entries leave only when keys or values are reclaimed.
   */
  private final Map<SwiftGlobalTypeReference, List<? extends SwiftSymbolResult<? extends SwiftSymbol>>> myStaticLibraryTypeReferenceCache =
    ContainerUtil.createConcurrentWeakKeySoftValueMap();
  private final SwiftModuleIOCache myIOCache;
  private final Map<OCLazyNamedSymbol, String> myLazySymbolNameCache = ContainerUtil.createConcurrentWeakKeySoftValueMap();
  /**
   * Source modules are dropped on out-of-code-block changes and symbol-table drops. Library
   * modules are dropped only on symbol-table drops or by the two clear methods at the end.
   */
  private final ConcurrentMap<SwiftModule, SwiftGlobalSymbols> mySourceModuleCache = new ConcurrentHashMap<>();
  private final ConcurrentMap<SwiftModule, SwiftGlobalSymbols> myLibraryModuleCache = new ConcurrentHashMap<>();
  /**
   * Last modification count seen by the PSI listener, so both resolve contexts are cleared only
   * when the count has really moved.
   */
  private long myModCount = 0;
  /**
   * Per-thread switch that doWithoutSwiftResolve turns on; each resolve entry point checks it
   * first.
   */
  private final ThreadLocal<Boolean> isWithoutResolve = ThreadLocal.withInitial(() -> false);

  public SwiftSymbolsManagerImpl(@NotNull Project project) {
    super();
    myCachedValuesManager = CachedValuesManager.getManager(project);
    myDumbService = DumbService.getInstance(project);
    myIOCache = SwiftModuleIOCache.getInstance();

    PsiModificationTracker tracker = PsiManager.getInstance(project).getModificationTracker();
    project.getMessageBus().connect().subscribe(
      PsiModificationTracker.TOPIC,
      (PsiModificationTracker.Listener)() -> {
        // The listener may fire without a count change; comparing avoids needless clearing of the
        // resolve contexts.
        final long current = tracker.getModificationCount();
        if (myModCount != current) {
          myModCount = current;
          myResolveContext.clear();
          myResolveContextForCompletion.clear();
        }
      }
    );

    project.getMessageBus().connect().subscribe(
      FileSymbolTablesCache.OUT_OF_CODE_BLOCK_TOPIC,
      (PsiModificationTracker.Listener)() -> {
        // Resolve contexts and library module symbols are left alone here.
        myGlobalTypeReferenceCache.clear();
        myLazySymbolNameCache.clear();
        mySourceModuleCache.clear();
      }
    );

    project.getMessageBus().connect().subscribe(OCFileSymbolTableListener.TOPIC, new OCFileSymbolTableListener() {

      @Override
      public void onAllSymbolTablesDropped() {
        // Both module caches go, because module symbols are built from the dropped tables' data.
        mySourceModuleCache.clear();
        myLibraryModuleCache.clear();
      }
    });
  }

  @Override
  @NotNull
  public SwiftGlobalSymbols getGlobalSymbolsForModule(@NotNull SwiftModule module) {
    // Unlike the resolve methods this does not throw in dumb mode. EMPTY is not stored, so the
    // first call after indexing builds the real symbols.
    if (!isUpToDate() || isWithoutResolve.get()) {
      return SwiftGlobalSymbols.EMPTY;
    }
    final ConcurrentMap<SwiftModule, SwiftGlobalSymbols> cache =  module.isSourceModule() ? mySourceModuleCache : myLibraryModuleCache;
    // computeIfAbsent builds each module's symbols at most once per cache until that cache is
    // cleared.
    return cache.computeIfAbsent(module, SwiftModule::buildModuleCache);
  }

  @Override
  @NotNull
  public SwiftLocalSymbols getLocalSymbols(@NotNull PsiFile file) {
    if (!isUpToDate() || isWithoutResolve.get()) {
      return SwiftLocalSymbolsImpl.empty();
    }

    // The final false leaves the cached value itself untracked; only the file and the global count
    // invalidate it.
    return myCachedValuesManager.getCachedValue(
      file,
      LOCAL_SYMBOLS_KEY,
      () -> CachedValueProvider.Result.create(SwiftLocalSymbolsImpl.create(file), file, PsiModificationTracker.MODIFICATION_COUNT),
      false
    );
  }

  @Override
  @NotNull
  public <E> SwiftType getType(@NotNull E expression, @NotNull SwiftTypeComputer<E> typeComputer) {
    // Only PSI expressions get a validity check; other expression kinds still get the dumb-mode
    // and cancellation checks.
    checkEnvironment(expression instanceof SwiftPsiElement ? (PsiElement)expression : null);

    if (isWithoutResolve.get()) {
      return SwiftType.UNKNOWN;
    }

    // Types always use the complete-code context, whatever the caller is resolving.
    return getResolveContext(false).cacheOrGet(expression, CacheKind.type, () -> typeComputer.fun(expression));
  }

  @Override
  @NotNull
  public <T extends SwiftSymbol> List<? extends SwiftSymbolResult<? extends T>> multiResolve(@NotNull SwiftReference<T> reference,
                                                                                              boolean incompleteCode) {
    checkEnvironment(null);
    if (isWithoutResolve.get()) {
      return Collections.emptyList();
    }

    // Global type references skip the recursive context and use the weak/soft maps, so their
    // results survive ordinary PSI edits.
    if (reference instanceof SwiftGlobalTypeReference) {
      //noinspection unchecked
      return (List<? extends SwiftSymbolResult<? extends T>>)multiResolveGlobalTypeReference((SwiftGlobalTypeReference)reference, incompleteCode);
    }

    RecursiveResolveContext resolveContext = getResolveContext(incompleteCode);
    return resolveContext.cacheOrGet(reference, CacheKind.resolve, () -> doResolve(reference, incompleteCode));
  }

  @NotNull
  private static <T extends SwiftSymbol> List<SwiftSymbolResult<? extends T>> doResolve(@NotNull SwiftReference<T> reference, boolean incompleteCode) {
    final List<SwiftSymbolResult<? extends T>> results = new ArrayList<>();
    // keep collecting while resolving incomplete code or while nothing has been found yet
    reference.multiResolve(false, incompleteCode, r -> {
      results.addAll(r);
      return incompleteCode || r.isEmpty();
    });
    return results;
  }

  @NotNull
  private List<? extends SwiftSymbolResult<? extends SwiftSymbol>> multiResolveGlobalTypeReference(@NotNull SwiftGlobalTypeReference reference, boolean incompleteCode) {
    final Map<SwiftGlobalTypeReference, List<? extends SwiftSymbolResult<? extends SwiftSymbol>>> map = getMapForResolve(reference);
    List<? extends SwiftSymbolResult<? extends SwiftSymbol>> result = map.get(reference);
    if (result != null) return result;

    // Two threads can both miss and both resolve. putIfAbsent keeps the first list stored, and
    // both threads return that same list.
    final List<SwiftSymbolResult<? extends SwiftSymbol>> results = doResolve(reference, incompleteCode);

    result = map.putIfAbsent(reference, results);
    return result != null ? result : results;
  }

  @NotNull
  private Map<SwiftGlobalTypeReference, List<? extends SwiftSymbolResult<? extends SwiftSymbol>>> getMapForResolve(@NotNull SwiftGlobalTypeReference reference) {
    final VirtualFile file = reference.getContainingFile();
    // The choice depends only on whether the reference's file is in the module IO cache.
    return myIOCache.isInCache(file) ?
           myStaticLibraryTypeReferenceCache : myGlobalTypeReferenceCache;
  }

  @Override
  public <T extends SwiftSymbol> boolean multiResolve(@NotNull SwiftReference<? extends T> reference,
                                                      boolean incompleteName,
                                                      boolean incompleteCode,
                                                      @NotNull Processor<? super List<? extends SwiftSymbolResult<? extends T>>> resultProcessor) {
    checkEnvironment(null);

    if (isWithoutResolve.get()) {
      return false;
    }

    // Only complete names use the cached path; incomplete names stream straight into the processor
    // without being stored.
    if (!incompleteName) {
      List<? extends SwiftSymbolResult<? extends T>> results = multiResolve(reference, incompleteCode);
      return resultProcessor.process(results);
    }

    RecursiveResolveContext resolveContext = getResolveContext(incompleteCode);
    return resolveContext.runWithoutCaching(reference, CacheKind.resolve, () -> reference.multiResolve(true, incompleteCode, resultProcessor));
  }

  @Override
  public <T extends SwiftSymbol> boolean multiResolve(@NotNull SwiftCallableReference<? extends T> reference,
                                                      boolean incompleteName,
                                                      int checkUpToArgument,
                                                      boolean checkTypes,
                                                      @NotNull Processor<? super List<? extends SwiftSymbolResult<? extends T>>> resultProcessor) {
    checkEnvironment(null);

    if (isWithoutResolve.get()) {
      return false;
    }

    // -1 means no partial argument check. Both partial checks and incomplete names bypass the
    // cache. When checkTypes is false, the completion context is used and every batch is
    // collected.
    if (incompleteName || checkUpToArgument != -1) {
      RecursiveResolveContext resolveContext = getResolveContext(!checkTypes);
      return resolveContext.runWithoutCaching(
        reference,
        CacheKind.resolve,
        () -> reference.multiResolve(incompleteName, checkUpToArgument, checkTypes, resultProcessor)
      );
    }

    List<? extends SwiftSymbolResult<? extends T>> results = multiResolve(reference, !checkTypes);
    return resultProcessor.process(results);
  }

  @Override
  @NotNull
  public <T extends SwiftSymbol> SwiftReference<T> getReference(@NotNull SwiftReferenceElement<T> referenceElement) {
    checkEnvironment(referenceElement);

    // The map is rebuilt when the containing file changes, so stale reference objects are not
    // reused.
    final ConcurrentMap<SwiftReferenceElement<?>, SwiftReference<?>> cache = getReferenceCache(referenceElement.getContainingFile());

    SwiftReference<?> reference = cache.get(referenceElement);
    if (reference != null) {
      //noinspection unchecked
      return (SwiftReference<T>)reference;
    }
    // Several threads may create a reference here. cacheOrGet keeps whichever was stored first, so
    // all callers share one instance per element.
    reference = referenceElement.createSwiftReference();

    //noinspection unchecked
    return (SwiftReference<T>)ConcurrencyUtil.cacheOrGet(cache, referenceElement, reference);
  }

  @NotNull
  private ConcurrentMap<SwiftReferenceElement<?>, SwiftReference<?>> getReferenceCache(@NotNull PsiFile file) {
    return myCachedValuesManager.getCachedValue(
      file,
      REFERENCE_CACHE_KEY,
      () -> CachedValueProvider.Result.create(new ConcurrentHashMap<>(), file),
      false
    );
  }

  @Override
  @Nullable
  public <T extends OCLazyNamedSymbol> String getName(@NotNull T symbol, @NotNull Function<T, String> computer) {
    // Callers must handle null, which is returned during indexing or with resolve switched off;
    // nothing is cached then.
    if (isWithoutResolve.get() || myDumbService.isDumb()) {
      return null;
    }
    //noinspection unchecked
    return myLazySymbolNameCache.computeIfAbsent(symbol, s -> computer.apply((T)s));
  }

  @Override
  @NotNull
  public RecursiveResolveContext getResolveContext(boolean incomplete) {
    return incomplete ? myResolveContextForCompletion : myResolveContext;
  }

  @Override
  public boolean isUpToDate() {
    return !myDumbService.isDumb();
  }

  @Override
  public <T> T doWithoutSwiftResolve(@NotNull Callable<T> callable) throws Exception {
    // A nested call runs without touching the flag, so an inner finally cannot switch resolve back
    // on while the outer call is still running.
    if (isWithoutResolve.get()) {
      return callable.call();
    }
    try {
      isWithoutResolve.set(true);
      return callable.call();
    }
    finally {
      isWithoutResolve.set(false);
    }
  }

  private void checkEnvironment(@Nullable PsiElement psi) {
    if (!isUpToDate()) {
      // Throwing, rather than returning empty, tells callers to retry once indexing ends.
      throw IndexNotReadyException.create();
    }
    // Long resolve chains call this often, so a cancelled read action stops early.
    ProgressManager.checkCanceled();
    if (psi != null) {
      PsiUtilCore.ensureValid(psi);
    }
  }

  @Override
  public void clearModuleCache(@NotNull String moduleName) {
    final List<SwiftModule> modules = new ArrayList<>();
    myLibraryModuleCache.forEach((module, symbols) -> {
      // Matches by name, so every cached library module with this name is removed, which may be
      // more than one. Source modules are untouched.
      if (moduleName.equals(module.getName())) {
        modules.add(module);
      }
    });

    for (SwiftModule module : modules) {
      myLibraryModuleCache.remove(module);
    }
  }

  @Override
  public void clearAllLibraryModules() {
    // Source module symbols stay and are dropped only by the listeners.
    myLibraryModuleCache.clear();
  }
}
