// Stand-in for the C-family engine: a job whose parts (CountedCompleter workers) run on the calling thread, one after
// another: the root first, then the parts scheduled or forked while it ran.
package com.jetbrains.cidr.lang.symbols.symtable.scheduling;

import com.google.common.collect.ImmutableList;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.CountedCompleter;

public abstract class CallerAwareJob<T> {
  private final int myEstimatedWorksetSize;
  private final Deque<CountedCompleter<?>> myPending = new ArrayDeque<>();

  protected CallerAwareJob(int estimatedWorksetSize) {
    myEstimatedWorksetSize = estimatedWorksetSize;
  }

  public int getEstimatedWorksetSize() {
    return myEstimatedWorksetSize;
  }

  /** The task runs on the caller after the tasks already waiting; the parent waits for it. */
  protected void scheduleOnCallerAsPending(CountedCompleter<?> parent, CountedCompleter<?> task) {
    if (parent != null) parent.addToPendingCount(1);
    synchronized (myPending) {
      myPending.addLast(task);
    }
  }

  protected void forkAsPending(CountedCompleter<?> parent, CountedCompleter<?> task) {
    scheduleOnCallerAsPending(parent, task);
  }

  /** Runs the root task, then every task scheduled until none is left. */
  protected void run(CountedCompleter<?> root) {
    root.compute();
    while (true) {
      CountedCompleter<?> next;
      synchronized (myPending) {
        next = myPending.pollFirst();
      }
      if (next == null) break;
      next.compute();
    }
  }

  /** A worker over a list of files. */
  protected abstract static class IterativeWorker extends CountedCompleter<Void> {
    private final CallerAwareJob<?> myJob;
    private final ImmutableList<? extends VirtualFile> myWorkset;

    protected IterativeWorker(CallerAwareJob<?> job, CountedCompleter<?> parent, ImmutableList<? extends VirtualFile> workset) {
      super(parent);
      myJob = job;
      myWorkset = workset;
    }

    protected abstract IterativeWorker newWorker(ImmutableList<? extends VirtualFile> workset);

    protected abstract void process(ImmutableList<? extends VirtualFile> workset);

    protected abstract void processingFinished();

    @Override
    public void compute() {
      process(myWorkset);
      processingFinished();
    }
  }
}
