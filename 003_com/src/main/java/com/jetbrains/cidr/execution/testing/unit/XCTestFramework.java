package com.jetbrains.cidr.execution.testing.unit;

import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.util.Processor;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.cidr.execution.testing.CidrTestScopeElement;
import com.jetbrains.cidr.execution.testing.xctest.OCTestFrameworkType;
import com.jetbrains.cidr.execution.testing.xctest.OCUnitTestLocator;
import com.jetbrains.cidr.execution.testing.xctest.OCUnitTestObject;
import com.jetbrains.cidr.execution.testing.xctest.XCTestFrameworkBase;
import com.jetbrains.cidr.lang.OCTestFramework;
import com.jetbrains.cidr.xcode.model.PBXBuildFile;
import com.jetbrains.cidr.xcode.model.PBXBuildPhase;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The XCTest (and Kiwi/Quick) tests of an Xcode project, as the registered XCTest-style frameworks find them in the
 * symbol tables. The tables are searched only when indexing is over.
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
   * The test objects at a location (`Suite` or `Suite/test`) that the registered XCTest-style frameworks find, accepted
   * by the filter. All of the project's tests (null location) can't be listed: no project-wide test index here.
   */
  @NotNull
  public static List<OCUnitTestObject> collectTestObjects(@Nullable String location, @NotNull Project project,
                                                          @Nullable Processor<? super CidrTestScopeElement> filter) {
    List<OCUnitTestObject> result = new ArrayList<>();
    if (location == null) return result;
    for (OCUnitTestObject each : OCUnitTestLocator.getInstance().collectTestObjects(location, project, null)) {
      if (filter == null || filter.process(each)) result.add(each);
    }
    return result;
  }

  /** Whether a registered XCTest-style framework serves the file. */
  public static boolean isAvailable(@NotNull PsiFile file) {
    return getFrameworks().stream().anyMatch(framework -> framework.isAvailable(file));
  }

  /** The test object around the element (a test method, a test class), as the first registered framework finds it. */
  @Nullable
  public static OCUnitTestObject findTestObject(@Nullable PsiElement element) {
    if (element == null) return null;
    for (XCTestFrameworkBase framework : getFrameworks()) {
      OCUnitTestObject found = framework.findTestObject(element);
      if (found != null) return found;
    }
    return null;
  }

  private static List<XCTestFrameworkBase> getFrameworks() {
    return OCTestFramework.EP_NAME.getExtensionList().stream()
      .filter(XCTestFrameworkBase.class::isInstance).map(XCTestFrameworkBase.class::cast).toList();
  }

  /** The test frameworks of the tests in the target's source files, as the registered XCTest-style frameworks find them. */
  @NotNull
  public static Set<OCTestFrameworkType> getUsedFrameworks(@NotNull PBXTarget target) {
    Set<OCTestFrameworkType> result = new HashSet<>();
    Project project = target.getFile().getProject();
    for (PBXBuildFile buildFile : target.getBuildFiles(PBXBuildPhase.Type.SOURCES)) {
      VirtualFile file = buildFile.findFile();
      PsiFile psiFile = file == null ? null : PsiManager.getInstance(project).findFile(file);
      if (psiFile == null) continue;
      for (XCTestFrameworkBase framework : getFrameworks()) {
        for (OCUnitTestObject each : framework.getTestObjectsOfFile(psiFile)) result.add(each.getType());
      }
    }
    return result;
  }
}
