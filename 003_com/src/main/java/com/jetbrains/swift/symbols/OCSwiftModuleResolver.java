/*
 * Maps a top-level module name to its generated Swift header, "<Module>/<Module>-Swift.h". It
 * looks that header up through the bridge header provider, using the inclusion context's
 * configuration, and hands it to the header processor.
 */
package com.jetbrains.swift.symbols;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext;
import com.jetbrains.cidr.lang.preprocessor.OCModuleResolver;
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.swift.bridging.SwiftBridgeHeaderProvider;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class OCSwiftModuleResolver extends OCModuleResolver {
  @Override
  protected boolean processHeaders(@NotNull OCInclusionContext contextForFramework,
                                   @NotNull QualifiedName moduleName,
                                   @NotNull Processor<? super VirtualFile> headerProcessor) {
    // Qualified submodule names are skipped, returning true without visiting any header.
    if (moduleName.getQualifier() != null) {
      return true;
    }
    String name = moduleName.getName();
    // Example: module MyApp gives the path "MyApp/MyApp-Swift.h".
    @NonNls String headerName = name + "/" + name + "-Swift.h";
    OCResolveConfiguration configuration = contextForFramework.getConfiguration();
    VirtualFile file = SwiftBridgeHeaderProvider.getBridgeHeaderFile(headerName, configuration);
    // A missing header returns true, as for submodules; otherwise the processor's own result is
    // passed back.
    return file == null ? true : headerProcessor.process(file);
  }
}
