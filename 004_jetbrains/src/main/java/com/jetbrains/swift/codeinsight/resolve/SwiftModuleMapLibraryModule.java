/*
 * Presents a library described by a module map as a Swift module. It is backed by a PSI file,
 * either the first module header that resolves to an Objective-C/C file or a generated read-only
 * Swift file that imports each submodule. Each submodule is looked up through SwiftModuleManager
 * and recorded as a dependency. buildModuleCache fills a global symbols table once with the
 * submodule names, this module's symbol, each dependency's symbol and, for a header-backed module,
 * the symbols converted from that header. Utility CMake targets are parsed with a synthetic
 * configuration built around the first system compiler found.
 */
package com.jetbrains.swift.codeinsight.resolve;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.util.Version;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiManager;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.cpp.cmake.model.CMakeCompiler;
import com.jetbrains.cidr.cpp.cmake.model.CMakeConfiguration;
import com.jetbrains.cidr.cpp.cmake.model.CMakeConfigurationSettings;
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeResolveConfiguration;
import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext;
import com.jetbrains.cidr.lang.psi.OCFile;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.toolchains.DefaultCidrToolEnvironment;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.modulemap.symbols.ModuleMapModuleSymbol;
import com.jetbrains.cidr.toolchains.CompilerInfoCache;
import com.jetbrains.swift.SwiftCompilerSettings;
import com.jetbrains.swift.SwiftLanguage;
import com.jetbrains.swift.psi.SwiftNameUtil;
import com.jetbrains.swift.symbols.SwiftAttributesInfo;
import com.jetbrains.swift.symbols.SwiftLibraryModuleSymbol;
import com.jetbrains.swift.symbols.SwiftModuleSymbol;
import com.jetbrains.swift.symbols.SwiftObjcSymbolsConverter;
import com.jetbrains.swift.symbols.SwiftObjcSymbolsConverterImpl;
import com.jetbrains.swift.symbols.SymbolProps;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftModuleMapLibraryModule extends UserDataHolderBase implements SwiftModule {

  private static final Logger LOG = Logger.getInstance("#com.jetbrains.swift.codeinsight.resolve.SwiftModuleMapLibraryModule");

  @NotNull
  protected final String myName;
  @NotNull
  protected final CMakeResolveConfiguration myConfiguration;
  @NotNull
  private final PsiFile myPsiFile;
  @NotNull
  private final SwiftGlobalSymbolsImpl mySymbolsTable;

  @NotNull
  private final ModuleMapModuleSymbol myModuleMapModuleSymbol;

  @NotNull
  private final List<SwiftModule> myDependencies;

  /**
   * Read without locking in buildModuleCache and set only after the table has been filled.
   */
  private volatile boolean isSymbolsTableBuilt = false;

  public SwiftModuleMapLibraryModule(@NotNull String name,
                                     @NotNull ModuleMapModuleSymbol moduleMapModuleSymbol,
                                     @NotNull CMakeResolveConfiguration configuration) {
    myName = name;
    myModuleMapModuleSymbol = moduleMapModuleSymbol;
    myConfiguration = configuration;
    mySymbolsTable = new SwiftGlobalSymbolsImpl();
    // Must run after myModuleMapModuleSymbol and myConfiguration are assigned, because
    // getModulePsiFile reads both.
    myPsiFile = getModulePsiFile();
    myDependencies = collectDependencies(myConfiguration.getProject());
  }

  private List<SwiftModule> collectDependencies(@NotNull Project project) {
    List<SwiftModule> result = ContainerUtil.newArrayList();
    SwiftModuleManager<CMakeResolveConfiguration> moduleManager = SwiftModuleManager.getInstance(project);
    for (ModuleMapModuleSymbol symbol : myModuleMapModuleSymbol.getSubModules().values()) {
      // One dependency per submodule entry, in the iteration order of the submodule map.
      result.add(moduleManager.getModule(myConfiguration, symbol.getQualifiedName(), true));
    }
    return result;
  }

  @Nullable
  public VirtualFile getLibraryFile() {
    return myPsiFile.getVirtualFile();
  }

  @NotNull
  public PsiFile getPsiFile() {
    return myPsiFile;
  }

  @Override
  @Nullable
  public SwiftModuleSymbol getSymbol() {
    // A new symbol is built on every call rather than cached; its file is the backing library
    // file, which may be null.
    SymbolProps props = new SymbolProps(
            myConfiguration.getProject(), getLibraryFile(), myName, 0L,
            SwiftAttributesInfo.EMPTY, null, null);
    return new SwiftLibraryModuleSymbol(props, null);
  }

  @NotNull
  public String getName() {
    return myName;
  }

  public boolean isSourceModule() {
    return false;
  }

  @Override
  @NotNull
  public List<VirtualFile> getAllFiles() {
    // Empty when the backing PSI file has no virtual file, otherwise a single-element list.
    return ContainerUtil.createMaybeSingletonList(getLibraryFile());
  }

  @NotNull
  public List<SwiftModule> getDependencies() {
    return myDependencies;
  }

  @NotNull
  @Override
  public OCResolveConfiguration getConfiguration() {
    return myConfiguration;
  }

  @NotNull
  public SwiftGlobalSymbols buildModuleCache() {
    if (!isSymbolsTableBuilt) {
      // Raw cast so the processor can be passed symbols of any OCSymbol subtype.
      Processor<OCSymbol> symbolsProcessor = (Processor)new SwiftGlobalSymbolsImpl.SymbolProcessor(mySymbolsTable);
      myModuleMapModuleSymbol.getSubModules().values()
      .forEach(it -> mySymbolsTable.getImportedModulesForWrite().add(it.getQualifiedName()));
      symbolsProcessor.process(getSymbol());
      myDependencies.forEach(it -> symbolsProcessor.process(it.getSymbol()));

      // Lets a cancelled background task stop before the costlier header parsing.
      ProgressManager.checkCanceled();
      PsiFile psiFile = PsiManager.getInstance(myConfiguration.getProject()).findFile(myPsiFile.getVirtualFile());
      // A generated Swift import file is not an OCFile, so only header-backed modules contribute
      // converted C symbols.
      if (psiFile instanceof OCFile) {
        // The header is parsed as plain C within the configuration chosen for parsing.
        OCInclusionContext context = OCInclusionContext.sourceParsingContext(getConfigurationForParsingContext(), OCLanguageKind.C, psiFile);
        SwiftObjcSymbolsConverter converter = new SwiftObjcSymbolsConverterImpl(myConfiguration.getProject(), context, psiFile);
        converter.processSymbols(symbolsProcessor);
      }
      // Set last, so a reader that sees true gets a fully populated table.
      isSymbolsTableBuilt = true;
    }

    return mySymbolsTable;
  }

  @NotNull
  private CMakeResolveConfiguration getConfigurationForParsingContext() {
    CMakeResolveConfiguration configuration;
    if (myConfiguration.getConfiguration().getTargetType() != CMakeConfiguration.TargetType.UTILITY) {
      configuration = myConfiguration;
    } else {
      if (FIRST_COMPILER != null) {
        CMakeConfiguration fakeConfiguration = new CMakeConfiguration(-1, "FakeSwift", new File("/"),
                                                                      new File("/"),
                                                                      ContainerUtil
                                                                      .newHashMap(Pair
                                                                                  .create(
                                                                                    OCLanguageKind.CPP,
                                                                                    FIRST_COMPILER)),
                                                                      Collections
                                                                      .emptyList(),
                                                                      Collections
                                                                      .emptyMap(),
                                                                      null,
                                                                      new File(
                                                                        "/"),
                                                                      CMakeConfiguration.TargetType.EXECUTABLE);
        configuration = new CMakeResolveConfiguration(myConfiguration.getProject(), myConfiguration.getTarget(),
                                                      fakeConfiguration,
                                                      new DefaultCidrToolEnvironment(),
                                                      new CompilerInfoCache(), myConfiguration.getSources());
      } else {
        // With neither compiler present, parsing falls back to the utility target's own
        // configuration.
        LOG.warn("Unable to resolve C++ compiler settings");
        configuration = myConfiguration;
      }

    }
    return configuration;
  }

  @NotNull
  private PsiFile getModulePsiFile() {
    // Each header is resolved to a path and then to PSI; entries whose PSI is not an OCFile are
    // dropped, and the first remaining one wins.
    List<PsiFile> modulePsiFiles = myModuleMapModuleSymbol.getHeaders()
          .stream().map(it -> myModuleMapModuleSymbol.getPathResolver().resolveHeader(it))
          .map(it -> PsiManager.getInstance(myConfiguration.getProject()).findFile(it))
          .filter(it -> it instanceof OCFile)
          .collect(Collectors.toList());
    if (!modulePsiFiles.isEmpty()) return modulePsiFiles.get(0);
    return generateImportModulePsiFile(myConfiguration, myModuleMapModuleSymbol);
  }

  @NotNull
  private static PsiFile generateImportModulePsiFile(@NotNull CMakeResolveConfiguration configuration,
                                                     @NotNull ModuleMapModuleSymbol moduleSymbol) {
    // The file is named after the qualified module name; for example, submodules A.B and A.C give
    // the content "import A.B\nimport A.C\n" (names escaped), and a module with no submodules
    // gives an empty file.
    final PsiFile psiFile = PsiFileFactory
            .getInstance(configuration.getProject())
            .createFileFromText(moduleSymbol.getQualifiedName() + ".swift",
                                SwiftLanguage.INSTANCE,
                                generateImportModuleContent(moduleSymbol,
                                                            SwiftCompilerSettings.getSwiftVersion(configuration)));
    final VirtualFile file = psiFile.getVirtualFile();
    // Created from text, the file should be a LightVirtualFile, which is then made read-only so
    // the generated imports cannot be edited.
    LOG.assertTrue(file instanceof LightVirtualFile);
    ((LightVirtualFile)file).setWritable(false);
    return psiFile;
  }

  @NotNull
  private static String generateImportModuleContent(@NotNull ModuleMapModuleSymbol moduleSymbol,
                                                    @NotNull final Version swiftVersion) {
    StringBuilder resultFileText = new StringBuilder();
    for (ModuleMapModuleSymbol submodule : moduleSymbol.getSubModules().values()) {
      // Escaping depends on the Swift version of the configuration.
      String moduleEscapedName = SwiftNameUtil.escapeQualifiedName(submodule.getQualifiedName(), swiftVersion);
      resultFileText = resultFileText.append("import ").append(moduleEscapedName).append("\n");
    }
    return resultFileText.toString();
  }

  @Nullable
  public VirtualFile getBridgeFile(@NotNull final String name) {
    // Module-map libraries have no bridging file, so every name gives null.
    return null;
  }

  /**
   * Evaluated once at class load: /usr/bin/clang is checked before /usr/bin/gcc, the first whose
   * executable exists is kept, and null means neither exists.
   */
  private static final CMakeConfigurationSettings FIRST_COMPILER = ContainerUtil.newArrayList(
          new CMakeConfigurationSettings(
                  new CMakeCompiler("Clang"),
                  new File("/usr/bin/clang"),
                  Collections.emptyList(),
                  Collections.emptyList()),
          new CMakeConfigurationSettings(
                  new CMakeCompiler("GNU"),
                  new File("/usr/bin/gcc"), Collections.emptyList(),
                  Collections.emptyList()))
          .stream().filter(it -> {
            File compilerExecutable = it.getCompilerExecutable();
            return compilerExecutable != null && compilerExecutable.exists();
          }).findFirst().orElse(null);
}
