/*
 * Walks the Swift symbols visible through one imported module by handing each matching symbol to a
 * caller's processor, then following that module's own imports recursively. A visited-module set
 * stops repeated or cyclic imports, and the standard "Swift" module is never walked through an
 * import. The static part decides which framework modules are core ones and adds the default
 * imports that apply to a module list. The public process entry point resets the visited set, so a
 * helper can be reused for several walks.
 */
package com.jetbrains.swift.codeinsight.resolve.processor;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.hash.HashSet;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.swift.codeinsight.resolve.SwiftGlobalSymbols;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveService;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResultImpl;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftImportResolveHelper {
  public static final List<String> GLOBALLY_DEFAULT_MODULE_NAMES = Collections.unmodifiableList(Collections.singletonList("Swift"));
  /**
   * Dispatches on the name's shape first: names starting with "Core" check the Core list, other
   * names containing "Kit" check the Kit list, other names containing "Core" check QuartzCore, and
   * everything else checks Metal and Foundation. For example, "UIKit.UIView" takes the Kit branch
   * and matches "UIKit" by its dotted prefix.
   */
  public static final Condition<String> IS_CORE_MODULE = moduleName -> {
    if (moduleName.startsWith("Core")) {
      return isFromModule(moduleName, "CoreFoundation") || isFromModule(moduleName, "CoreGraphics") || isFromModule(
        moduleName,
        "CoreAudio") || isFromModule(moduleName, "CoreAudioKit") || isFromModule(moduleName, "CoreImage") || isFromModule(
        moduleName,
        "CoreVideo") || isFromModule(moduleName, "CoreData") || isFromModule(moduleName, "CoreLocation") || isFromModule(
        moduleName,
        "CoreMedia");
    }
    else if (moduleName.contains("Kit")) {
      return isFromModule(moduleName, "MetalKit") || isFromModule(moduleName, "AppKit") || isFromModule(moduleName, "UIKit") ||
             isFromModule(moduleName, "CloudKit") || isFromModule(moduleName, "SceneKit") || isFromModule(moduleName, "PassKit") ||
             isFromModule(moduleName, "WatchKit") || isFromModule(moduleName, "WebKit") || isFromModule(moduleName, "EventKit") ||
             isFromModule(moduleName, "GameKit") || isFromModule(moduleName, "GameplayKit") || isFromModule(moduleName, "HomeKit") ||
             isFromModule(moduleName, "SpriteKit");
    }
    else if (moduleName.contains("Core")) {
      return isFromModule(moduleName, "QuartzCore");
    }
    return isFromModule(moduleName, "Metal") || isFromModule(moduleName, "Foundation");
  };
  /**
   * Added only when at least one module in the list passes IS_CORE_MODULE.
   */
  public static final List<String> CORE_DEPENDENT_DEFAULT_MODULE_NAMES = Collections.unmodifiableList(Collections.singletonList("ObjectiveC"));
  /**
   * A copy of every kind listed in MODIFIER_SYMBOL_KINDS, used to filter which declarations the
   * walk reports.
   */
  private static final EnumSet<SwiftDeclarationKind> DECLARATION_KINDS = EnumSet.copyOf(SwiftPsiImplUtil.MODIFIER_SYMBOL_KINDS.values());
  @NotNull
  private final String myModuleName;
  @Nullable
  private final String mySymbolName;
  @NotNull
  private final PsiElement myContext;
  /**
   * Modules already walked during the current process call, keyed by name.
   */
  private final Set<String> myProcessedModules;
  private final OCResolveConfiguration myConfiguration;
  private final SwiftResolveService myResolveService;

  public SwiftImportResolveHelper(@NotNull String moduleName, @Nullable String symbolName, @NotNull PsiElement context) {
    myProcessedModules = new HashSet<>();
    myModuleName = moduleName;
    mySymbolName = symbolName;
    myContext = context;
    // The configuration is fetched once here and reused for every module lookup in the walk.
    myConfiguration = SwiftResolveService.getInstance(context.getProject()).getConfiguration(myContext);
    myResolveService = SwiftResolveService.getInstance(myContext.getProject());
  }

  /**
   * Modifies the given collection in place, and "Swift" is added unconditionally. For example,
   * ["UIKit"] becomes ["UIKit", "ObjectiveC", "Swift"], while ["MyLib"] becomes ["MyLib",
   * "Swift"].
   */
  public static void appendDefaultImports(@NotNull Collection<String> modules) {
    if (ContainerUtil.find(modules, IS_CORE_MODULE) != null) {
      modules.addAll(SwiftImportResolveHelper.CORE_DEPENDENT_DEFAULT_MODULE_NAMES);
    }
    modules.addAll(SwiftImportResolveHelper.GLOBALLY_DEFAULT_MODULE_NAMES);
  }

  public boolean process(@NotNull Processor<? super SwiftSymbolResult<? extends SwiftSymbol>> processor) {
    // Clearing the set lets a second call walk the same modules again instead of skipping them all
    // as already seen.
    myProcessedModules.clear();
    return process(myModuleName, processor);
  }

  private boolean process(String moduleName, @NotNull Processor<? super SwiftSymbolResult<? extends SwiftSymbol>> processor) {
    // A module seen earlier is reported as handled so that the walk continues, which makes import
    // cycles terminate.
    if (!myProcessedModules.add(moduleName)) {
      return true;
    }

    SwiftGlobalSymbols globalSymbols = myResolveService.getGlobalSymbolsForModule(myConfiguration, moduleName);

    // Filters by the requested symbol name, or by none when the name is null, and by
    // DECLARATION_KINDS. Each accepted symbol is wrapped with an empty substitutor and the flag
    // set to true, then forwarded.
    SwiftSymbolProcessor resolverProcessor = new SwiftAbstractSymbolProcessor<SwiftSymbol>(mySymbolName, myContext, DECLARATION_KINDS) {
      @Override
      protected boolean processImpl(@NotNull SwiftSymbol symbol, @NotNull ResolveState state) {
        return processor.process(new SwiftSymbolResultImpl<>(symbol, SwiftSubstitutor.EMPTY, true));
      }
    };

    // A false result means the caller's processor asked to stop, so the imports are not walked.
    if (!globalSymbols.process(resolverProcessor)) {
      return false;
    }

    // Imports of "Swift" count as handled without recursion, and any other import is walked
    // depth-first. A false result from any nested module stops the whole walk.
    return globalSymbols.processImports(
      importedModule -> GLOBALLY_DEFAULT_MODULE_NAMES.contains(importedModule) ||
                        process(importedModule,
                                processor));
  }

  /**
   * Matches the exact name or a dotted submodule, so "UIKit.UIView" belongs to "UIKit" but
   * "UIKitExtra" does not.
   */
  private static boolean isFromModule(@NotNull String module, @NotNull String owner) {
    return module.equals(owner) || module.startsWith(owner + ".");
  }
}
