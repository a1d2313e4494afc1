// Stand-in for the C-family engine: runs a computation of a test run over the symbols (no cache of its own here).
package com.jetbrains.cidr.execution.testing;

import java.util.function.Supplier;

public final class OCTestExecution {
  private OCTestExecution() {
  }

  public static <T> T executeWithCachedValuesFast(Supplier<T> computation) {
    return computation.get();
  }
}
