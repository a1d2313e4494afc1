/*
 * Swift support for XCTest-style tests: it limits test holders to Swift files in project sources
 * and builds a per-file map of test objects, Quick specs included. It also tells whether a symbol
 * or declaration is a test class or test function by looking it up in the map of its file. Quick
 * state is shared across the project only between indexingScheduled and indexingFinished.
 * createTestObjectsDirectly marks each file that contains Quick tests, and getFileVersion reads
 * that mark, so a file's version depends on the last map built for it. Framework availability
 * depends on whether the active configuration's XCTest module declares the XCTestCase class.
 */
package com.jetbrains.swift.execution.testing;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.execution.testing.CidrTestFrameworkVersion;
import com.jetbrains.cidr.execution.testing.quick.OCQuickTestModelSharedState;
import com.jetbrains.cidr.execution.testing.xctest.OCTestFrameworkTypes;
import com.jetbrains.cidr.execution.testing.xctest.OCUnitTestObject;
import com.jetbrains.cidr.execution.testing.xctest.XCTestFrameworkBase;
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext;
import com.jetbrains.cidr.lang.search.scopes.OCSearchScopeService;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTable;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.swift.codeinsight.resolve.SwiftConfigurationUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolsManager;
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModule;
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleManager;
import com.jetbrains.swift.lang.SwiftNames;
import com.jetbrains.swift.languageKind.SwiftLanguageKind;
import com.jetbrains.swift.psi.SwiftClassDeclaration;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftExtensionDeclaration;
import com.jetbrains.swift.psi.SwiftFile;
import com.jetbrains.swift.psi.SwiftFunctionDeclaration;
import com.jetbrains.swift.psi.SwiftImportDeclaration;
import com.jetbrains.swift.psi.SwiftSymbolDeclarator;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.symbols.SwiftClassSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftUnitTestFrameworkBase extends XCTestFrameworkBase {
  public static final String QUICK_TEST_CASE_CLASS = "QuickSpec";
  /**
   * Holds the project-wide Quick model during an indexing pass and is null outside one.
   */
  protected static final Key<OCQuickTestModelSharedState> QUICK_SHARED_STATE = Key.create("OC_QUICK_SHARED_STATE");
  /**
   * A per-file flag, written by createTestObjectsDirectly and read by getFileVersion.
   */
  protected static final Key<Boolean> HAS_QUICK_TESTS = Key.create("HAS_QUICK_TESTS");

  protected SwiftUnitTestFrameworkBase(@NotNull @NlsSafe String testFrameworkId) {
    // Passes the Swift class, extension and function declaration types to the base framework.
    super(testFrameworkId, SwiftClassDeclaration.class, SwiftExtensionDeclaration.class, SwiftFunctionDeclaration.class);
  }

  public boolean isPotentialTestHolderFile(@NotNull PsiFile psiFile) {
    // Non-Swift files and Swift files outside the project sources are never treated as test
    // holders.
    return psiFile instanceof SwiftFile && OCSearchScopeService.getInstance(psiFile.getProject()).isInProjectSources(psiFile);
  }

  protected long getFileVersion(@NotNull PsiFile psiFile) {
    // Example: with an out-of-block count of 40 and a file stamp of 7, a file with Quick tests
    // reports 47 and a plain file reports 40, so an edit inside a body changes only the Quick
    // file's version.
    ModificationTracker oobTracker = FileSymbolTablesCache.getInstance(psiFile.getProject()).getOutOfBlockModificationTracker();

    // Files with Quick tests also depend on in-block changes, so their own stamp is included
    return HAS_QUICK_TESTS.get(psiFile) == Boolean.TRUE
           ? psiFile.getModificationStamp() + oobTracker.getModificationCount()
           : oobTracker.getModificationCount();
  }

  @NotNull
  protected Map<String, OCUnitTestObject> createTestObjectsDirectly(@NotNull PsiFile psiFile) {
    // Outside an indexing pass the key is null, so this file is collected with its own fresh state
    // instead of the shared one.
    OCQuickTestModelSharedState state = QUICK_SHARED_STATE.get(psiFile.getProject());
    Map<String, OCUnitTestObject> map = SwiftTestUtil.collectTestObjects(this, psiFile, state == null ? new OCQuickTestModelSharedState() : state);
    updateUsedFrameworksStats(psiFile, map);
    // This is set after collection, so the next getFileVersion call knows whether to add the
    // file's own stamp.
    HAS_QUICK_TESTS.set(psiFile, map.values().stream().anyMatch((it) -> it.getType() == OCTestFrameworkTypes.QUICK));
    return map;
  }

  @NotNull
  protected CidrTestFrameworkVersion createFrameworkVersionDirectly(@NotNull PsiFile psiFile) {
    Project project = psiFile.getProject();
    checkPrecalculatedSymbols(project);
    // Each step below that finds nothing (no configuration, no XCTest module, no file in it, not a
    // Swift file, no symbol table, no XCTestCase class) returns NOT_AVAILABLE.
    OCResolveConfiguration configuration = SwiftConfigurationUtil.getActiveConfiguration(psiFile);
    if (configuration == null) {
      return CidrTestFrameworkVersion.NOT_AVAILABLE;
    }
    SwiftModule module = SwiftModuleManager.cacheForConfiguration(configuration).getModule(SwiftNames.XCTEST);
    if (module == null) {
      return CidrTestFrameworkVersion.NOT_AVAILABLE;
    }
    List<VirtualFile> files = module.getFiles();
    // Only the first file of the XCTest module is examined for the XCTestCase class.
    VirtualFile xcTestVirtualFile = ContainerUtil.getFirstItem(files);
    if (xcTestVirtualFile == null) {
      return CidrTestFrameworkVersion.NOT_AVAILABLE;
    }
    PsiFile xcTestPsiFile = PsiManager.getInstance(project).findFile(xcTestVirtualFile);
    if (!(xcTestPsiFile instanceof SwiftFile)) {
      return CidrTestFrameworkVersion.NOT_AVAILABLE;
    }
    // The symbol table is built in a Swift source-parsing context of the active configuration, so
    // the lookup sees the XCTest module as that configuration resolves it.
    OCInclusionContext context = OCInclusionContext.sourceParsingContext(configuration, SwiftLanguageKind.INSTANCE, xcTestPsiFile);
    FileSymbolTable table = FileSymbolTable.forFile(xcTestPsiFile, context);
    return table == null
           ? CidrTestFrameworkVersion.NOT_AVAILABLE :
           table.findSymbol("XCTestCase", SwiftClassSymbol.class) == null
           ? CidrTestFrameworkVersion.NOT_AVAILABLE
           : CidrTestFrameworkVersion.DEFAULT;
  }

  @Override
  public boolean isTestClassOrStruct(@Nullable OCSymbol symbol, @Nullable PsiElement element, @NotNull Project project) {
    // A non-Swift symbol is rejected at once, while a null symbol goes on so standardProbe can
    // take it from the element.
    if (symbol != null && !(symbol instanceof SwiftSymbol)) {
      return false;
    }
    else {
      // Both class and extension declaration kinds are accepted, so an extension can also be
      // reported as a test holder.
      return standardProbe((SwiftSymbol)symbol, element, SwiftTypeDeclaration.class, project, SwiftDeclarationKind.classDeclaration,
                           SwiftDeclarationKind.extensionDeclaration);
    }
  }

  public boolean isTestMethodOrFunction(@Nullable OCSymbol symbol, @Nullable PsiElement element, @NotNull Project project) {
    if (symbol != null && !(symbol instanceof SwiftSymbol)) {
      return false;
    }
    else {
      return standardProbe((SwiftSymbol)symbol, element, SwiftFunctionDeclaration.class, project, SwiftDeclarationKind.method);
    }
  }

  @Contract("null, null, _, _, _ -> false")
  protected boolean standardProbe(@Nullable SwiftSymbol symbol, @Nullable PsiElement element,
                                  @NotNull Class<? extends SwiftSymbolDeclarator<?>> clazz,
                                  @NotNull Project project, SwiftDeclarationKind @NotNull ... symbolKind) {
    // The element is used only when no symbol is given and it has the expected declarator type;
    // otherwise a null symbol stays null and the result is false.
    if (symbol == null && clazz.isInstance(element)) {
      SwiftSymbolDeclarator<?> declarator = (SwiftSymbolDeclarator<?>)element;
      symbol = declarator.getSwiftSymbol();
    }
    // The answer comes from the test object map of the symbol's file, not from the symbol's shape
    // alone.
    return extractTestObject(symbol, project, symbolKind) != null;
  }

  @Nullable
  @Override
  protected OCUnitTestObject extractTest(@NotNull final PsiElement maybeTestHolder) {
    // A result already stored for this element is returned without a new lookup.
    OCUnitTestObject ret = super.getTestObjectFromTestHolder(maybeTestHolder, Collections.emptySet());
    if (ret != null) {
      return ret;
    }
    else if (maybeTestHolder instanceof SwiftClassDeclaration || maybeTestHolder instanceof SwiftExtensionDeclaration) {
      final SwiftSymbol swiftClass = ((SwiftTypeDeclaration)maybeTestHolder).getSwiftSymbol();
      ret = extractTestObject(swiftClass, maybeTestHolder.getProject(), SwiftDeclarationKind.classDeclaration,
                              SwiftDeclarationKind.extensionDeclaration);
      // Stores the lookup for this element so the cached path above can serve the next request.
      cacheResultForTestHolder(maybeTestHolder, ret);
    }
    else if (maybeTestHolder instanceof SwiftFunctionDeclaration) {
      final SwiftSymbol swiftFunction = ((SwiftFunctionDeclaration)maybeTestHolder).getSwiftSymbol();
      ret = extractTestObject(swiftFunction, maybeTestHolder.getProject(), SwiftDeclarationKind.method);
      cacheResultForTestHolder(maybeTestHolder, ret);
    }
    // Elements of any other type return the base result, null here, without storing anything.
    return ret;
  }

  @Contract("null, _, _ -> null")
  private OCUnitTestObject extractTestObject(@Nullable SwiftSymbol swiftSymbol, @NotNull Project project, SwiftDeclarationKind @NotNull ... kinds) {
    if (swiftSymbol == null) {
      return null;
    }

    // Both the declaring file and the file named by the key must pass isAvailable, and the test
    // object is read from the map of the key's file.
    PsiFile file = swiftSymbol.getContainingPsiFile(project);
    if (file != null && isAvailable(file)) {
      // The first matching kind returns the lookup; a symbol of any other kind, such as a class
      // when only method is allowed, gives null.
      for (SwiftDeclarationKind canBe : kinds) {
        if (swiftSymbol.getDeclarationKind() == canBe) {
          Pair<PsiFile, String> fileAndKey = SwiftTestUtil.getTestObjectKeyForSymbol(swiftSymbol, null);
          if (fileAndKey != null) {
            if (isAvailable(fileAndKey.getFirst())) {
              return getTestObjects(fileAndKey.getFirst()).get(fileAndKey.getSecond());
            }
          }
        }
      }
    }

    return null;
  }

  @Override
  public boolean canStartIndexing(@NotNull Project project) {
    // Indexing also waits until the Swift symbols are up to date.
    return super.canStartIndexing(project) && SwiftSymbolsManager.getInstance(project).isUpToDate();
  }

  @Override
  protected void indexingScheduled(@NotNull Project project) {
    // Each indexing pass starts with a fresh shared Quick model, which every file indexed in that
    // pass then uses.
    QUICK_SHARED_STATE.set(project, new OCQuickTestModelSharedState());
  }

  @Override
  protected void indexingFinished(@NotNull Project project) {
    // Clearing the state makes later single-file builds fall back to private state.
    QUICK_SHARED_STATE.set(project, null);
  }

  @Contract(value = "null -> false", pure = true)
  protected boolean isScopeDelimiter(@Nullable PsiElement el) {
    // No Swift element is treated as a scope delimiter.
    return false;
  }

  @Contract(value = "null -> false", pure = true)
  protected boolean isNeutralNode(@Nullable PsiElement el) {
    // Import declarations count as neutral nodes, and every other element does not.
    return el instanceof SwiftImportDeclaration;
  }
}
