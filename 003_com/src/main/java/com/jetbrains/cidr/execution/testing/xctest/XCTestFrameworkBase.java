/*
 * Subclasses supply the per-file checks, a version stamp and the builder of a file's
 * location-keyed test objects, and the base class combines them. A lookup by path turns the path
 * into a location, then walks the project's base directory and reads the matching object from each
 * file the framework serves. Each file's map comes from a cache that is rebuilt only when
 * getFileVersion returns another number. A lookup by element climbs the PSI parents and asks
 * extractTest at each step. A second cache keeps per-holder results, including "no test".
 */
package com.jetbrains.cidr.execution.testing.xctest;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.jetbrains.cidr.execution.CidrBuildConfiguration;
import com.jetbrains.cidr.execution.CidrBuildTarget;
import com.jetbrains.cidr.execution.testing.CidrTestFrameworkVersion;
import com.jetbrains.cidr.lang.OCTestFramework;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An XCTest-style test framework: finds the test classes and test methods of the files that may hold tests (per file,
 * cached until the file's version changes) and the test objects a test path names.
 */
public abstract class XCTestFrameworkBase extends OCTestFramework<OCUnitTestObject> {
  private final Class<? extends PsiElement>[] myTestHolderClasses;
  /**
   * A WeakHashMap keyed by file, so an entry lasts only while the file is otherwise referenced. It
   * isn't thread-safe, so every get and put synchronizes on it. The value is the version read
   * before the build paired with that build's map.
   */
  private final Map<PsiFile, Pair<Long, Map<String, OCUnitTestObject>>> myFileCache = new WeakHashMap<>();
  /**
   * ConcurrentHashMap rejects null values, so a holder known to have no test is stored as
   * Optional.empty() rather than left out.
   */
  private final Map<PsiElement, Optional<OCUnitTestObject>> myHolderCache = new ConcurrentHashMap<>();

  @SafeVarargs
  protected XCTestFrameworkBase(@NotNull String testFrameworkId, Class<? extends PsiElement>... testHolderClasses) {
    super(testFrameworkId);
    myTestHolderClasses = testHolderClasses;
  }

  public abstract boolean isPotentialTestHolderFile(@NotNull PsiFile psiFile);

  /**
   * Any change in this number makes getTestObjects rebuild the file's map, and an equal number
   * reuses the cached one.
   */
  protected abstract long getFileVersion(@NotNull PsiFile psiFile);

  /**
   * Keys must be the strings OCTestCommonUtil.getLocation builds ("Suite" or "Suite/test"),
   * because collect looks objects up by exactly that key.
   */
  @NotNull
  protected abstract Map<String, OCUnitTestObject> createTestObjectsDirectly(@NotNull PsiFile psiFile);

  @NotNull
  protected abstract CidrTestFrameworkVersion createFrameworkVersionDirectly(@NotNull PsiFile psiFile);

  @NotNull
  public abstract Set<? extends CidrBuildTarget<? extends CidrBuildConfiguration>> getTargetsForFile(@NotNull PsiFile file);

  public abstract boolean isTestClassOrStruct(@Nullable OCSymbol symbol, @Nullable PsiElement element, @NotNull Project project);

  public abstract boolean isTestMethodOrFunction(@Nullable OCSymbol symbol, @Nullable PsiElement element, @NotNull Project project);

  /**
   * Returning null means the element holds no test, and findTestObject then moves on to its
   * parent.
   */
  @Nullable
  protected abstract OCUnitTestObject extractTest(@NotNull PsiElement maybeTestHolder);

  /** Whether the framework serves the file: it may hold tests and the framework is there for it. */
  public boolean isAvailable(@NotNull PsiFile file) {
    // The && skips createFrameworkVersionDirectly for files that cannot hold tests. Nothing here
    // caches the result, so both checks run on every call.
    return isPotentialTestHolderFile(file) && createFrameworkVersionDirectly(file) != CidrTestFrameworkVersion.NOT_AVAILABLE;
  }

  /** The test object of the innermost test holder (a test method, a test class) around the element; null outside any. */
  @Nullable
  public OCUnitTestObject findTestObject(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    if (file == null || !isAvailable(file)) return null;
    // Innermost first, so a test method is found before its class. The loop stops before the file
    // itself, which is never passed to extractTest.
    for (PsiElement each = element; each != null && each != file; each = each.getParent()) {
      OCUnitTestObject found = extractTest(each);
      if (found != null) return found;
    }
    return null;
  }

  /** The test objects of the file by their location, computed again when the file's version changed. */
  @NotNull
  protected Map<String, OCUnitTestObject> getTestObjects(@NotNull PsiFile file) {
    // The version is read before taking the lock, so the subclass's getFileVersion never runs
    // while the cache is locked.
    long version = getFileVersion(file);
    synchronized (myFileCache) {
      Pair<Long, Map<String, OCUnitTestObject>> cached = myFileCache.get(file);
      // Unboxes the cached Long and compares numbers, so equal versions hit the cache.
      if (cached != null && cached.first == version) return cached.second;
    }
    // Built outside the lock: two threads that miss at once may both build the map, and the later
    // put wins.
    Map<String, OCUnitTestObject> objects = createTestObjectsDirectly(file);
    synchronized (myFileCache) {
      myFileCache.put(file, Pair.create(version, objects));
    }
    return objects;
  }

  /** The test objects of a file this framework serves; none for other files. */
  @NotNull
  public Collection<OCUnitTestObject> getTestObjectsOfFile(@NotNull PsiFile file) {
    return isAvailable(file) ? getTestObjects(file).values() : List.of();
  }

  @Nullable
  protected OCUnitTestObject getTestObjectFromTestHolder(@NotNull PsiElement holder, @NotNull Set<?> processed) {
    Optional<OCUnitTestObject> cached = myHolderCache.get(holder);
    // A holder never cached and a holder cached as having no test both yield null here.
    return cached == null ? null : cached.orElse(null);
  }

  protected void cacheResultForTestHolder(@NotNull PsiElement holder, @Nullable OCUnitTestObject result) {
    myHolderCache.put(holder, Optional.ofNullable(result));
  }

  protected void updateUsedFrameworksStats(@NotNull PsiFile file, @NotNull Map<String, OCUnitTestObject> objects) {
  }

  protected void checkPrecalculatedSymbols(@NotNull Project project) {
  }

  public boolean canStartIndexing(@NotNull Project project) {
    return true;
  }

  protected void indexingScheduled(@NotNull Project project) {
  }

  protected void indexingFinished(@NotNull Project project) {
  }

  protected boolean isScopeDelimiter(@Nullable PsiElement el) {
    return false;
  }

  protected boolean isNeutralNode(@Nullable PsiElement el) {
    return false;
  }

  /** The test objects a path (`Suite` or `Suite/test`, the suite maybe with its module) names in the project's test files. */
  @NotNull
  public Collection<OCUnitTestObject> collectTestObjects(@NotNull String path, @NotNull Project project, @Nullable GlobalSearchScope scope) {
    // Example: "MyApp.LoginTests/testOK" has its slash at index 16 and becomes
    // "LoginTests/testOK", while "MyApp.LoginTests" alone becomes "LoginTests". Dots after the
    // slash are kept.
    int slash = path.indexOf('/');
    String location = slash < 0 ? OCTestCommonUtil.getLocation(path, null)
                                : OCTestCommonUtil.getLocation(path.substring(0, slash), path.substring(slash + 1));
    List<OCUnitTestObject> result = new ArrayList<>();
    // Only files under the project's base directory are searched. With no base path, or no such
    // local directory, the result stays empty.
    String basePath = project.getBasePath();
    VirtualFile root = basePath == null ? null : LocalFileSystem.getInstance().findFileByPath(basePath);
    if (root != null) collect(root, location, project, result);
    return result;
  }

  private void collect(VirtualFile dir, String location, Project project, List<OCUnitTestObject> result) {
    for (VirtualFile child : dir.getChildren()) {
      // Skips every name starting with a dot, hidden files and directories such as ".git" alike,
      // together with all they contain.
      if (child.getName().startsWith(".")) continue;
      if (child.isDirectory()) {
        collect(child, location, project, result);
        continue;
      }
      PsiFile file = PsiManager.getInstance(project).findFile(child);
      if (file == null || !isAvailable(file)) continue;
      // An exact key lookup, so each served file adds at most one object to the result.
      OCUnitTestObject object = getTestObjects(file).get(location);
      if (object != null) result.add(object);
    }
  }

  @Nullable
  public OCUnitTestObject findTestObject(@NotNull String path, @NotNull Project project, @Nullable GlobalSearchScope scope) {
    Collection<OCUnitTestObject> objects = collectTestObjects(path, project, scope);
    // The first object in the directory walk's order, which follows what getChildren returns at
    // each level.
    return objects.isEmpty() ? null : objects.iterator().next();
  }
}
