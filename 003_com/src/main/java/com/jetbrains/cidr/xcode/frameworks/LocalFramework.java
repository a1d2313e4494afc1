/*
 * Models a framework produced by a native target of the opened Xcode project, holding that target,
 * its build settings and its header files. Its id and equality combine the inherited name-based
 * identity with the target, so same-named frameworks from different targets stay distinct. The
 * module map comes from the build settings' module map file and is returned only if it passes
 * validation. When the target has Swift sources, the light module map gets an extra Swift module
 * declaration named after the framework.
 */
package com.jetbrains.cidr.xcode.frameworks;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.modulemap.ModuleMapUtil;
import com.jetbrains.cidr.lang.modulemap.psi.ModuleMapModuleDeclaration;
import com.jetbrains.cidr.lang.workspace.headerRoots.ExplicitFramework;
import com.jetbrains.cidr.xcode.model.PBXNativeTarget;
import com.jetbrains.cidr.xcode.model.XCBuildSettings;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.swift.lang.parser.SwiftFileType;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnmodifiableView;

public class LocalFramework extends ExplicitFramework {
  @NotNull private final PBXNativeTarget myTarget;
  @NotNull private final XCBuildSettings myBuildSettings;
  @NotNull private final Set<VirtualFile> myHeaders;

  public LocalFramework(@NotNull Project project,
                        @NotNull PBXNativeTarget target,
                        @NotNull XCBuildSettings buildSettings,
                        @NotNull @NlsSafe String name, @NotNull List<VirtualFile> allHeaderFiles) {
    super(project, name);
    myTarget = target;
    // Copying into a LinkedHashSet drops duplicate headers while keeping first-seen order, and the
    // wrapper stops callers of getHeaders from changing it.
    myHeaders = Collections.unmodifiableSet(new LinkedHashSet<>(allHeaderFiles));
    myBuildSettings = buildSettings;
  }

  @NotNull
  public PBXNativeTarget getTarget() {
    return myTarget;
  }

  @Override
  public @NotNull @UnmodifiableView Collection<VirtualFile> getHeaders() {
    return myHeaders;
  }

  @Override
  public @NotNull XCBuildSettings getBuildSettings() {
    return myBuildSettings;
  }

  @Override
  @NotNull
  @NonNls
  public String getId() {
    // A framework named "Foo" whose target id string is "T1" gets the id "Foo:T1".
    return getName() + ":" + myTarget.getId().asString();
  }

  @Override
  public @Nullable VirtualFile getModuleMapBaseDirectory() {
    // The second argument turns off refreshing, so only a directory already known to the VFS is
    // found.
    return VfsUtil.findFile(XcodeMetaData.getInstance(getProject()).getProjectPath(), false);
  }

  @Nullable
  @Override
  public VirtualFile findModuleMapVirtualFile() {
    // Must be called under read access; the assertion fails otherwise.
    ApplicationManager.getApplication().assertReadAccessAllowed();
    File ioFile = myBuildSettings.getModuleMapFile();
    if (ioFile != null) {
      VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(ioFile);
      // Null is returned when the setting is absent, the file is not in the VFS, or validation
      // rejects it.
      if (ModuleMapUtil.checkModuleMapFile(file)) {
        return file;
      }
    }
    return null;
  }

  @Override
  protected @NotNull List<ModuleMapModuleDeclaration> collectModulesForLightModuleMapFile() {
    List<ModuleMapModuleDeclaration> modules = super.collectModulesForLightModuleMapFile();
    // Without Swift sources the inherited module list is returned unchanged.
    if (!hasSwiftSources()) return modules;

    ModuleMapModuleDeclaration swiftModule = new SwiftModuleDeclaration(getName());
    // append gives a list with the Swift module placed after the inherited ones.
    return ContainerUtil.append(modules, swiftModule);
  }

  private boolean hasSwiftSources() {
    // Derived files count too, so generated Swift sources also trigger the Swift module.
    List<VirtualFile> swiftSources = myBuildSettings.getSourceAndDerivedFiles(myTarget, SwiftFileType.INSTANCE);
    return !swiftSources.isEmpty();
  }

  @Override
  public boolean isLibrary() {
    // Targets that do not build a framework are treated as libraries.
    return !myTarget.isFramework();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!super.equals(o)) return false;

    LocalFramework framework = (LocalFramework)o;

    // Beyond the inherited checks, equal frameworks must come from the same target.
    if (!myTarget.equals(framework.myTarget)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Mixes in the target hash so hashing agrees with equals.
    result = 31 * result + myTarget.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "LocalFramework: [" + getName() + ": " + myTarget.getName() + "]";
  }
}
