/*
 * PSI file for strings files that exposes its localized key-value entries and derives a display
 * name from the Xcode project containing it. getLocalizationName prefers the project reference's
 * name. Failing that, it uses the reference's resolved path, made relative to the project base and
 * shortened, and it falls back to "unknown".
 */
package com.jetbrains.cidr.xcode.strings;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.cidr.lang.psi.OCLocalizedString;
import com.jetbrains.cidr.lang.psi.OCStringsFile;

import org.jetbrains.annotations.NotNull;

public class OCStringsFileImpl extends PsiFileBase implements OCStringsFile {
  private static final int MAX_PATH_LENGTH = 40;

  public OCStringsFileImpl(@NotNull final FileViewProvider viewProvider) {
    super(viewProvider, OCStringsLanguage.getInstance());
  }

  @NotNull
  public FileType getFileType() {
    return OCStringsFileType.INSTANCE;
  }

  @NotNull
  public OCLocalizedString[] getStringPairs() {
    return findChildrenByClass(OCLocalizedString.class);
  }

  /**
   * Linear scan in document order that returns the first entry whose key equals the argument, or
   * null; key must not be null because equals is called on it.
   */
  public OCLocalizedString findStringPair(final String key) {
    for (final OCLocalizedString localizedString: findChildrenByClass(OCLocalizedString.class)) {
      if (key.equals(localizedString.getKey())) {
        return localizedString;
      }
    }
    return null;
  }

  public String getLocalizationName() {
    final VirtualFile stringsFile = getVirtualFile();
    final PBXProjectFile projectFile = XcodeMetaData.getInstance(getProject()).findContainingProject(stringsFile);

    if (projectFile == null) {
      return "unknown";
    }

    // Only the first reference to this file in the project is used.
    PBXReference reference = ContainerUtil.getFirstItem(projectFile.findReferences(stringsFile));
    String name = reference != null ? reference.getName() : null;

    // The path fallback runs only when a reference exists but carries no name.
    if (name == null && reference != null) {
      name = reference.resolvePath();
      if (name != null) {
        name = FileUtil.toSystemIndependentName(name);

        final String projectPath = getProject().getBasePath();
        final String normalizedProjectPath = projectPath == null ? null : FileUtil.toSystemIndependentName(projectPath);
        // Strict ancestor check, e.g. base /p and path /p/en.lproj/Localizable.strings give
        // en.lproj/Localizable.strings; paths outside the project stay absolute.
        if (normalizedProjectPath != null && FileUtil.isAncestor(normalizedProjectPath, name, true)) {
          name = FileUtil.getRelativePath(normalizedProjectPath, name, '/');
        }

        if (name != null && name.length() > MAX_PATH_LENGTH) {
          // Keeps the last 40 characters behind an ellipsis, so a 50-character path becomes "..."
          // plus its final 40 characters, 43 in all.
          name = "..." + name.substring(name.length() - MAX_PATH_LENGTH);
        }
      }
    }
    return name != null ? name : "unknown";
  }
}
