// Stand-in for the IDE platform: the job scheduler's view of the machine.
package com.intellij.concurrency;

public final class JobSchedulerImpl {
  private JobSchedulerImpl() {
  }

  public static int getCPUCoresCount() {
    return Runtime.getRuntime().availableProcessors();
  }
}
