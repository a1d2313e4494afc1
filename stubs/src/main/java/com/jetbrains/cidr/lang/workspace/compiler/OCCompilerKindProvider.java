// Stand-in for the C-family engine: contributes compiler kinds through an extension point.
package com.jetbrains.cidr.lang.workspace.compiler;

import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.ArrayList;
import java.util.List;

public interface OCCompilerKindProvider {
  ExtensionPointName<OCCompilerKindProvider> EP_NAME = ExtensionPointName.create("cidr.lang.compilerKindProvider");

  List<? extends OCCompilerKind> getCompilerKinds();

}
