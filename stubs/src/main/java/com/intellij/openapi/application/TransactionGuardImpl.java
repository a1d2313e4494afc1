// Stand-in for the IDE platform: the transaction guard; a user activity runs at once.
package com.intellij.openapi.application;

import org.jetbrains.annotations.NotNull;

public class TransactionGuardImpl extends TransactionGuard {
  public void performUserActivity(@NotNull Runnable activity) {
    activity.run();
  }
}
