/*
 * Test variant of the symbols manager that can make resolution fail on demand. A caller wraps code
 * in assertNoResolve or assertNoGlobalResolve, and each one sets a per-thread flag for the length
 * of that run. Every overridden resolve and type entry point checks the flags before delegating to
 * the parent and throws AssertionError when the call is forbidden.
 */
package com.jetbrains.swift.codeinsight.resolve;

import com.intellij.openapi.project.Project;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftResultProcessor;
import com.jetbrains.swift.psi.SwiftLabelReference;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.List;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public class SwiftTestSymbolsManagerImpl extends SwiftSymbolsManagerImpl {
  /**
   * A non-null value means forbidden on this thread; null, the starting state, means allowed.
   */
  private final ThreadLocal<Object> myResolveForbidden = new ThreadLocal<>();
  private final ThreadLocal<Object> myGlobalResolveForbidden = new ThreadLocal<>();

  public SwiftTestSymbolsManagerImpl(@NotNull Project project) {
    super(project);
  }

  public void assertNoResolve(@NotNull Runnable runnable) {
    assertRunnable(runnable, myResolveForbidden);
  }

  public void assertNoGlobalResolve(@NotNull Runnable runnable) {
    assertRunnable(runnable, myGlobalResolveForbidden);
  }

  private static void assertRunnable(@NotNull Runnable runnable, ThreadLocal<Object> threadLocal) {
    // The previous value is restored in finally, so nested calls and thrown exceptions leave the
    // outer setting intact.
    Object oldValue = threadLocal.get();
    threadLocal.set(true);
    try {
      runnable.run();
    } finally {
      threadLocal.set(oldValue);
    }
  }

  private <T extends SwiftSymbol> void  checkForbiddenResolve(SwiftReference<T> reference) {
    // Under the global ban only label references may still resolve; the plain ban blocks every
    // reference, label ones included.
    boolean isLabelReference = reference != null && reference.getContext() instanceof SwiftLabelReference;

    if (!isLabelReference && myGlobalResolveForbidden.get() != null) throw new AssertionError();
    if (myResolveForbidden.get() != null) throw new AssertionError();
  }

  @NotNull
  @Override
  public <T extends SwiftSymbol> List<SwiftSymbolResult<? extends T>> multiResolve(@NotNull SwiftReference<T> reference, boolean checkTypes) {
    checkForbiddenResolve(reference);
    return super.multiResolve(reference, checkTypes);
  }

  @Override
  public <T extends SwiftSymbol> boolean multiResolve(@NotNull SwiftReference<? extends T> reference, @NotNull SwiftResultProcessor<? super T> resultProcessor) {
    checkForbiddenResolve(reference);
    return super.multiResolve(reference, resultProcessor);
  }

  @NotNull
  @Override
  public <E> SwiftType getType(@NotNull E expression, @NotNull SwiftTypeComputer<E> typeComputer) {
    // Passing null counts as a non-label reference, so type computation fails under either ban.
    checkForbiddenResolve(null);
    return super.getType(expression, typeComputer);
  }

  @Override
  public <E> boolean cacheIsMutable(@NotNull E expression, @NotNull Function0<Boolean> supplier) {
    checkForbiddenResolve(null);
    return super.cacheIsMutable(expression, supplier);
  }
}
