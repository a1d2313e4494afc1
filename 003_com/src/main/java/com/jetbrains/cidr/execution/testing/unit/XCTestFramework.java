package com.jetbrains.cidr.execution.testing.unit;

import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.util.Processor;
import com.jetbrains.cidr.execution.testing.CidrTestScopeElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The XCTest (and Kiwi/Quick) tests of an Xcode project, as test scope elements found in the symbol tables. The
 * tables are searched only when indexing is over.
 */
public final class XCTestFramework {
  private XCTestFramework() {
  }

  public static boolean isIndexing(@NotNull Project project) {
    return DumbService.isDumb(project);
  }

  public static void runWhenIndexed(@NotNull Project project, @NotNull Runnable runnable) {
    DumbService.getInstance(project).runWhenSmart(runnable);
  }

  /** Feeds the project's test elements to the processor until it returns false. */
  public static void consumeTestObjects(@NotNull Project project, @NotNull Processor<? super CidrTestScopeElement> processor) {
    for (CidrTestScopeElement each : collectTestObjects(null, project, null)) {
      if (!processor.process(each)) return;
    }
  }

  /**
   * The test elements at a location (`Suite` or `Suite/test`; null for all) accepted by the filter.
   * No test elements are indexed for Xcode projects here, so the list is empty.
   */
  @NotNull
  public static List<CidrTestScopeElement> collectTestObjects(@Nullable String location, @NotNull Project project,
                                                              @Nullable Processor<? super CidrTestScopeElement> filter) {
    return new ArrayList<>();
  }
}
