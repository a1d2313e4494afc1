/*
 * Decides whether Objective-C symbols or PSI class declarations are test methods or test classes,
 * and gathers test methods and the test scope of an Xcode target. Each check first handles the
 * native Objective-C symbol or declaration types itself. Symbols or elements of other kinds go to
 * the first registered OCTestUtilExtension that claims them. Test classes are recognised by
 * inheriting from one of the base class names held in the constant sets. The base classes
 * themselves, listed in BLACKLISTED_CLASSES, never count as tests. collectTestScope combines these
 * checks with the global symbol cache and the target's build configurations to list the suites and
 * methods left after an exclusion scope.
 */
package com.jetbrains.cidr.execution.testing;

import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.CommonProcessors;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.xcode.model.AppCodeBuildTarget;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;
import com.jetbrains.cidr.lang.preprocessor.OCImportGraph;
import com.jetbrains.cidr.lang.psi.OCClassDeclaration;
import com.jetbrains.cidr.lang.psi.OCClassDeclarationBase;
import com.jetbrains.cidr.lang.psi.OCFile;
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol;
import com.jetbrains.cidr.lang.symbols.symtable.OCGlobalProjectSymbolsCache;
import com.jetbrains.cidr.lang.symbols.objc.OCImplementationSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCProtocolSymbol;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.OCResolveContext;
import com.jetbrains.cidr.lang.types.OCObjectType;
import com.jetbrains.cidr.lang.types.OCType;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCTestUtil {
  /**
   * Base classes that make a subclass a test class for any framework; KWSpec is absent, so a Kiwi
   * spec qualifies here only through one of these ancestors.
   */
  public static final Set<String> ALL_TEST_CASE_CLASSES = ContainerUtil.newHashSet("SenTestCase", "GHTestCase", "XCTestCase");
  public static final Set<String> OCUNIT_TEST_CASE_CLASSES = ContainerUtil.newHashSet("SenTestCase", "GHTestCase");
  public static final Set<String> KIWI_TEST_CASE_CLASSES = ContainerUtil.newHashSet("KWSpec");
  public static final Set<String> XCTEST_TEST_CASE_CLASSES = ContainerUtil.newHashSet("XCTestCase");
  public static final String SEN_INTERFACE_TEST_CASE = "SenInterfaceTestCase";

  /**
   * Names that are never test classes themselves, even though their subclasses are; filled by the
   * static block below.
   */
  public static final Set<String> BLACKLISTED_CLASSES = ContainerUtil.newHashSet();

  public enum FrameworkType {
    OCUNIT, KIWI, XCTEST
  }

  static {
    // Static initialisers run in textual order, so the sets declared above already exist when they
    // are copied here.
    BLACKLISTED_CLASSES.addAll(OCUNIT_TEST_CASE_CLASSES);
    BLACKLISTED_CLASSES.addAll(KIWI_TEST_CASE_CLASSES);
    BLACKLISTED_CLASSES.addAll(XCTEST_TEST_CASE_CLASSES);
    BLACKLISTED_CLASSES.add("KWTestCase");
  }

  private OCTestUtil() {
  }

  /**
   * Native method symbols use the built-in rule; any other symbol is judged by the first extension
   * whose canHandleMethodSymbol accepts it, and false if none does (including null).
   */
  public static boolean isTestMethod(@Nullable OCSymbol symbol) {
    if (symbol instanceof OCMethodSymbol) {
      return isTestMethod((OCMethodSymbol)symbol);
    }

    OCTestUtilExtension[] extensions = Extensions.getExtensions(OCTestUtilExtension.EP_NAME);
    for (OCTestUtilExtension ext : extensions) {
      if (ext.canHandleMethodSymbol(symbol)) {
        return ext.isTestMethod(symbol);
      }
    }

    return false;
  }

  /**
   * @deprecated Use {@link #isTestMethod(OCSymbol)} instead
   */
  @Deprecated
  public static boolean isTestMethod(@Nullable OCMethodSymbol symbol) {
    // An instance method counts as a test only if its name starts with "test", it has exactly one
    // selector and it returns void, so "+testFoo" (static) and "-(BOOL)testFoo" (non-void) are
    // both rejected.
    return symbol != null &&
           !symbol.isStatic() &&
           symbol.getName().startsWith("test") &&
           symbol.getSelectors().size() == 1 &&
           symbol.getReturnType(symbol.getProject()).isVoid();
  }

  public static boolean isTestClass(@Nullable OCSymbol symbol) {
    return isTestClass(symbol, (PsiElement)null, null);
  }

  public static boolean isTestClass(@Nullable PsiElement psiElement) {
    return isTestClass(null, psiElement, null);
  }

  public static boolean isTestClass(@Nullable OCSymbol symbol, @Nullable FrameworkType frameworkType) {
    return isTestClass(symbol, (PsiElement)null, frameworkType);
  }

  public static boolean isTestClass(@Nullable PsiElement psiElement, @Nullable FrameworkType frameworkType) {
    return isTestClass(null, psiElement, frameworkType);
  }

  /**
   * A non-null psiElement takes priority for the name check, and the symbol is then passed on
   * unchanged; only in the symbol-only path is the symbol replaced by its definition symbol, and
   * protocols are rejected there.
   */
  public static boolean isTestClass(@Nullable OCSymbol symbol,
                                    @Nullable PsiElement psiElement,
                                    @Nullable FrameworkType frameworkType) {
    String className = null;
    if (psiElement == null) {
      if (symbol == null || symbol instanceof OCProtocolSymbol) {
        return false;
      }
      symbol = symbol.getDefinitionSymbol();
      if (symbol == null) {
        return false;
      }
      className = symbol.getName();
    }
    else if (psiElement instanceof OCClassDeclarationBase) {
      className = ((OCClassDeclarationBase)psiElement).getName();
    }

    if (BLACKLISTED_CLASSES.contains(className)) {
      return false;
    }
    // With a framework type, a class must first derive from any base test class and is then
    // narrowed: for example, Foo : XCTestCase passes for XCTEST but fails for OCUNIT because
    // neither SenTestCase nor GHTestCase is an ancestor.
    boolean res = hasSuperClass(symbol, psiElement, ALL_TEST_CASE_CLASSES);
    if (res && frameworkType != null) {
      // Kiwi specs are separated first, so a KWSpec subclass never counts as an OCUNIT or XCTEST
      // test even when it also reaches one of their base classes.
      final boolean isKiwiTest = hasSuperClass(symbol, psiElement, KIWI_TEST_CASE_CLASSES);
      if (frameworkType == FrameworkType.KIWI) {
        res = isKiwiTest;
      }
      else {
        res = !isKiwiTest && hasSuperClass(symbol, psiElement,
                                           frameworkType == FrameworkType.XCTEST
                                           ? XCTEST_TEST_CASE_CLASSES
                                           : OCUNIT_TEST_CASE_CLASSES);
      }
    }

    // Subclasses of SenInterfaceTestCase count as tests only when XCTest is requested.
    return res & (frameworkType == FrameworkType.XCTEST || !hasSuperClass(symbol, psiElement, Collections.singleton(SEN_INTERFACE_TEST_CASE)));
  }

  /**
   * Tries the symbol first, then the element: an OCClassSymbol is answered directly, otherwise the
   * first extension that claims the symbol decides. When no extension claims it, the element is
   * tried, and only if neither resolves does the result become false.
   */
  private static boolean hasSuperClass(@Nullable OCSymbol symbol,
                                       @Nullable PsiElement psiElement,
                                       @NotNull Set<String> superClassNames) {
    OCTestUtilExtension[] extensions = Extensions.getExtensions(OCTestUtilExtension.EP_NAME);
    // Handle symbol
    if (symbol != null) {
      if (symbol instanceof OCClassSymbol) {
        return hasSymbolSuperClass((OCClassSymbol)symbol, superClassNames);
      }
      else {
        for (OCTestUtilExtension ext : extensions) {
          if (ext.canHandleClassSymbol(symbol)) {
            return ext.hasSuperClass(symbol, superClassNames);
          }
        }
      }
    }

    // Handle psiElement
    if (psiElement instanceof OCClassDeclaration) {
      return hasDeclarationSuperClass((OCClassDeclaration)psiElement, superClassNames);
    }
    else {
      // This loop also runs when psiElement is null, so extensions receive null through
      // canHandlePsiElement.
      for (OCTestUtilExtension ext : extensions) {
        if (ext.canHandlePsiElement(psiElement)) {
          return ext.hasSuperClass(psiElement, superClassNames);
        }
      }
    }

    return false;
  }

  /**
   * Walks the declared type chain starting with the class's own type, so for Foo : Bar :
   * XCTestCase the names Foo, Bar and XCTestCase are checked in turn, and a class whose own name
   * is in the set also matches.
   */
  private static boolean hasDeclarationSuperClass(@NotNull OCClassDeclaration psiElement, @NotNull Set<String> superClassNames) {
    OCObjectType superType = psiElement.getType();
    while (superType != null) {
      String superClassName = superType.getClassName();
      if (superClassNames.contains(superClassName)) {
        return true;
      }
      superType = superType.getSuperType();
    }
    return false;
  }

  /**
   * For each base name, the global cache is searched for a top-level class symbol of that name
   * that the given class is a subclass of; a symbol without a project yields false.
   */
  private static boolean hasSymbolSuperClass(@NotNull final OCClassSymbol symbol, @NotNull Set<String> superClassNames) {
    final Project project = symbol.getProject();
    if (project == null) {
      return false;
    }
    // One processor is shared across all names, so once it has found a match isFound stays true
    // and the loop ends on that name.
    CommonProcessors.FindFirstProcessor<OCSymbol> processor = new CommonProcessors.FindFirstProcessor<OCSymbol>() {
      @Override
      protected boolean accept(OCSymbol sym) {
        return sym instanceof OCClassSymbol && symbol.isSubclass((OCClassSymbol)sym);
      }
    };
    for (String testCase : superClassNames) {
      OCGlobalProjectSymbolsCache.processTopLevelSymbols(project, processor, testCase);
      if (processor.isFound()) {
        return true;
      }
    }
    return false;
  }

  @Nullable
  public static OCSymbol findClassSymbol(@NotNull Project project, @Nullable final String className) {
    if (className == null) {
      return null;
    }
    OCTestUtilExtension[] extensions = Extensions.getExtensions(OCTestUtilExtension.EP_NAME);
    for (OCTestUtilExtension ext : extensions) {
      OCSymbol res = ext.findClassSymbol(project, className);
      if (res != null) {
        return res;
      }
    }
    CommonProcessors.FindFirstProcessor<OCSymbol> processor = new CommonProcessors.FindFirstProcessor<OCSymbol>() {
      @Override
      protected boolean accept(OCSymbol symbol) {
        return symbol instanceof OCClassSymbol;
      }
    };
    OCGlobalProjectSymbolsCache.processTopLevelSymbols(project, processor, className);
    return processor.getFoundValue();
  }

  @NotNull
  public static Collection<? extends OCSymbol> collectTestMethods(@Nullable OCSymbol owner, @Nullable String namePrefix) {
    return collectMethods(owner, true, namePrefix);
  }

  @NotNull
  public static Collection<? extends OCSymbol> collectMethods(@Nullable OCSymbol owner, final boolean onlyTests, @Nullable String namePrefix) {
    if (owner instanceof OCClassSymbol) {
      return collectMethods((OCClassSymbol)owner, onlyTests, namePrefix);
    }
    final OCTestUtilExtension[] extensions = Extensions.getExtensions(OCTestUtilExtension.EP_NAME);

    for (OCTestUtilExtension ext : extensions) {
      if (ext.canHandleClassSymbol(owner)) {
        return ext.collectMethods(owner, onlyTests, namePrefix, ALL_TEST_CASE_CLASSES);
      }
    }

    return Collections.emptyList();
  }

  @NotNull
  public static Collection<OCMethodSymbol> collectMethods(@Nullable OCClassSymbol owner, final boolean onlyTests, @Nullable String namePrefix) {
    if (owner == null) {
      return Collections.emptyList();
    }
    // The class type is resolved in the context of its own file; an unresolved or non-object type
    // yields no methods.
    OCType type = owner.getType().resolve(new OCResolveContext(owner.getContainingOCFile()));
    if (!(type instanceof OCObjectType)) {
      return Collections.emptyList();
    }
    // Signatures already collected, so a method seen through more than one member walk is returned
    // once.
    final Set<String> added = new HashSet<String>();
    CommonProcessors.CollectProcessor<OCMethodSymbol> processor =
      new CommonProcessors.CollectProcessor<OCMethodSymbol>() {
        @Override
        protected boolean accept(OCMethodSymbol s) {
          // The signature is recorded only after the test check passes, so a rejected method does
          // not block a later method with the same signature.
          return (!onlyTests || isTestMethod(s)) && added.add(s.getSignature());
        }

        @Override
        public boolean process(OCMethodSymbol symbol) {
          OCClassSymbol parent = symbol.getParent();
          // Exclude all methods if this is a test class itself.
          if (parent != null && ALL_TEST_CASE_CLASSES.contains(parent.getName())) {
            return false;
          }
          return super.process(symbol);
        }
      };
    ((OCObjectType)type).processMembers(namePrefix, OCMethodSymbol.class, processor, true, false);
    ((OCObjectType)type).processMembers(namePrefix, OCMethodSymbol.class, processor, false, true);
    // The two member walks use different flag combinations but share one processor and one
    // signature set, so results from both are merged without duplicates.
    return processor.getResults();
  }

  @NotNull
  public static OCKiwiTestModel createKiwiTestModel(Project project, @NotNull String testClass) {
    return OCKiwiTestModel.build(project, testClass);
  }

  @Nullable
  public static PsiElement findKiwiPsiElementByTestID(Project project, @Nullable String testClass, @Nullable String testId) {
    return OCKiwiTestModel.findPsiElementByTestID(project, testClass, testId);
  }

  /** The build targets of the Xcode workspace whose sources hold the file; none while no workspace is loaded. */
  @NotNull
  public static Set<AppCodeBuildTarget<PBXTarget>> getTargetsForFile(@NotNull PsiFile file) {
    XcodeMetaData metaData = XcodeMetaData.getInstanceIfCreated(file.getProject());
    if (metaData == null) return Collections.emptySet();
    // Each Xcode target found for the file's virtual file is wrapped with
    // AppCodeBuildTarget.adapt, and the results are gathered into a set.
    return ContainerUtil.map2Set(metaData.getTargetsForFile(file.getVirtualFile(), PBXTarget.class), AppCodeBuildTarget::adapt);
  }

  /**
   * Collects every top-level Objective-C class symbol with the given name and reports whether any
   * of them belongs to the target.
   */
  public static boolean targetContainsClass(@NotNull PBXTarget target, @Nullable final String className) {
    CommonProcessors.CollectProcessor<OCSymbol> processor = new CommonProcessors.CollectProcessor<OCSymbol>() {
      @Override
      protected boolean accept(OCSymbol symbol) {
        return symbol instanceof OCClassSymbol;
      }
    };
    OCGlobalProjectSymbolsCache.processTopLevelSymbols(target.getFile().getProject(), processor, className);
    return targetContainsSymbols(target, processor.getResults());
  }

  /**
   * A native class belongs to the target when one of the target's build configurations is among
   * those under which its file's header is included; symbols with no file or no such
   * configurations are skipped. Other symbols rely on an extension that claims them, and the first
   * positive answer ends the search.
   */
  private static boolean targetContainsSymbols(@NotNull PBXTarget target, @NotNull Collection<OCSymbol> symbols) {
    final List<XCBuildConfiguration> configurations = target.getBuildConfigurations();
    for (OCSymbol symbol : symbols) {
      if (symbol instanceof OCClassSymbol) {
        OCFile ocFile = symbol.getContainingOCFile();
        if (ocFile == null) {
          continue;
        }
        Set<XCBuildConfiguration> configs = new HashSet<XCBuildConfiguration>(OCImportGraph.<XCBuildConfiguration>getAllHeaderConfigurations(ocFile, null).values());
        if (configs.isEmpty()) {
          continue;
        }
        for (XCBuildConfiguration config : configurations) {
          if (configs.contains(config)) {
            return true;
          }
        }
      }
      else {
        for (OCTestUtilExtension ext : Extensions.getExtensions(OCTestUtilExtension.EP_NAME)) {
          if (ext.canHandleClassSymbol(symbol) &&
              ext.targetContainsSymbol(target, symbol)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Builds a scope that runs every test when there is nothing to exclude. Otherwise it lists suite
   * or suite-and-method elements for each test class in the target, minus the excluded entries.
   */
  @NotNull
  public static CidrTestScope collectTestScope(@NotNull final Project project,
                                               @NotNull final PBXTarget target,
                                               @Nullable final CidrTestScope exclude) {
    final CidrTestScope res = new CidrTestScope();
    if (exclude == null || exclude.getElements().isEmpty()) {
      // A single element with no suite and no test name stands for the whole target.
      res.add(new OCUnitTestScopeElement(null, null));
    }
    else {
      final Map<String, Set<String>> excludeScope = convertScopeToMap(exclude);
      final OCTestUtilExtension[] extensions = Extensions.getExtensions(OCTestUtilExtension.EP_NAME);
      CommonProcessors.CollectProcessor<OCSymbol> processor = new CommonProcessors.CollectProcessor<OCSymbol>() {
        @Override
        protected boolean accept(OCSymbol symbol) {
          // Candidates are Objective-C implementation symbols or symbols an extension can handle;
          // each must also pass isTestClass and belong to the target.
          boolean accept = (symbol instanceof OCImplementationSymbol ||
                            ContainerUtil.exists(extensions, new Condition<OCTestUtilExtension>() {
                                               @Override
                                               public boolean value(OCTestUtilExtension ext) {
                                                 return ext.canHandleClassSymbol(symbol);
                                               }
                                             }
          ));
          return accept && isTestClass(symbol) && targetContainsSymbols(target, Collections.singleton(symbol));
        }
      };
      OCGlobalProjectSymbolsCache.processTopLevelSymbols(project, processor, null);
      for (OCSymbol testClass : processor.getResults()) {
        final String className = testClass.getName();
        // For example, with exclusions {FooTests: {testA}} and FooTests holding testA and testB,
        // the result gets (BarTests, null) for an untouched BarTests and (FooTests, testB) for
        // FooTests.
        if (!excludeScope.containsKey(className)) {
          res.add(new OCUnitTestScopeElement(className, null));
        }
        else {
          Set<String> value = excludeScope.get(className);
          // A null set means the whole suite is excluded, so nothing is added for that class.
          if (value != null) {
            for (OCSymbol m : collectTestMethods(testClass, null)) {
              if (!value.contains(m.getName())) {
                // The last argument is true only for classes that come from extensions rather than
                // native class symbols.
                res.add(new OCUnitTestScopeElement(className, m.getName(), !(testClass instanceof OCClassSymbol)));
              }
            }
          }
        }
      }
    }
    return res;
  }

  @NotNull
  private static Map<String, Set<String>> convertScopeToMap(@NotNull CidrTestScope excludeScope) {
    Map<String, Set<String>> res = new HashMap<String, Set<String>>();
    for (CidrTestScopeElement e : excludeScope.getElements()) {
      if (e.getTestName() == null) {
        // A suite-wide entry replaces any set already collected for that suite.
        res.put(e.getSuiteName(), null);
      }
      else {
        Set<String> tests = res.get(e.getSuiteName());
        if (tests == null) {
          // Once a suite is mapped to null, later single-test entries for it are ignored, so the
          // whole-suite exclusion is kept.
          if (res.containsKey(e.getSuiteName())) {
            continue;
          }
          tests = new HashSet<String>();
          res.put(e.getSuiteName(), tests);
        }
        tests.add(e.getTestName());
      }
    }
    return res;
  }
}
