/*
 * Keeps a per-file index from Swift type symbols to their extensions, filled in lazily as lookups
 * arrive. On first use it collects every extension visible from the file and groups them, still
 * unresolved, by the name their base type is written with. Each processExtensions call resolves
 * the pending extensions whose name matches any alias of the requested type. It moves them into
 * myExtensions under the resolved type, then feeds a copy of that type's set to the processor. A
 * read-write lock guards myExtensions, while the unknown buckets are concurrent deques that shrink
 * as entries resolve.
 */
package com.jetbrains.swift.codeinsight.resolve.fileCache;

import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.util.AtomicCancelableLazyValue;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.RecursionGuard;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.psi.PsiFile;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.swift.codeinsight.resolve.SwiftConfigurationUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftGlobalSymbols;
import com.jetbrains.swift.codeinsight.resolve.globalCache.SwiftGlobalExtensionNameCache;
import com.jetbrains.swift.codeinsight.resolve.globalCache.SwiftGlobalProjectSymbolsCache;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.psi.types.SwiftReferenceClassType;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.jetbrains.annotations.NotNull;

final class SwiftExtensionsImpl implements SwiftExtensions {
  @NotNull private final PsiFile myFile;
  /**
   * The read lock is held while copying a set out of myExtensions and the write lock while
   * inserting into it.
   */
  private final ReentrantReadWriteLock myLock = new ReentrantReadWriteLock();
  /**
   * LinkedHashSet keeps insertion order and ignores an extension that was already added.
   */
  private final Map<SwiftTypeSymbol, Set<SwiftExtensionSymbol>> myExtensions = new HashMap<>();
  /**
   * Built once on first getValue; entries leave their bucket once they resolve or are known not
   * to.
   */
  private final AtomicCancelableLazyValue<MultiMap<String, SwiftExtensionSymbol>> myUnknownExtensions =
    AtomicCancelableLazyValue.createValue(() -> groupAllExtensionsByName(collectAllExtensions()));

  public SwiftExtensionsImpl(@NotNull PsiFile file) {
    myFile = file;
  }

  @Override
  public boolean processExtensions(@NotNull SwiftTypeSymbol symbol,
                                   @NotNull Condition<? super SwiftExtensionSymbol> unknownExtensionPredicate,
                                   @NotNull Processor<? super SwiftExtensionSymbol> processor) {
    // Runs first so that extensions newly matched to this symbol are already in myExtensions when
    // the copy is taken.
    processUnknownExtensions(symbol, unknownExtensionPredicate);

    // The processor sees a copy made under the read lock and runs with no lock held. It returns
    // false as soon as the processor does.
    return ContainerUtil.process(getExtensions(symbol), processor);
  }

  @NotNull
  private List<SwiftExtensionSymbol> getExtensions(@NotNull SwiftTypeSymbol symbol) {
    myLock.readLock().lock();
    try {
      Collection<SwiftExtensionSymbol> extensions = myExtensions.get(symbol);
      if (extensions == null || extensions.isEmpty()) {
        return Collections.emptyList();
      }
      return new ArrayList<>(extensions);
    }
    finally {
      myLock.readLock().unlock();
    }
  }

  private void processUnknownExtensions(@NotNull SwiftTypeSymbol symbol,
                                        @NotNull Condition<? super SwiftExtensionSymbol> unknownExtensionPredicate) {
    // Buckets are keyed by the name as written, so each name the type can be spelled with is
    // looked up.
    Set<String> allPossibleAliases = SwiftGlobalProjectSymbolsCache.getAllPossibleAliases(symbol.getName(), myFile.getProject());
    SwiftGlobalExtensionNameCache extensionNameCache = SwiftGlobalExtensionNameCache.getInstance(myFile.getProject());
    MultiMap<String, SwiftExtensionSymbol> unknownExtensions = getUnknownExtensions();
    for (String alias : allPossibleAliases) {
      Collection<SwiftExtensionSymbol> extensionsForAlias = unknownExtensions.get(alias);
      processUnknownExtensions(unknownExtensionPredicate, extensionNameCache, extensionsForAlias);
    }
  }

  private void processUnknownExtensions(@NotNull Condition<? super SwiftExtensionSymbol> unknownExtensionPredicate,
                                        @NotNull SwiftGlobalExtensionNameCache extensionNameCache,
                                        @NotNull Collection<SwiftExtensionSymbol> unknownExtensions) {
    Iterator<SwiftExtensionSymbol> iterator = unknownExtensions.iterator();
    while (iterator.hasNext()) {
      // Resolving can be slow, so the loop honours cancellation between entries.
      ProgressManager.checkCanceled();
      SwiftExtensionSymbol extension = iterator.next();
      // Rejected extensions stay in their bucket, so a later call with a broader predicate can
      // still resolve them.
      if (!unknownExtensionPredicate.value(extension)) {
        continue;
      }
      // The stamp is taken before resolving so that mayCacheNow can later tell whether a recursion
      // guard cut the resolve short.
      RecursionGuard.StackStamp stamp = RecursionManager.markStack();
      // Yields null if this extension is already being resolved further up the stack.
      SwiftTypeSymbol resolved = RecursionManager.doPreventingRecursion(extension, true, extension::resolveBaseTypeSymbol);
      if (resolved != null) {
        // An extension that resolves only to an alias stays unknown and is retried on the next
        // lookup.
        if (resolved instanceof SwiftTypeAliasSymbol) {
          continue;
        }
        // Reached from a lookup that holds the read lock (a key's equals resolves types): a read lock can't
        // become a write lock, so the extension stays unknown for a later call.
        if (myLock.getReadHoldCount() > 0) {
          continue;
        }
        myLock.writeLock().lock();
        try {
          Set<SwiftExtensionSymbol> symbols = myExtensions.computeIfAbsent(resolved, k -> new LinkedHashSet<>());
          if (symbols.add(extension)) {
            // Only a first-time add records the resolved name and drops the entry from the unknown
            // bucket.
            extensionNameCache.setExtensionName(extension, resolved.getName());
            iterator.remove();
          }
        }
        finally {
          myLock.writeLock().unlock();
        }
      }
      else if (stamp.mayCacheNow()) {
        iterator.remove();
      }
    }
  }

  @NotNull
  private MultiMap<String, SwiftExtensionSymbol> getUnknownExtensions() {
    return myUnknownExtensions.getValue();
  }

  @NotNull
  private static MultiMap<String, SwiftExtensionSymbol> groupAllExtensionsByName(@NotNull Collection<SwiftExtensionSymbol> allExtensions) {
    // Deque buckets allow iterator.remove during resolution while other threads iterate the same
    // bucket.
    MultiMap<String, SwiftExtensionSymbol> result = new MultiMap<String, SwiftExtensionSymbol>() {
      @NotNull
      @Override
      protected Collection<SwiftExtensionSymbol> createCollection() {
        return new ConcurrentLinkedDeque<>();
      }
    };
    for (SwiftExtensionSymbol extension : allExtensions) {
      SwiftClassType classType = extension.getBaseClassType();
      // Extensions without a base class type get no bucket, so this index never resolves them.
      if (classType == null) {
        continue;
      }
      final String referenceName = classType.getReferenceName();
      result.putValue(referenceName, extension);
    }
    return result;
  }

  @NotNull
  private Collection<SwiftExtensionSymbol> collectAllExtensions() {
    SwiftGlobalSymbols globalSymbols = getGlobalSymbols();
    // Identity sets drop repeats by reference, not by equals.
    Set<SwiftExtensionSymbol> seen = Collections.newSetFromMap(new IdentityHashMap<>());
    Set<SwiftExtensionSymbol> qualified = Collections.newSetFromMap(new IdentityHashMap<>());

    globalSymbols.process(SwiftSymbolProcessor.create(null, SwiftPlace.of(myFile), SwiftDeclarationKind.extensionDeclaration.asEnumSet(), element -> {
      SwiftSymbol symbol = element;
      if (symbol instanceof SwiftExtensionSymbol) {
        SwiftExtensionSymbol ext = (SwiftExtensionSymbol)symbol;
        SwiftClassType baseClassType = ext.getBaseClassType();
        // Extensions whose base type carries a qualifier are kept apart so that they come after
        // the unqualified ones in the result.
        if (baseClassType instanceof SwiftReferenceClassType && ((SwiftReferenceClassType)baseClassType).getReference().getQualifier() != null) {
          qualified.add(ext);
        } else {
          seen.add(ext);
        }
      }
      // Returning true keeps the walk going over all symbols.
      return true;
    }), new SwiftGlobalSymbols.ProcessingContext());

    // Unqualified extensions come first, then qualified ones. Within each group the order is that
    // of an IdentityHashMap, so it is not fixed.
    final ArrayList<SwiftExtensionSymbol> result = new ArrayList<>(seen);
    result.addAll(qualified);
    return result;
  }

  @NotNull
  private SwiftGlobalSymbols getGlobalSymbols() {
    SwiftFileSymbolCache cache = SwiftFileSymbolCache.getInstance(myFile.getProject());
    return cache.getCache(myFile);
  }

  @NotNull
  public static SwiftExtensions buildExtensions(@NotNull PsiFile key) {
    // Without an active configuration the file gets the empty instance, so no collection or
    // resolution ever happens for it.
    if (SwiftConfigurationUtil.getActiveConfiguration(key) != null) {
      return new SwiftExtensionsImpl(key);
    }
    else {
      return SwiftExtensions.empty();
    }
  }
}
