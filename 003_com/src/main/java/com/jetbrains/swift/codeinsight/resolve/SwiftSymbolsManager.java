/*
 * Declares the project service for Swift symbol work: global symbols per module, local symbols per
 * file, type computation, resolving references to lists of symbol results, symbol name loading and
 * cache clearing. Only getInstance has a body; it looks up the implementation registered for this
 * class in the project's service container, and every other member is abstract, so all behaviour
 * comes from that implementation.
 */
package com.jetbrains.swift.codeinsight.resolve;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.symbols.OCLazyNamedSymbol;
import com.jetbrains.swift.codeinsight.resolve.recursive.RecursiveResolveContext;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference;
import com.jetbrains.swift.psi.SwiftReferenceElement;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftSymbolsManager {
  /**
   * Callers get the manager through this lookup rather than constructing one, since the class is
   * abstract.
   */
  public static SwiftSymbolsManager getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, SwiftSymbolsManager.class);
  }

  @NotNull
  public abstract SwiftGlobalSymbols getGlobalSymbolsForModule(@NotNull SwiftModule swiftModule);

  @NotNull
  public abstract SwiftLocalSymbols getLocalSymbols(@NotNull PsiFile psiFile);

  /**
   * The generic parameter ties the element to a computer for that same element type, so one method
   * serves any element kind.
   */
  @NotNull
  public abstract <E> SwiftType getType(@NotNull E element, @NotNull SwiftTypeComputer<E> typeComputer);

  @NotNull
  public abstract <T extends SwiftSymbol> List<? extends SwiftSymbolResult<? extends T>>
  multiResolve(@NotNull SwiftReference<T> swiftReference, boolean incompleteCode);

  /**
   * Unlike the list-returning overload, this one also takes an arity and hands result lists to the
   * processor instead of returning them.
   */
  public abstract <T extends SwiftSymbol> boolean multiResolve(@NotNull SwiftCallableReference<? extends T> swiftCallableReference,
                                                               boolean incompleteCode, int arity, boolean wantSingleResult,
                                                               @NotNull Processor<? super List<? extends SwiftSymbolResult<? extends T>>> processor);

  public abstract <T extends SwiftSymbol> boolean multiResolve(@NotNull SwiftReference<? extends T> swiftReference,
                                                               boolean incompleteCode, boolean wantSingleResult,
                                                               @NotNull Processor<? super List<? extends SwiftSymbolResult<? extends T>>> processor);

  @NotNull
  public abstract <T extends SwiftSymbol> SwiftReference<T> getReference(@NotNull SwiftReferenceElement<T> swiftReferenceElement);

  /**
   * The loader function is passed in so the implementation decides when to call it; the result may
   * be null.
   */
  @Nullable
  public abstract <T extends OCLazyNamedSymbol> String getName(@NotNull T symbol, @NotNull Function<T, String> symbolNameLoader);

  @NotNull
  public abstract RecursiveResolveContext getResolveContext(boolean incompleteCode);

  public abstract boolean isUpToDate();

  /**
   * Any checked exception from the callable can reach the caller, since the method declares
   * Exception.
   */
  public abstract <T> T doWithoutSwiftResolve(@NotNull Callable<T> callable) throws Exception;

  public abstract void clearModuleCache(@NotNull String swiftModuleName);

  public abstract void clearAllLibraryModules();
}
