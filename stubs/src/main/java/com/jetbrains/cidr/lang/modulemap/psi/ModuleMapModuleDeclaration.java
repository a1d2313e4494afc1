// Stand-in for the C-family engine: a module declaration in a module map (its header, submodule, link, export, ...
// declarations).
package com.jetbrains.cidr.lang.modulemap.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

public interface ModuleMapModuleDeclaration extends PsiElement {
  ModuleMapAttributes getAttributes();

  List<ModuleMapConfigMacrosDeclaration> getConfigMacrosDeclarationList();

  List<ModuleMapConflictDeclaration> getConflictDeclarationList();

  List<ModuleMapExportDeclaration> getExportDeclarationList();

  List<ModuleMapExportAsDeclaration> getExportAsDeclarationList();

  List<ModuleMapHeaderDeclaration> getHeaderDeclarationList();

  List<ModuleMapInferredSubmoduleDeclaration> getInferredSubmoduleDeclarationList();

  List<ModuleMapLinkDeclaration> getLinkDeclarationList();

  List<ModuleMapModuleDeclaration> getModuleDeclarationList();

  ModuleMapModuleId getModuleId();

  List<ModuleMapRequiresDeclaration> getRequiresDeclarationList();

  List<ModuleMapUmbrellaDirDeclaration> getUmbrellaDirDeclarationList();

  List<ModuleMapUseDeclaration> getUseDeclarationList();

  boolean isExplicit();

  boolean isFramework();
}
