/*
 * Resolves an Objective-C symbol to a Swift symbol through the Apple framework whose headers hold
 * it. It builds a submodule name from the framework name and the header file name, then asks the
 * Swift resolve service for that module's global symbols and runs the given processor over them.
 * When the processor stops on a match, the framework name is recorded in the base class's
 * used-frameworks collection.
 */
package com.jetbrains.swift.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.lang.modulemap.symbols.impl.ModuleMapSymbolBuilding;
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.lang.workspace.headerRoots.AppleFramework;
import com.jetbrains.cidr.navbar.OCNavbarExtension;
import com.jetbrains.swift.codeinsight.resolve.SwiftGlobalSymbols;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveService;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor;
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcSymbolsConverterImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppCodeSwiftObjcSymbolsConverterImpl extends SwiftObjcSymbolsConverterImpl {
  public AppCodeSwiftObjcSymbolsConverterImpl(@NotNull Project project, @NotNull PsiFile file, @Nullable OCResolveConfiguration configuration) {
    super(project, file, configuration);
  }

  @Override
  protected boolean findSwiftSymbolAndAddImport(@NotNull OCSymbol symbol, @NotNull SwiftSymbolProcessor processor) {
    // A symbol whose containing file belongs to no framework yields false, and no Swift lookup is
    // made.
    final AppleFramework framework = OCNavbarExtension.findFramework(getMyProject(), symbol.getContainingFile());
    if (framework == null) {
      return false;
    }
    final QualifiedName frameworkName = QualifiedName.of(framework.getName());
    final String headerName = FileUtilRt.getNameWithoutExtension(symbol.getContainingFile().getName());
    final String escapedHeaderName = ModuleMapSymbolBuilding.escapeModuleName(headerName);
    // Example: a symbol declared in Foo.h inside framework Bar gives a module name with qualifier
    // Bar and name Foo, the header name escaped by the module map rules.
    final QualifiedName moduleName = new QualifiedName(frameworkName, escapedHeaderName);
    final SwiftGlobalSymbols globalSymbols = SwiftResolveService.getInstance(getMyProject()).getGlobalSymbolsForModule(getMyConfiguration(), moduleName);
    // processing runs to the end (returns true) only when the processor found nothing
    if (globalSymbols.process(processor, new SwiftGlobalSymbols.ProcessingContext())) {
      return false;
    }

    // This is reached only when processing stopped early, that is, when the processor found a
    // match. Only frameworks that actually supplied a symbol are added here.
    getMyUsedFrameworks().add(frameworkName);
    return true;
  }
}
