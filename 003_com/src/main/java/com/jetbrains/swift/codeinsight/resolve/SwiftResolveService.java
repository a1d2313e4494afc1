/*
 * Maps Swift PSI elements to their symbols and answers the project-wide questions that resolution
 * needs: which resolve configuration applies to a file, which module names a file belongs to, and
 * what its imports bring into scope. Symbol lookup climbs from an element to its containing type
 * or generic owner and matches a member by offset and name; otherwise it tries the file's global
 * symbol table, then its per-file local symbols. Configuration lookup prefers a workspace
 * configuration whose SDK info matches a cached module file, else the active configuration. Module
 * names then come from that configuration, a module file, a bridging header or a module map. Tests
 * can force module names per file path through an override map.
 */
package com.jetbrains.swift.codeinsight.resolve;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.OCLanguageUtils;
import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapManager;
import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMapSymbol;
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext;
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContextUtil;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTable;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.lang.workspace.OCWorkspace;
import com.jetbrains.swift.codeinsight.resolve.module.SdkInfo;
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleIOCache;
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleUtil;
import com.jetbrains.swift.codeinsight.resolve.processor.SingleItemCollector;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftModuleDependenciesImportUtils;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor;
import com.jetbrains.swift.psi.SwiftCaptureVariable;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftDeinitializerDeclaration;
import com.jetbrains.swift.psi.SwiftFile;
import com.jetbrains.swift.psi.SwiftGenericParameter;
import com.jetbrains.swift.psi.SwiftMemberDeclaration;
import com.jetbrains.swift.psi.SwiftNamedElement;
import com.jetbrains.swift.psi.SwiftNamedMemberDeclaration;
import com.jetbrains.swift.psi.SwiftParameter;
import com.jetbrains.swift.psi.SwiftPsiElement;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.SwiftVariable;
import com.jetbrains.swift.psi.SwiftVariableDeclaration;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.symbols.SwiftBuildingService;
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;
import com.jetbrains.swift.symbols.SwiftImportSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.impl.SwiftSymbolBuilder;
import com.jetbrains.swift.symbols.impl.SwiftSymbolHolderVirtualPsiElement;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

public final class SwiftResolveService {
  /**
   * Every declaration kind that appears as a value in the import-modifier map, used as the kind
   * filter when resolving the symbol named by a kinded import. The map must have at least one
   * value, because EnumSet.copyOf rejects an empty collection that is not itself an EnumSet.
   */
  private final EnumSet<SwiftDeclarationKind> DECLARATION_KINDS = EnumSet.copyOf(SwiftDeclarationKind.IMPORT_MODIFIER_TO_SYMBOL_KIND_MAP.values());

  @NotNull private final Project myProject;
  @NotNull private final SwiftSymbolsManager mySymbolsManager;
  @NotNull private final SwiftObjcSymbolMapping myObjcSymbolMapping;
  @NotNull private final SwiftModuleManager myModuleManager;
  @NotNull private final SwiftModuleIOCache myIOCache;

  /**
   * Module names forced per virtual file path; null means no overrides are active. Only the test
   * hooks below write it, and lookups go through getModuleNameOverride.
   */
  @Nullable private Map<String, List<String>> myModuleNameOverride;

  /**
   * Collaborating project services are fetched once here; the module IO cache is application-wide,
   * so it is obtained without the project.
   */
  public SwiftResolveService(@NotNull Project project) {
    myProject = project;
    mySymbolsManager = SwiftSymbolsManager.getInstance(myProject);
    myObjcSymbolMapping = SwiftObjcSymbolMapping.getInstance(myProject);
    myModuleManager = SwiftModuleManager.getInstance(myProject);
    myIOCache = SwiftModuleIOCache.getInstance();
  }

  public static SwiftResolveService getInstance(@NotNull Project project) {
    return project.getService(SwiftResolveService.class);
  }

  /**
   * Virtual holder elements already carry their symbol and are answered directly. Any other place
   * is answered from its nearest enclosing member declaration, with parameters and non-property
   * variables lifted to the member around them.
   */
  @Nullable
  public SwiftMemberSymbol getContainingMemberSymbol(@NotNull PsiElement place) {
    if (place instanceof SwiftSymbolHolderVirtualPsiElement) {
      SwiftSymbol swiftSymbol = ((SwiftSymbolHolderVirtualPsiElement)place).getSymbol();
      if (swiftSymbol instanceof SwiftMemberSymbol) {
        return (SwiftMemberSymbol)swiftSymbol;
      }
      return null;
    }
    // Strict lookup starts above place, so a declaration passed in yields the member enclosing it,
    // not itself.
    SwiftMemberDeclaration decl = PsiTreeUtil.getContextOfType(place, SwiftMemberDeclaration.class, true);
    if (decl instanceof SwiftParameter) {
      decl = PsiTreeUtil.getContextOfType(decl, SwiftNamedMemberDeclaration.class, true);
    }
    // A variable declaration directly inside a type is a stored property. A single variable
    // resolves normally. A multi-variable declaration such as `var a, b: Int` has no single
    // variable to look up, so a property symbol is built from the declaration node with its
    // containing type set.
    if (decl instanceof SwiftVariableDeclaration) {
      if (decl.getContext() instanceof SwiftTypeDeclaration) {
        SwiftTypeSymbol containingType = ((SwiftTypeDeclaration)decl.getContext()).getSwiftSymbol();
        SwiftVariable onlyItem = ContainerUtil.getOnlyItem(((SwiftVariableDeclaration)decl).getVariables());
        if (onlyItem != null) {
          return (SwiftMemberSymbol)findSymbol(onlyItem);
        }
        else {
          SwiftSymbolBuilder<ASTNode> builder = SwiftBuildingService.getInstance().createBuilderFromPSI(decl);
          builder.setContainingClass(containingType);
          return builder.buildPropertyDeclarationSymbol(decl.getNode());
        }
      }
      // A variable declaration outside a type, such as a local in a function body, recurses with
      // the declaration as the new place. The search therefore continues above it and yields, for
      // example, the enclosing function's symbol.
      return getContainingMemberSymbol(decl);
    }
    if (decl instanceof SwiftCaptureVariable) {
      return getContainingMemberSymbol(decl);
    }
    if (decl instanceof SwiftNamedMemberDeclaration) {
      SwiftSymbol symbol = findSymbol((SwiftNamedElement)decl);
      return symbol instanceof SwiftMemberSymbol ? (SwiftMemberSymbol)symbol : null;
    }
    if (decl instanceof SwiftDeinitializerDeclaration) {
      return ((SwiftDeinitializerDeclaration)decl).getSwiftSymbol();
    }
    return null;
  }

  @Nullable
  public <T extends SwiftSymbol> T findSymbol(@NotNull SwiftNamedElement element) {
    return findSymbol(element, true, true);
  }

  @Nullable
  public <T extends SwiftSymbol> T findSymbol(@NotNull SwiftNamedElement element, boolean searchLocal, boolean searchGlobal) {
    PsiUtilCore.ensureValid(element);
    if (element instanceof SwiftMemberDeclaration) {
      SwiftTypeDeclaration aClass = ((SwiftMemberDeclaration)element).getContainingClass();
      if (aClass != null) {
        SwiftSymbol containingClass = findSymbol(aClass, searchLocal, searchGlobal);
        if (containingClass instanceof SwiftTypeSymbol) {
          // Once the containing type resolves to a type symbol, findMember's result is returned as
          // is, even when null, so the global and local lookups below are not tried for such
          // members.
          return (T)findMember((SwiftTypeSymbol)containingClass, element);
        }
      }
    }
    else if (element instanceof SwiftGenericParameter) {
      // The generic parameter's grandparent is treated as its declaring element. If that is not a
      // named element, or its symbol has no matching parameter, lookup falls through to the global
      // and local searches.
      PsiElement declaration = element.getParent().getParent();
      if (declaration instanceof SwiftNamedElement) {
        SwiftSymbol containingSymbol = findSymbol((SwiftNamedElement)declaration, searchLocal, searchGlobal);
        if (containingSymbol instanceof SwiftGenericOwnerSymbol) {
          List<SwiftGenericParameterSymbol> parameters = ((SwiftGenericOwnerSymbol)containingSymbol).getGenericParameters();
          for (SwiftGenericParameterSymbol parameter : parameters) {
            if (checkSymbolResolvesTo(parameter, element)) {
              return (T)parameter;
            }
          }
        }
      }
    }
    if (searchGlobal) {
      T symbol = findGlobalSymbol(element);
      if (symbol != null) return symbol;
    }
    if (searchLocal) {
      T symbol = findLocalSymbol(element);
      if (symbol != null) return symbol;
    }

    return null;
  }

  @Nullable
  public <T extends SwiftSymbol> T findGlobalSymbol(@NotNull SwiftPsiElement element) {
    // Returns null while the IDE is indexing (dumb mode) or before file symbol tables are loaded,
    // so callers must expect null during startup.
    if (!areSymbolsAvailable()) return null;

    PsiFile containingFile = element.getContainingFile();

    if (containingFile instanceof SwiftFile) {
      SwiftFile swiftFile = (SwiftFile)containingFile;
      return swiftFile.findSymbol(element, SwiftSymbol.class);
    }

    return null;
  }

  @Nullable
  public <T extends SwiftSymbol> T findLocalSymbol(@NotNull SwiftNamedElement element) {
    // Same availability rule as findGlobalSymbol. Scans the file's local symbols that share the
    // element's name and keeps the first whose offset also matches.
    if (!areSymbolsAvailable()) return null;

    // A nameless element can never match by name, so it is rejected before any scanning.
    if (element.getName() == null) return null;

    Ref<SwiftSymbol> result = Ref.create(null);
    PsiFile containingFile = SwiftResolveUtil.findContainingFile(element);

    if (!(containingFile instanceof SwiftFile)) return null;

    SwiftLocalSymbols localSymbols = mySymbolsManager.getLocalSymbols(containingFile);

    // Returning false stops the scan at the first match; true keeps looking.
    localSymbols.process((symbol) -> {
      if (checkSymbolResolvesTo(symbol, element)) {
        result.set(symbol);
        return false;
      }
      return true;
    }, element.getName());

    return (T)result.get();
  }

  public boolean areSymbolsAvailable() {
    return !DumbService.isDumb(myProject) && FileSymbolTablesCache.areSymbolsLoaded(myProject);
  }

  /**
   * A symbol is taken as the declaration of an element when its offset equals the element's text
   * offset and the names are equal. For example, a symbol "x" at offset 120 matches only an
   * element named "x" whose text offset is 120, so shadowing declarations with the same name stay
   * distinct.
   */
  private static boolean checkSymbolResolvesTo(SwiftSymbol symbol, SwiftNamedElement member) {
    return symbol.getOffset() == member.getTextOffset() &&
           symbol.getName().equals(member.getName());
  }

  @Nullable
  public SwiftSymbol getSwiftSymbol(@NotNull OCSymbol symbol) {
    SwiftSymbol swiftSymbol = myObjcSymbolMapping.get(symbol);
    if (swiftSymbol != null) {
      return swiftSymbol;
    }

    OCSymbol associatedSymbol = symbol.getAssociatedSymbol(myProject);
    if (associatedSymbol != null) {
      return myObjcSymbolMapping.get(associatedSymbol);
    }

    return null;
  }

  @Nullable
  public static SwiftSymbol findMember(@NotNull SwiftTypeSymbol containingSymbol, @NotNull SwiftNamedElement member) {
    final String name = member.getName();
    if (name == null) return null;

    EnumSet<SwiftDeclarationKind> kinds = member.getDeclarationKind().asEnumSet();
    SingleItemCollector<SwiftSymbol> collector = new SingleItemCollector<>(
      name, SwiftPlace.of(member), kinds, (symbol) -> checkSymbolResolvesTo(symbol, member)
    );
    containingSymbol.processMembers(collector, ResolveState.initial());
    return collector.getFoundValue();
  }

  @Nullable
  public OCResolveConfiguration getConfiguration(@Nullable PsiElement element) {
    // A null element has no configuration.
    if (element == null) return null;

    VirtualFile virtualFile = SwiftResolveUtil.getVirtualFile(element);
    return getConfiguration(virtualFile);
  }

  @Nullable
  public OCResolveConfiguration getConfiguration(@NotNull SwiftContext context) {
    return getConfiguration(context.getVirtualFile());
  }

  @Nullable
  public OCResolveConfiguration getConfiguration(@Nullable VirtualFile file) {
    // For a file held in the module IO cache that has SDK info, the first workspace configuration
    // whose SDK info equals it is chosen, so configuration order decides ties. Every other case,
    // including no match, falls back to the file's active configuration.
    if (myIOCache.isInCache(file)) {
      SdkInfo sdkInfo = SwiftModuleUtil.getSdkInfo(file);
      if (sdkInfo != null) {
        for (OCResolveConfiguration configuration : OCWorkspace.getInstance(myProject).getConfigurations()) {
          if (sdkInfo.equals(myModuleManager.getSdkInfo(configuration))) {
            return configuration;
          }
        }
      }
    }

    return OCInclusionContextUtil.getActiveConfiguration(file, myProject);
  }

  @NotNull
  public List<OCResolveConfiguration> getValidConfigurations(@Nullable VirtualFile file) {
    if (myIOCache.isInCache(file)) {
      SdkInfo sdkInfo = SwiftModuleUtil.getSdkInfo(file);
      if (sdkInfo != null) {
        return ContainerUtil.filter(OCWorkspace.getInstance(myProject).getConfigurations(),
                                    (config) -> sdkInfo.equals(myModuleManager.getSdkInfo(config)));
      }
    }

    return Collections.emptyList();
  }

  @NotNull
  public Set<String> collectFileImports(@NotNull PsiFile file, @Nullable OCResolveConfiguration configuration) {
    PsiFile containingFile = SwiftResolveUtil.findContainingFile(file);
    Set<String> result = new LinkedHashSet<>();

    if (containingFile instanceof SwiftFile) {
      OCInclusionContext context = SwiftResolveUtil.getInclusionContext(containingFile, configuration);
      FileSymbolTable symbolTable = FileSymbolTable.forFile(containingFile, context);
      if (symbolTable != null) {
        symbolTable.processFile((symbol) -> {
          if (symbol instanceof SwiftImportSymbol &&
              ((SwiftImportSymbol)symbol).getImportKind() == null) {
            result.add(symbol.getName());
          }
          return true;
        });
      }
    }

    SwiftModuleDependenciesImportUtils.appendDefaultImports(result);

    return result;
  }

  public boolean processFileImports(@NotNull PsiFile file,
                                    @Nullable OCResolveConfiguration configuration,
                                    @NotNull Processor<? super String> processor) {
    // Stops and returns false as soon as the processor returns false.
    return ContainerUtil.process(collectFileImports(file, configuration), processor);
  }

  /**
   * Handles kinded imports only, and only those whose name contains a dot. Each is split into a
   * module name and a symbol name, and that symbol is resolved in the module and its dependencies.
   * Returns true, meaning nothing stopped processing, when the file is not Swift or has no symbol
   * table.
   */
  public boolean processSymbolImports(@NotNull PsiFile file,
                                      @NotNull OCResolveConfiguration configuration,
                                      @NotNull Processor<? super OCSymbol> processor) {
    PsiFile containingFile = SwiftResolveUtil.findContainingFile(file);

    if (!(containingFile instanceof SwiftFile)) {
      return true;
    }

    OCInclusionContext context = SwiftResolveUtil.getInclusionContext(containingFile, configuration);
    FileSymbolTable symbolTable = FileSymbolTable.forFile(containingFile, context);
    if (symbolTable == null) {
      return true;
    }

    // processFile's own return value is ignored, so this flag carries a processor stop out of the
    // lambda to the caller.
    Ref<Boolean> completed = Ref.create(true);
    symbolTable.processFile((symbol) -> {
      if (symbol instanceof SwiftImportSymbol &&
          ((SwiftImportSymbol)symbol).getImportKind() != null) {
        String importName = symbol.getName();
        if (importName.contains(".")) {
          Pair<String, String> pair = SwiftResolveUtil.explodeImportPath(importName);
          String moduleName = pair.getFirst();
          String symbolName = pair.getSecond();
          if (!processSymbolsInModule(moduleName, symbolName, configuration, file, processor)) {
            completed.set(false);
            return false;
          }
        }
      }
      return true;
    });

    return completed.get();
  }

  private boolean processSymbolsInModule(@NotNull String moduleName,
                                         @NotNull String symbolName,
                                         @NotNull OCResolveConfiguration configuration,
                                         @NotNull PsiFile place,
                                         @NotNull Processor<? super OCSymbol> processor) {
    // One processing context and one symbol processor are shared across the module and all its
    // dependencies, so state kept in them spans the whole walk.
    SwiftGlobalSymbols.ProcessingContext ctx = new SwiftGlobalSymbols.ProcessingContext();
    SwiftSymbolProcessor<OCSymbol> swiftSymbolProcessor =
      SwiftSymbolProcessor.create(symbolName, SwiftPlace.of(place), DECLARATION_KINDS, processor);
    return SwiftModuleDependenciesImportUtils.processModuleAndDependencies(moduleName, configuration, (curModule) -> {
      return getGlobalSymbolsForModule(configuration, curModule).process(swiftSymbolProcessor, ctx);
    });
  }

  @Nullable
  private String getModuleNameBy(@NotNull PsiFile file, @NotNull OCResolveConfiguration configuration) {
    VirtualFile virtualFile = SwiftResolveUtil.getVirtualFile(file);
    if (configuration.getSources().contains(virtualFile)) {
      return myModuleManager.getProductModuleName(configuration);
    }
    if (file instanceof SwiftFile && SwiftModuleUtil.isModuleFile(virtualFile)) {
      return SwiftModuleUtil.getModuleName(virtualFile);
    }
    if (OCLanguageUtils.supportsResolve(file)) {
      SwiftModule sourceModule = SwiftModuleManager.getInstance(myProject).getSourceModule(configuration);

      if (sourceModule != null) {
        List<VirtualFile> headers = sourceModule.getBridgingHeaders();
        if (headers.contains(virtualFile)) {
          return sourceModule.getName();
        }
      }

      ModuleMapSymbol module = ModuleMapManager.getInstance(myProject).findModule(virtualFile, configuration);

      return module != null ? module.getName() : null;
    }
    return null;
  }

  @Nullable
  public String getModuleNameBy(@NotNull PsiFile file) {
    ProgressManager.checkCanceled();
    List<String> moduleNameOverride = getModuleNameOverride(file);
    if (moduleNameOverride != null) {
      return moduleNameOverride.get(0);
    }
    OCResolveConfiguration config = getConfiguration(file);
    if (config == null) return null;

    return getModuleNameBy(file, config);
  }

  @NotNull
  public Collection<String> getModuleNames(@NotNull PsiFile file) {
    ProgressManager.checkCanceled();

    List<String> moduleNameOverride = getModuleNameOverride(file);
    if (moduleNameOverride != null) {
      return moduleNameOverride;
    }

    VirtualFile virtualFile = SwiftResolveUtil.getVirtualFile(file);
    if (OCLanguageUtils.supportsResolve(file)) {
      List<OCResolveConfiguration> configurationsForFile = OCWorkspace.getInstance(myProject).getConfigurationsForFile(virtualFile);
      if (configurationsForFile.isEmpty()) {
        OCResolveConfiguration activeConfiguration = OCInclusionContextUtil.getActiveConfiguration(virtualFile, myProject);
        if (activeConfiguration != null) {
          return ContainerUtil.createMaybeSingletonList(getModuleNameBy(file, activeConfiguration));
        }
        else {
          return Collections.emptyList();
        }
      }
      return configurationsForFile.stream().map(config -> getModuleNameBy(file, config)).collect(Collectors.toSet());
    }
    else if (file instanceof SwiftFile) {
      // A Swift module file names its module directly, whatever the configurations say.
      if (SwiftModuleUtil.isModuleFile(virtualFile)) {
        return Collections.singleton(SwiftModuleUtil.getModuleName(virtualFile));
      }
      Collection<OCResolveConfiguration> configs = OCInclusionContextUtil.getAllBuildConfigurationsForFile(file, null);
      if (configs.isEmpty()) {
        OCResolveConfiguration activeConfiguration = OCInclusionContextUtil.getActiveConfiguration(virtualFile, myProject);
        if (activeConfiguration != null) {
          return ContainerUtil.createMaybeSingletonList(getModuleNameBy(file, activeConfiguration));
        }
        return Collections.emptySet();
      }
      return configs.stream().map(conf -> getModuleNameBy(file, conf)).collect(Collectors.toSet());
    }
    return Collections.emptyList();
  }

  @NotNull
  public SwiftGlobalSymbols getGlobalSymbolsFor(@Nullable OCResolveConfiguration configuration) {
    ProgressManager.checkCanceled();
    if (configuration == null) {
      return SwiftGlobalSymbols.EMPTY;
    }
    SwiftModule sourceModule = myModuleManager.getSourceModule(configuration);
    if (sourceModule == null) {
      return SwiftGlobalSymbols.EMPTY;
    }
    return mySymbolsManager.getGlobalSymbolsForModule(sourceModule);
  }

  @NotNull
  public SwiftGlobalSymbols getGlobalSymbolsForModule(@Nullable OCResolveConfiguration configuration,
                                                      @NotNull String moduleName) {
    ProgressManager.checkCanceled();
    if (configuration == null) {
      return SwiftGlobalSymbols.EMPTY;
    }
    SwiftModule module = myModuleManager.getModule(configuration, moduleName, true);
    if (module == null) {
      return SwiftGlobalSymbols.EMPTY;
    }
    return mySymbolsManager.getGlobalSymbolsForModule(module);
  }

  @TestOnly
  public void overrideModuleName(@NotNull final PsiFile file, @NotNull final String... moduleNames) {
    if (myModuleNameOverride == null) {
      myModuleNameOverride = new HashMap<>();
    }
    myModuleNameOverride.put(file.getVirtualFile().getPath(), Arrays.asList(moduleNames));
  }

  @TestOnly
  public void clearModuleNames() {
    // Drops every override at once, restoring normal module-name lookup.
    myModuleNameOverride = null;
  }

  @Nullable
  private List<String> getModuleNameOverride(@NotNull PsiFile file) {
    if (myModuleNameOverride != null) {
      assert ApplicationManager.getApplication().isUnitTestMode();
      VirtualFile virtualFile = file.getVirtualFile();
      if (virtualFile != null) {
        return myModuleNameOverride.get(virtualFile.getPath());
      }
    }
    return null;
  }
}
