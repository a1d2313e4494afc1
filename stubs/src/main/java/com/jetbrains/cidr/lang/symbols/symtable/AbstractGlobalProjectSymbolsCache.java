// Stand-in for the C-family engine: a project-wide index of the symbols of all built tables, built on first request
// and again after declarations changed (the out-of-block counter of FileSymbolTablesCache moved).
package com.jetbrains.cidr.lang.symbols.symtable;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

public abstract class AbstractGlobalProjectSymbolsCache<S extends OCSymbol, T extends AbstractGlobalProjectSymbolsCache.Symbols<S>> {
  private final Class<?> myServiceClass;
  private final Project myProject;
  private volatile T mySymbols;
  private volatile long myBuiltAt = -1;

  protected AbstractGlobalProjectSymbolsCache(Class<?> serviceClass, Project project) {
    myServiceClass = serviceClass;
    myProject = project;
  }

  public Project getProject() {
    return myProject;
  }

  protected abstract T buildGlobalSymbols(Project project);

  private long currentStamp() {
    return FileSymbolTablesCache.getInstance(myProject).getOutOfBlockModificationTracker().getModificationCount();
  }

  /** The index, built again when declarations changed since the last build. */
  public T getGlobalSymbols() {
    long stamp = currentStamp();
    T symbols = mySymbols;
    if (symbols == null || myBuiltAt != stamp) {
      synchronized (this) {
        symbols = mySymbols;
        if (symbols == null || myBuiltAt != stamp) {
          symbols = buildGlobalSymbols(myProject);
          mySymbols = symbols;
          myBuiltAt = stamp;
        }
      }
    }
    return symbols;
  }

  /** The index if it is up to date, else null (nothing is built). */
  public T getUpToDateGlobalSymbols() {
    T symbols = mySymbols;
    return symbols != null && myBuiltAt == currentStamp() ? symbols : null;
  }

  public void invalidate() {
    mySymbols = null;
  }

  @SuppressWarnings("unchecked")
  private static <S extends OCSymbol> Symbols<S> symbolsOf(Class<? extends AbstractGlobalProjectSymbolsCache<S, ?>> serviceClass,
                                                          Project project) {
    AbstractGlobalProjectSymbolsCache<S, ?> cache = project.getService(serviceClass);
    return cache.getGlobalSymbols();
  }

  /** The top-level symbol of the name passing the condition, preferring one declared in the context file. */
  protected static <S extends OCSymbol> S findNearestTopLevelSymbol(Class<? extends AbstractGlobalProjectSymbolsCache<S, ?>> serviceClass,
                                                                    Project project, String name, Condition<? super S> condition,
                                                                    VirtualFile contextFile) {
    Object[] found = new Object[2];
    symbolsOf(serviceClass, project).processTopLevel(symbol -> {
      if (condition != null && !condition.value(symbol)) return true;
      if (contextFile != null && Objects.equals(symbol.getContainingFile(), contextFile)) {
        found[0] = symbol;
        return false;
      }
      if (found[1] == null) found[1] = symbol;
      return true;
    }, name);
    @SuppressWarnings("unchecked") S result = (S)(found[0] != null ? found[0] : found[1]);
    return result;
  }

  protected static <S extends OCSymbol> boolean processTopLevelSymbols(Class<? extends AbstractGlobalProjectSymbolsCache<S, ?>> serviceClass,
                                                                       Project project, Processor<? super S> processor, String name) {
    return symbolsOf(serviceClass, project).processTopLevel(processor, name);
  }

  protected static <S extends OCSymbol> boolean processTopLevelAndMemberSymbols(Class<? extends AbstractGlobalProjectSymbolsCache<S, ?>> serviceClass,
                                                                                Project project, Processor<? super S> processor,
                                                                                String name) {
    return processTopLevelAndMemberSymbols(serviceClass, project, processor, name, false);
  }

  protected static <S extends OCSymbol> boolean processTopLevelAndMemberSymbols(Class<? extends AbstractGlobalProjectSymbolsCache<S, ?>> serviceClass,
                                                                                Project project, Processor<? super S> processor,
                                                                                String name, boolean topLevelOnly) {
    Symbols<S> symbols = symbolsOf(serviceClass, project);
    return topLevelOnly ? symbols.processTopLevel(processor, name) : symbols.processAllSymbols(processor, name);
  }

  /** Symbols of a dotted name (A.B.c): those named by its last part. */
  protected static <S extends OCSymbol> boolean processByQualifiedName(Class<? extends AbstractGlobalProjectSymbolsCache<S, ?>> serviceClass,
                                                                       Project project, Processor<? super S> processor, String name) {
    int dot = name.lastIndexOf('.');
    return symbolsOf(serviceClass, project).processAllSymbols(processor, dot < 0 ? name : name.substring(dot + 1));
  }

  protected static <S extends OCSymbol> Set<String> getAllSymbolNames(Class<? extends AbstractGlobalProjectSymbolsCache<S, ?>> serviceClass,
                                                                      Project project) {
    Set<String> names = new LinkedHashSet<>();
    symbolsOf(serviceClass, project).processAllSymbols(symbol -> {
      if (symbol.getName() != null) names.add(symbol.getName());
      return true;
    }, null);
    return names;
  }

  /** One build of the index. */
  public interface Symbols<S extends OCSymbol> {
    boolean processAliasNamesForType(String name, Processor<? super String> processor);

    /** Top-level symbols of the name (all when null). */
    boolean processTopLevel(Processor<? super S> processor, String name);

    /** Top-level and member symbols of the name (all when null). */
    boolean processAllSymbols(Processor<? super S> processor, String name);
  }
}
