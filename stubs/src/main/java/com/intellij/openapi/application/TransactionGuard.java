// Stand-in for the IDE platform: runs model changes as transactions; the host runs them at once.
package com.intellij.openapi.application;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TransactionGuard {
  private static final TransactionGuard INSTANCE = new TransactionGuardImpl();

  public static @NotNull TransactionGuard getInstance() {
    return INSTANCE;
  }

  public static void submitTransaction(@Nullable Disposable parentDisposable, @NotNull Runnable transaction) {
    transaction.run();
  }
}
