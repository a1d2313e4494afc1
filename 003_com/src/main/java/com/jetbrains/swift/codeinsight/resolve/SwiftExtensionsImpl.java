/*
 * Matches Swift extension declarations visible from one file to the type symbols they extend,
 * resolving them lazily as types are queried. On first use it collects every extension from the
 * file's global symbols and queues it under the reference name written as its base type. Each
 * query looks that queue up under every possible alias of the symbol's name, resolves the base
 * types of matching extensions, and moves the successful ones into a map keyed by resolved type.
 * Only then does it hand the queried symbol's stored extensions to the processor. The map is
 * guarded by a read-write lock, and the queue's buckets are concurrent deques, so entries can be
 * removed while other threads iterate.
 */
package com.jetbrains.swift.codeinsight.resolve;

import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.AtomicNotNullLazyValue;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.RecursionGuard;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.psi.PsiFile;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.psi.types.SwiftReferenceClassType;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.jetbrains.annotations.NotNull;

public class SwiftExtensionsImpl implements SwiftExtensions {
  @NotNull private final PsiFile myFile;
  private final ReadWriteLock myLock;
  /**
   * Extensions whose base type resolved, keyed by the resolved symbol, with sets that compare by
   * identity; read and written only under myLock.
   */
  private final Map<SwiftTypeSymbol, Set<SwiftExtensionSymbol>> myExtensions;
  /**
   * Unmatched extensions keyed by the unresolved base-type reference name; built once on first
   * access and drained as queries resolve entries.
   */
  private final AtomicNotNullLazyValue<MultiMap<String, SwiftExtensionSymbol>> myQueue;

  public SwiftExtensionsImpl(@NotNull PsiFile file) {
    myLock = new ReentrantReadWriteLock();
    myExtensions = new HashMap<>();
    myQueue = new AtomicNotNullLazyValue<MultiMap<String, SwiftExtensionSymbol>>() {
      @Override protected @NotNull MultiMap<String, SwiftExtensionSymbol> compute() {
        MultiMap<String, SwiftExtensionSymbol> result = new MultiMap<String, SwiftExtensionSymbol>() {
          @Override protected @NotNull Collection<SwiftExtensionSymbol> createCollection() {
            // Concurrent deques let processUnknownExtensions remove entries through the iterator
            // while another thread may be walking the same bucket.
            return new ConcurrentLinkedDeque<>();
          }
        };
        for (SwiftExtensionSymbol extension : collectAllExtensions()) {
          SwiftClassType classType = extension.getBaseClassType();
          // Extensions without a base class type or reference name are never queued, so no query
          // can attach them.
          String referenceName = classType != null ? classType.getReferenceName() : null;
          if (referenceName != null) {
            result.putValue(referenceName, extension);
          }
        }
        return result;
      }
    };
    myFile = file;
  }

  @Override
  public boolean processExtensions(@NotNull SwiftTypeSymbol symbol,
                                   @NotNull Processor<? super SwiftExtensionSymbol> processor,
                                   @NotNull Condition<? super SwiftExtensionSymbol> unknownExtensionPredicate) {
    // Resolution runs first so that extensions newly matched to this symbol are in the map before
    // it is read.
    processUnknownExtensions(symbol, unknownExtensionPredicate);
    return ContainerUtil.process(getExtensions(symbol), processor);
  }

  private @NotNull List<SwiftExtensionSymbol> getExtensions(@NotNull SwiftTypeSymbol symbol) {
    myLock.readLock().lock();
    try {
      Collection<SwiftExtensionSymbol> symbols = myExtensions.get(symbol);
      if (symbols == null || symbols.isEmpty()) return Collections.emptyList();
      // The copy lets the processor run after the read lock is released, unaffected by later
      // writes from other threads.
      return new ArrayList<>(symbols);
    }
    finally {
      myLock.readLock().unlock();
    }
  }

  private void processUnknownExtensions(@NotNull SwiftTypeSymbol symbol,
                                        @NotNull Condition<? super SwiftExtensionSymbol> unknownExtensionPredicate) {
    // The queue is keyed by the name as written in each extension, so every returned name is
    // looked up to catch extensions written under another name for this type.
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
    for (Iterator<SwiftExtensionSymbol> iterator = unknownExtensions.iterator(); iterator.hasNext(); ) {
      ProgressManager.checkCanceled();
      SwiftExtensionSymbol extension = iterator.next();
      // Rejected extensions stay queued, so a later query with a different predicate can still
      // resolve them.
      if (!unknownExtensionPredicate.value(extension)) continue;
      // The stamp records whether recursion prevention cut any computation short;
      // doPreventingRecursion yields null if this extension is already being resolved further up
      // the stack.
      RecursionGuard.StackStamp stamp = RecursionManager.markStack();
      SwiftTypeSymbol resolved = RecursionManager.doPreventingRecursion(extension, true, extension::resolveBaseTypeSymbol);
      if (resolved != null) {
        // Extensions whose base resolves to a type alias stay in the queue and are not filed under
        // the alias.
        if (resolved instanceof SwiftTypeAliasSymbol) {
          continue;
        }
        myLock.writeLock().lock();
        try {
          // The extension is filed under whatever type it resolved to, which need not be the
          // queried symbol; a later query for that type then finds it in the map.
          Set<SwiftExtensionSymbol> symbols =
            myExtensions.computeIfAbsent(resolved, k -> new THashSet<>(ContainerUtil.identityStrategy()));
          
          // Only a new addition records the extension's name and dequeues it; a duplicate add
          // leaves the queue unchanged.
          if (symbols.add(extension)) {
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

  private @NotNull MultiMap<String, SwiftExtensionSymbol> getUnknownExtensions() {
    return myQueue.getValue();
  }

  /**
   * Walks the file's global symbols limited to extension declarations, splitting them by whether
   * the base type reference carries a qualifier.
   */
  private @NotNull Collection<SwiftExtensionSymbol> collectAllExtensions() {
    SwiftGlobalSymbols globalSymbols = getGlobalSymbols();
    Set<SwiftExtensionSymbol> seen = new THashSet<>(ContainerUtil.identityStrategy());
    Set<SwiftExtensionSymbol> qualified = new THashSet<>(ContainerUtil.identityStrategy());
    globalSymbols.process(
      SwiftSymbolProcessor.create(null, SwiftPlace.of(myFile), SwiftDeclarationKind.extensionDeclaration.asEnumSet(), symbol -> {
        if (symbol instanceof SwiftExtensionSymbol) {
          SwiftExtensionSymbol ext = (SwiftExtensionSymbol)symbol;
          SwiftClassType baseClassType = ext.getBaseClassType();
          if (baseClassType instanceof SwiftReferenceClassType &&
              ((SwiftReferenceClassType)baseClassType).getReference().getQualifier() != null) {
            qualified.add(ext);
          }
          else {
            seen.add(ext);
          }
        }
          // Returning true for every symbol keeps the walk going over the whole symbol set.
          return true;
      }),
      new SwiftGlobalSymbols.ProcessingContext()
    );
    // extensions of qualified base types come after the unqualified ones
    List<SwiftExtensionSymbol> result = new ArrayList<>(seen);
    // Since the lazy queue appends in this order, each bucket tries unqualified extensions before
    // qualified ones.
    result.addAll(qualified);
    return result;
  }

  private @NotNull SwiftGlobalSymbols getGlobalSymbols() {
    SwiftFileSymbolCache instance = SwiftFileSymbolCache.getInstance(myFile.getProject());
    SwiftGlobalSymbols symbols = instance.getCache(myFile);
    return symbols;
  }

  public static SwiftExtensions buildExtensions(PsiFile key) {
    if (SwiftResolveService.getInstance(key.getProject()).getConfiguration(key) != null) {
      return new SwiftExtensionsImpl(key);
    }
    // Files without a resolve configuration get a stub that ignores its arguments, visits nothing
    // and reports true.
    return (symbol, processor, condition) -> true;

  }
}
