/*
 * Finds the Swift test suites and test methods declared in one file and turns them into a map of
 * test objects, keyed by location string, for the IDE's test tooling. collectTestObjects walks the
 * file's symbol table. For each class or extension whose superclass chain reaches a known test
 * base class, it picks Quick or XCTest from that chain, adds a suite entry for classes, and for
 * XCTest adds one entry per test method found by resolving class members like a call. Quick suites
 * get four models built over a shared state, and the node consumer for each model is handed the
 * same map. That map is the only state the helpers share, and a later put with an existing key
 * replaces the earlier entry.
 */
package com.jetbrains.swift.execution.testing;

import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Consumer;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.execution.CidrBuildConfiguration;
import com.jetbrains.cidr.execution.CidrBuildTarget;
import com.jetbrains.cidr.execution.testing.CidrTestLog;
import com.jetbrains.cidr.execution.testing.CidrTestScopeElementImpl;
import com.jetbrains.cidr.execution.testing.CidrTestScopeSerialization;
import com.jetbrains.cidr.execution.testing.quick.OCQuickNodeData;
import com.jetbrains.cidr.execution.testing.quick.OCQuickTestModel;
import com.jetbrains.cidr.execution.testing.quick.OCQuickTestModelSharedState;
import com.jetbrains.cidr.execution.testing.xctest.OCTestCommonUtil;
import com.jetbrains.cidr.execution.testing.xctest.OCTestFrameworkType;
import com.jetbrains.cidr.execution.testing.xctest.OCTestFrameworkTypes;
import com.jetbrains.cidr.execution.testing.xctest.OCUnitTestObject;
import com.jetbrains.cidr.execution.testing.xctest.OCUnitTestObjectBuilder;
import com.jetbrains.cidr.execution.testing.xctest.XCTestCommonTestModel;
import com.jetbrains.cidr.execution.testing.xctest.XCTestFrameworkBase;
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext;
import com.jetbrains.cidr.lang.symbols.OCResolveContext;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTable;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.swift.codeinsight.resolve.SwiftConfigurationUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftProcessSymbols;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolsManager;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftCallableResolverProcessor;
import com.jetbrains.swift.codeinsight.resolve.recursive.CacheKind;
import com.jetbrains.swift.codeinsight.resolve.recursive.RecursiveResolveContext;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftAbstractCallInfo;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableReferenceInfo;
import com.jetbrains.swift.languageKind.SwiftLanguageKind;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftPartialSubstitutor;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftClassSymbol;
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftFunctionSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stateless holder of static helpers; every method takes the project or file it needs as an
 * argument.
 */
public final class SwiftTestUtil {
  @NotNull
  static OCTestFrameworkType calcFrameworkType(@NotNull OCSymbol symbol, @NotNull Project project) {
      if (hasSuperClass(symbol, OCTestCommonUtil.QUICK_TEST_CASE_CLASSES, new HashSet<>(), project)) {
          return OCTestFrameworkTypes.QUICK;
      }
      return OCTestFrameworkTypes.XCTEST;
  }

    /**
     * A test method is a non-null instance method (no `class` specifier) whose name starts with
     * "test" and whose declared type image is the VOID instance itself, compared by reference. For
     * example, `func testLogin()` returning Void passes, while `class func testSetup()` or `func
     * testValue() -> Int` fails.
     */
    private static boolean isTestMethod(@Nullable SwiftFunctionSymbol method) {
        return method != null &&
                !method.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.CLASS) &&
                method.getName().startsWith("test") &&
                method.getSwiftDeclaredType().getImage() == SwiftType.VOID
                ;
    }

  /**
   * Each call starts with a fresh visited set, so no state leaks between queries.
   */
  public static boolean isTestClass(@NotNull OCSymbol symbol, @NotNull Project project) {
      return hasSuperClass(symbol, OCTestCommonUtil.ALL_TEST_CASE_CLASSES, new HashSet<>(), project);
  }

    /**
     * Depth-first walk up the supertypes. A direct parent whose name is in superClassNames ends
     * the search at once; otherwise the parent's own supertypes are searched. Only class
     * declarations count, so protocols and other supertype kinds are neither matched nor followed.
     * Symbols that are not Swift type symbols give false.
     */
    private static boolean hasSuperClass(@NotNull OCSymbol symbol, @NotNull Set<String> superClassNames, @NotNull Set<SwiftTypeSymbol> processed, @NotNull Project project) {
        if (symbol instanceof SwiftTypeSymbol swiftSymbol) {
            // Recording the symbol before visiting its parents stops a cyclic or diamond-shaped
            // hierarchy from being walked again or looping forever.
            processed.add(swiftSymbol);
            for (SwiftClassType type : swiftSymbol.getSuperTypes(project)) {
                final SwiftTypeSymbol parentSymbol = type.resolveToSymbol();
                if (processed.contains(parentSymbol)) {
                    continue;
                }
                if (parentSymbol != null &&
                        parentSymbol.getDeclarationKind() == SwiftDeclarationKind.classDeclaration &&
                        (superClassNames.contains(parentSymbol.getName()) || hasSuperClass(parentSymbol, superClassNames, processed, project))) {
                    return true;
                }
            }
        }
        return false;
    }

    @NotNull
    public static String getSuiteName(@NotNull OCSymbol suiteSymbol) {
        String suiteName = suiteSymbol.getName();
        if (suiteSymbol instanceof SwiftExtensionSymbol ext) {
            final SwiftTypeSymbol baseTypeSymbol = ext.resolveBaseTypeSymbol();
            if (baseTypeSymbol != null ) {
                suiteName = baseTypeSymbol.getName();
            }
        }
        return suiteName;
    }

    @Nullable
    public static Pair<PsiFile, String> getTestObjectKeyForSymbol(@NotNull SwiftSymbol symbol, @Nullable SwiftSymbol parent) {
        // A member with no explicit parent is keyed under the type that contains it.
        if (parent == null && symbol instanceof SwiftMemberSymbol member) {
            parent = member.getContainingTypeSymbol();
        }
        if (parent instanceof SwiftExtensionSymbol ext) {
            parent = ext.resolveBaseTypeSymbol();
        }
        if (symbol instanceof SwiftExtensionSymbol ext) {
            symbol = ext.resolveBaseTypeSymbol();
        }
        if (symbol == null) {
            return null;
        }
      return new Pair<>(symbol.findContainingPsiFile(),
                        parent == null ? OCTestCommonUtil.getLocation(symbol.getName(), null)
                                       : OCTestCommonUtil.getLocation(parent.getName(), symbol.getName()));
    }

    @NotNull
    private static Collection<SwiftFunctionSymbol> collectTestMethods(@NotNull SwiftTypeSymbol classSymbol, @NotNull Project project) {
        // Keeps signatures already accepted, so an override and the method it overrides, both
        // surfacing from the hierarchy, produce one entry.
        final HashSet<String> added = new HashSet<>();
        CommonProcessors.CollectProcessor<SwiftFunctionSymbol> processor =
                new CommonProcessors.CollectProcessor<SwiftFunctionSymbol>() {
                    @Override
                    protected boolean accept(SwiftFunctionSymbol each) {
                        // The signature is recorded only after isTestMethod passes, so non-test
                        // methods never block a later test method with the same signature.
                        return isTestMethod(each) && added.add(each.getSignature(project));
                    }

                    @Override
                    public boolean process(SwiftFunctionSymbol symbol) {
                        // Stop at methods declared in the XCTest base classes themselves
                        final SwiftTypeSymbol parent = symbol.getContainingTypeSymbol();
                        // Returning false halts ContainerUtil.process entirely, not just for this
                        // symbol. Every result after the first method owned by an XCTest base
                        // class is therefore dropped, so result order decides what is collected.
                        if (parent != null && OCTestCommonUtil.XCTEST_TEST_CASE_CLASSES.contains(parent.getName())) {
                            return false;
                        }
                        return super.process(symbol);
                    }
                };

        // Describes a qualified call without arguments that returns Void
        final SwiftCallableReferenceInfo callable = new SwiftAbstractCallInfo() {
            @Override
            public boolean getHasExplicitGenerics() {
                return false;
            }

            @Nullable
            @Override
            public List<String> getArgumentLabels() {
                return null;
            }

            @Override
            public boolean isQualified() {
                return true;
            }

            @NotNull
            @Override
            public PsiElement getPlace() {
                // A generic non-static place makes resolution treat the lookup as happening in an
                // instance context.
                return Companion.genericNonStaticPlace(project);
            }

            @Override
            public boolean isCall() {
                return true;
            }

            @Override
            public @NotNull SwiftTupleType getCallArguments(int upToArgument, boolean inferTypes) {
                // The call passes no arguments, so only parameterless functions fit.
                return SwiftType.VOID;
            }

            @NotNull
            @Override
            public List<SwiftExpectedTypeInfo> getExpectedTypes(boolean incomplete, @NotNull SwiftPartialSubstitutor partialSubstitutor) {
                // Requiring exactly Void as the expected result narrows the candidates to
                // functions that return nothing.
                return Collections.singletonList(SwiftExpectedTypeInfo.invariant(SwiftType.VOID));
            }

            @NotNull
            @Override
            public List<SwiftType> getExplicitGenericArguments() {
                return Collections.emptyList();
            }

            @NotNull
            @Override
            public Object getCacheKey() {
                return this;
            }

            @Override
            public boolean isInAsyncContext() {
                return false;
            }
        };
        // Results are memoised in the project's recursive resolve context under the resolve cache
        // kind, keyed by the call-info object's cache key.
        final RecursiveResolveContext resolveContext = SwiftSymbolsManager.getInstance(project).getResolveContext();
        final List<? extends SwiftSymbolResult<? extends SwiftFunctionSymbol>> results =
                resolveContext.cacheOrGet(callable.getCacheKey(), CacheKind.resolve(), () -> {
            // The resolver looks up functions at a place built from the class symbol, matching
            // them against the Void call description.
            SwiftCallableResolverProcessor<SwiftFunctionSymbol> resolverProcessor =
                      new SwiftCallableResolverProcessor<>(null,
                                                           SwiftPlace.of(classSymbol, project),
                                                           SwiftDeclarationKind.FUNCTIONS,
                                                           callable,
                                                           -1,
                                                           true);
                    // Members are visited with an empty substitutor, so generic parameters of the
                    // class are left unsubstituted.
                    SwiftProcessSymbols.processClassSymbolMembers(classSymbol, SwiftSubstitutor.EMPTY, resolverProcessor);
                    return resolverProcessor.getResults();
                });

        // Only the symbols are kept; the resolver's other result data is not needed for filtering.
        final List<SwiftFunctionSymbol> functionSymbols =
                ContainerUtil.map(results, SwiftSymbolResult::getSymbol);
        ContainerUtil.process(functionSymbols, processor);
        return processor.getResults();
    }

    /**
     * Class symbols are skipped unless they are test classes. Extensions are skipped when their
     * base type is unresolved or is not a test class. Any other symbol is not skipped here, so
     * callers must filter by kind themselves.
     */
    private static boolean shouldSkip(OCSymbol suiteSymbol, @NotNull Project project) {
        if (suiteSymbol instanceof SwiftClassSymbol && !isTestClass(suiteSymbol, project)) {
            return true;
        }
        if (suiteSymbol instanceof SwiftExtensionSymbol ext) {
            final SwiftTypeSymbol baseSymbol = ext.resolveBaseTypeSymbol();
            return baseSymbol == null || !isTestClass(baseSymbol, project);
        }
        return false;
    }

    @NotNull
    public static Map<String, OCUnitTestObject> collectTestObjects(@NotNull XCTestFrameworkBase framework,
                                                                   @NotNull PsiFile file,
                                                                   @NotNull OCQuickTestModelSharedState state) {
        final Map<String, OCUnitTestObject> links = new HashMap<>();
        final OCResolveContext context = OCResolveContext.forPsi(file);
        final Project project = file.getProject();
        final Set<? extends CidrBuildTarget<? extends CidrBuildConfiguration>> targets = framework.getTargetsForFile(file);
        if (targets.isEmpty()) {
            return Collections.emptyMap();
        }

        // Always returns true, so one suite never stops the walk over the rest of the file.
        final Processor<OCSymbol> processor = suiteSymbol -> {
            // Lets a cancelled background task abort the walk between symbols.
            ProgressManager.checkCanceled();
            // Only classes and extensions can declare suites; every other top-level symbol is
            // passed over.
            if (!(suiteSymbol instanceof SwiftClassSymbol) && !(suiteSymbol instanceof SwiftExtensionSymbol)) {
                return true;
            }
            if (shouldSkip(suiteSymbol, file.getProject())) {
                return true;
            }
            final PsiFile suiteFile = suiteSymbol.getContainingPsiFile(project);
            final OCTestFrameworkType frameworkType = calcFrameworkType(suiteSymbol, file.getProject());

            // Only classes with a known file get a suite entry. Extensions contribute methods
            // only, which are keyed under their base class.
            if (suiteFile != null && suiteSymbol instanceof SwiftClassSymbol) {
                final OCUnitTestObjectBuilder testObject = new OCUnitTestObjectBuilder(frameworkType, targets, true,
                  CidrTestScopeSerialization
                    .createTestScopeElementForCaching(null, getSuiteName(suiteSymbol),
                                                      suiteSymbol.getComplexOffset(), null, suiteFile, null,
                                                      element -> new CidrTestScopeElementImpl.DefaultPropertiesGenerator(element)));
                // Four Quick models are built: sorted or unsorted, each with and without focus
                // filtering. Each one re-walks the suite with the shared state and feeds the same
                // map.
                if (frameworkType == OCTestFrameworkTypes.QUICK) {
                    testObject
                      .setTestModelSorted(
                        (XCTestCommonTestModel)buildQuickModel(state, links, project, targets, suiteSymbol, true, false).first);
                    testObject
                      .setTestModelUnsorted(
                        (XCTestCommonTestModel)buildQuickModel(state, links, project, targets, suiteSymbol, false, false).first);
                    testObject
                      .setTestModelSortedFiltered(
                        (XCTestCommonTestModel)buildQuickModel(state, links, project, targets, suiteSymbol, true, true).first);
                    final Pair<OCQuickTestModel, Boolean> unsortedFiltered =
                      buildQuickModel(state, links, project, targets, suiteSymbol, false, true);
                    testObject.setTestModelUnsortedFiltered((XCTestCommonTestModel)unsortedFiltered.first);
                    // Only the unsorted filtered model's focus flag is recorded. The focus check
                    // sees the same nodes whichever model is built, so one flag stands for all
                    // four.
                    testObject.setHasFocusedTests(unsortedFiltered.second);
                }
                // Keyed by suite name, so a later suite with the same name overwrites this entry.
                links.put(getSuiteName(suiteSymbol), testObject.build());
            }
            // Runs for extensions as well as classes, so test methods added in an extension of a
            // test class are listed under the class.
            if (frameworkType == OCTestFrameworkTypes.XCTEST) {
                fillXCTestMethods(links, context.getProject(), targets, (SwiftTypeSymbol)suiteSymbol);
            }
            return true;
        };

        // An active resolve configuration and a file symbol table are both required. A missing one
        // is reported through the test log's assertion before the walk.
        final OCResolveConfiguration configuration = SwiftConfigurationUtil.getActiveConfiguration(file);
        CidrTestLog.LOG.assertTrue(configuration != null);
        final OCInclusionContext inclusionContext = OCInclusionContext.sourceParsingContext(configuration, SwiftLanguageKind.INSTANCE, file);
        final FileSymbolTable table = FileSymbolTable.forFile(file, inclusionContext);
        CidrTestLog.LOG.assertTrue(table != null);
        // Feeds each symbol from the file's table to the processor above, which fills the map as a
        // side effect.
        table.processFile(processor);
        return links;
    }

    /**
     * Adds one XCTest entry per collected test method, keyed by its suite-and-method location. An
     * existing entry with the same key is replaced.
     */
    private static void fillXCTestMethods(@NotNull Map<String, OCUnitTestObject> links,
                                          @NotNull Project project,
                                          @NotNull Set<? extends CidrBuildTarget<? extends CidrBuildConfiguration>> targets,
                                          @NotNull SwiftTypeSymbol suiteSymbol) {
        for (SwiftFunctionSymbol testSymbol : collectTestMethods(suiteSymbol, project)) {
            ProgressManager.checkCanceled();
            if (!isTestMethod(testSymbol)) {
                continue;
            }
            // The suite is passed as parent, so an extension suite is resolved to its base class
            // in the key.
            final Pair<PsiFile, String> fileAndKey = getTestObjectKeyForSymbol(testSymbol, suiteSymbol);
            // A method whose key cannot be built is left out rather than stored under a partial
            // key.
            if (fileAndKey == null) {
                continue;
            }
            links.put(fileAndKey.second, new OCUnitTestObjectBuilder(OCTestFrameworkTypes.XCTEST, targets, true,
                                                                     CidrTestScopeSerialization
                                                                       .createTestScopeElementForCaching(testSymbol.getName(),
                                                                                                         getSuiteName(suiteSymbol),
                                                                                                         testSymbol.getComplexOffset(),
                                                                                                         null, fileAndKey.first, null,
                                                                                                         element -> new CidrTestScopeElementImpl.DefaultPropertiesGenerator(element)))
              .build());
        }
        }

    @NotNull
    private static Pair<OCQuickTestModel, Boolean> buildQuickModel(@NotNull OCQuickTestModelSharedState state,
                                                                   @NotNull Map<String, OCUnitTestObject> links,
                                                                   @NotNull Project project,
                                                                   @NotNull Set<? extends CidrBuildTarget<? extends CidrBuildConfiguration>> targets,
                                                                   @NotNull OCSymbol suiteSymbol, boolean sorted, boolean filterFocused) {
        OCQuickTestModel model =
          OCQuickTestModel.Companion.createTestModel(project, suiteSymbol.getName(), sorted, state, filterFocused);
        Consumer<Pair<String, PsiElement>> consumer =
          OCTestCommonUtil.getTestNodeConsumer(OCTestFrameworkTypes.QUICK, links, targets, suiteSymbol, sorted, filterFocused);
        // A Ref holds the flag because the lambda cannot assign a local variable.
        final Ref<Boolean> hasFocused = Ref.create(false);
        model.processNodes(null, node -> {
            if (node.data.focused) {
                hasFocused.set(true);
            }
            consumer.consume(Pair.create(node.data.id, node.data.getPsiElement()));
            // Returning true keeps the walk going, so every node reaches the consumer even after a
            // focused node is found.
            return true;
        });
      return Pair.create(model, hasFocused.get());
    }
  }
