// Stand-in for the C-family engine: the per-project cache of file symbol tables (here only its modification counters).
package com.jetbrains.cidr.lang.symbols.symtable;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class FileSymbolTablesCache {
  private static final Map<Project, FileSymbolTablesCache> INSTANCES = new WeakHashMap<>();
  private final AtomicLong myOutOfBlockCount = new AtomicLong();

  public static synchronized FileSymbolTablesCache getInstance(Project project) {
    return INSTANCES.computeIfAbsent(project, p -> new FileSymbolTablesCache());
  }

  /** Grows on every change outside code blocks (declarations may have changed). */
  public ModificationTracker getOutOfBlockModificationTracker() {
    return myOutOfBlockCount::get;
  }

  public void incModificationCount() {
    myOutOfBlockCount.incrementAndGet();
  }
}
