/*
 * Supplies the header search roots of one Xcode build configuration on top of its base SDK.
 * processChildren hands the processor, in order, the SDK include directories, the Clang builtin
 * headers, per-architecture gcc and C++ library folders, and the chosen C++ standard library
 * headers, and only then the roots handled by the parent class. The C++ library is libc++ when
 * CLANG_CXX_LIBRARY or a -stdlib= flag in OTHER_CFLAGS names it, otherwise the gcc 4.2.1 headers.
 * processFrameworks likewise puts FRAMEWORK_SEARCH_PATHS ahead of the parent's frameworks. The
 * Clang directory and the Xcode base directory are looked up lazily and kept on the instance.
 */
package com.jetbrains.cidr.xcode.frameworks;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.search.PsiElementProcessor;
import com.jetbrains.cidr.xcode.Xcode;
import com.jetbrains.cidr.xcode.XcodeClang;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.ArchitectureValue;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.PathListEntry;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;
import com.jetbrains.objc.workspace.headerRoots.AppleFramework;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConfigurationSdkAndFrameworksRoot extends SdkAndFrameworksRoot {
  public static final String LIBCPP = "libc++";
  private static final String STDLIB_FLAG = "-stdlib";
  private static final String GCC_CPP_INCLUDE_PATH = "usr/include/c++/4.2.1";
  private static final String LIBCXX_INCLUDE_PATH = "usr/include/c++/v1";
  /**
   * Fixed when the class loads, based on the installed Xcode: version 6 or later keeps the
   * toolchain's libc++ headers under include, older versions under lib.
   */
  private static final String XCODE_LIBCXX_INCLUDE_PATH = Xcode.getVersion().isOrGreaterThan(6)
                                                          ? "Toolchains/XcodeDefault.xctoolchain/usr/include/c++/v1"
                                                          : "Toolchains/XcodeDefault.xctoolchain/usr/lib/c++/v1";
  /**
   * Compares directory names as version numbers rather than as plain text, so that the last
   * element after sorting is the highest version.
   */
  private static final Comparator<VirtualFile> VERSION_COMPARATOR = new Comparator<VirtualFile>() {
    @Override
    public int compare(VirtualFile o1, VirtualFile o2) {
      return StringUtil.compareVersionNumbers(o1.getName(), o2.getName());
    }
  };

  @NotNull
  private final XCBuildConfiguration buildConfiguration;
  /**
   * Lets the Clang directory lookup run only once per instance, even when it finds nothing and
   * clangDirectory stays null.
   */
  private boolean clangDirectoryChecked = false;
  private VirtualFile clangDirectory;
  /**
   * Cached only once found; while it is still null, the lookup is repeated on later calls.
   */
  private VirtualFile xcodeBaseFile;

  public ConfigurationSdkAndFrameworksRoot(@NotNull Project project,
                                           @NotNull XCBuildConfiguration configuration,
                                           @NotNull List<AppleFramework> additionalFrameworks) {
    super(project, configuration.getBaseSdk(), additionalFrameworks);

    buildConfiguration = configuration;
  }

  @Override
  public boolean processChildren(PsiElementProcessor<PsiFileSystemItem> processor) {
    final VirtualFile root = getVirtualFile();
    if (root != null && root.isDirectory()) {
      // Each processUnder result is checked, so a processor that returns false ends the whole
      // walk, including the parent's roots.
      if (!processUnder(processor, root.findFileByRelativePath("usr/include"))) return false;
      if (!processUnder(processor, root.findFileByRelativePath("usr/local/include"))) return false;

      if (!clangDirectoryChecked) {
        clangDirectoryChecked = true;
        clangDirectory = calcClangDirectory(root);
      }

      if (clangDirectory != null) {
        if (!processUnder(processor, clangDirectory.findFileByRelativePath("include/"))) return false;
      }

      final String libraryPath = getCppLibraryPath();
      final List<ArchitectureValue> architectures = buildConfiguration.getProductArchitectures();
      for (ArchitectureValue architecture : architectures) {
        // Every product architecture is tried, so armv7 and arm64 may both fall back to the same
        // arm-apple-darwinN folder and hand it to the processor twice.
        VirtualFile archSpecificGccDir = findArchSpecificDir(root.findFileByRelativePath("usr/lib/gcc/"), architecture);
        if (archSpecificGccDir != null) {
          if (!processUnder(processor, archSpecificGccDir.findFileByRelativePath("4.2.1/include/"))) return false;
        }
      }

      for (ArchitectureValue architecture : architectures) {
        if (!processUnder(processor, findArchSpecificDir(root.findFileByRelativePath(libraryPath), architecture))) return false;
      }

      // Resolved after the arch-specific folders; for libc++ it may come from the Xcode toolchain
      // instead of the SDK. The tr1 and ext subfolders are added only when this directory exists.
      final VirtualFile libDir = findCppLibraryDir(root, libraryPath);
      if (!processUnder(processor, libDir)) return false;
      if (libDir != null) {
        if (!processUnder(processor, libDir.findFileByRelativePath("tr1"))) return false;
        if (!processUnder(processor, libDir.findFileByRelativePath("ext"))) return false;
      }
    }

    return super.processChildren(processor);
  }

  @Nullable
  private VirtualFile findCppLibraryDir(VirtualFile root, String path) {
    VirtualFile result = root.findFileByRelativePath(path);
    // Only the libc++ path has a fallback: when the SDK lacks usr/include/c++/v1, the copy inside
    // Xcode's default toolchain is used instead. A missing gcc path simply stays null.
    if ((result == null || !result.exists()) && path.equals(LIBCXX_INCLUDE_PATH)) {
      if (xcodeBaseFile == null) {
        xcodeBaseFile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(Xcode.getBaseFile());
      }
      if (xcodeBaseFile != null) {
        result = xcodeBaseFile.findFileByRelativePath(XCODE_LIBCXX_INCLUDE_PATH);
      }
    }
    return result;
  }

  @NotNull
  private String getCppLibraryPath() {
    // CLANG_CXX_LIBRARY set to libc++ decides at once. Otherwise an OTHER_CFLAGS entry such as
    // '-stdlib=libc++' does, with whitespace around the value trimmed. '-stdlib=libstdc++', or a
    // -stdlib flag without '=', leaves the gcc default.
    if (LIBCPP.equals(buildConfiguration.getBuildSetting("CLANG_CXX_LIBRARY").getString())) {
      return LIBCXX_INCLUDE_PATH;
    }

    for (String option : buildConfiguration.getBuildSetting("OTHER_CFLAGS").getStringList()) {
      if (option.startsWith(STDLIB_FLAG)) {
        final int equalOffset = option.indexOf('=');
        if (equalOffset != -1) {
          if (LIBCPP.equals(option.substring(equalOffset + 1, option.length()).trim())) {
            return LIBCXX_INCLUDE_PATH;
          }
        }
      }
    }

    return GCC_CPP_INCLUDE_PATH;
  }

  public void processFilesToBuildSymbols(PsiElementProcessor<PsiFileSystemItem> processor) {
    final VirtualFile root = getVirtualFile();
    if (root != null && root.isDirectory()) {
      final VirtualFile libDir = findCppLibraryDir(root, getCppLibraryPath());
      if (libDir != null) {
        // Only extension-less files are passed, since C++ standard headers such as vector or map
        // have no suffix. The processor's result is ignored.
        processUnder(processor, libDir, new Condition<VirtualFile>() {
          @Override
          public boolean value(VirtualFile virtualFile) {
            return virtualFile.getExtension() == null;
          }
        });
      }
    }
  }

  @Nullable
  private static VirtualFile findArchSpecificDir(@Nullable VirtualFile parent, @Nullable ArchitectureValue architecture) {
    // A null parent comes from a missing usr/lib/gcc or library folder, and then no directory is
    // searched.
    if (parent == null || architecture == null) return null;

    final String archId = architecture.getId();
    // The exact architecture prefix is tried first. Otherwise i386 and x86_64 both fall back to
    // i686 folders and any arm variant to plain arm, so armv7s ends up checking arm-apple-darwin15
    // down to arm-apple-darwin8.
    VirtualFile result = bruteForceDarwinNum(parent, archId);
    if (result != null) {
      return result;
    }
    if ("i386".equals(archId)) {
      result = bruteForceDarwinNum(parent, "i686");
    }
    else if ("x86_64".equals(archId)) {
      result = bruteForceDarwinNum(parent, "i686");
    }
    else if (archId.startsWith("arm")) {
      result = bruteForceDarwinNum(parent, "arm");
    }

    return result;
  }

  @Nullable
  private static VirtualFile bruteForceDarwinNum(@NotNull VirtualFile parent, @NotNull String prefix) {
    // Numbers are tried from 15 down to 8, so the highest one present wins. For example, with
    // i686-apple-darwin10 and i686-apple-darwin11 both present, darwin11 is returned.
    for (int num = 15; num >= 8; num--) {
      final VirtualFile result = parent.findChild(prefix + "-apple-darwin" + num);
      if (result != null) {
        return result;
      }
    }
    return null;
  }

  @Nullable
  public static VirtualFile calcClangDirectory(VirtualFile clangRoot) {
    Integer clangVersion = XcodeClang.getClangVersion();
    VirtualFile xcodeBase = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(Xcode.getBaseFile());
    VirtualFile clangDir = null;
    VirtualFile clangDirCandidate = clangRoot.findFileByRelativePath("usr/lib/clang/");
    // The given root's usr/lib/clang is tried first. Only if it yields nothing, and an Xcode base
    // exists, are Xcode's clang-ide folder, the default toolchain and then the system
    // /usr/lib/clang tried. The first of these that exists decides the result, even if it holds no
    // usable child.
    if (clangDirCandidate != null) {
      clangDir = findAppropriateClangVersion(clangDirCandidate, clangVersion);
    }
    if (clangDir == null && xcodeBase != null) {
      clangDirCandidate = xcodeBase.findFileByRelativePath("usr/clang-ide/lib/clang/");
      if (clangDirCandidate != null) {
        return findAppropriateClangVersion(clangDirCandidate, clangVersion);
      }

      clangDirCandidate = xcodeBase.findFileByRelativePath("Toolchains/XcodeDefault.xctoolchain/usr/lib/clang/");
      if (clangDirCandidate != null) {
        return findAppropriateClangVersion(clangDirCandidate, clangVersion);
      }

      clangDirCandidate = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(new File("/usr/lib/clang/"));
      if (clangDirCandidate != null) {
        return findAppropriateClangVersion(clangDirCandidate, clangVersion);
      }
    }
    return clangDir;
  }

  @Nullable
  private static VirtualFile findAppropriateClangVersion(final @NotNull VirtualFile parent, Integer clangVersion) {
    // A version of -1 skips the exact lookup. Otherwise the tens give the major and the last digit
    // the minor version: 42 looks for a child named '4.2'. If that child is absent, the child with
    // the highest version-like name is taken.
    if (clangVersion != -1) {
      String dirClangVersion = clangVersion / 10 + "." + clangVersion % 10;
      VirtualFile fileByName = parent.findChild(dirClangVersion);
      if (fileByName != null) {
        return fileByName;
      }
    }
    VirtualFile[] files = parent.getChildren();
    if (files != null) {
      final List<VirtualFile> list = Arrays.asList(files);
      if (!list.isEmpty()) {
        Collections.sort(list, VERSION_COMPARATOR);
        return list.get(list.size() - 1);
      }
    }
    return null;
  }

  @Override
  public boolean processFrameworks(PsiElementProcessor<PsiFileSystemItem> processor,
                                   Set<String> visitedFrameworks,
                                   boolean addPrivateHeaders) {
    final List<PathListEntry> frameworkSearchPaths =
      buildConfiguration.getBuildSetting("FRAMEWORK_SEARCH_PATHS").getPathList();
    // Each search path is turned into a local virtual file, which is null when the path does not
    // exist. The same visitedFrameworks set is then handed on to the parent call.
    for (PathListEntry path : frameworkSearchPaths) {
      if (!AppleFramework.processFrameworksUnder(this, LocalFileSystem.getInstance().findFileByIoFile(path.getFile()),
                                                 processor, visitedFrameworks)) {
        return false;
      }
    }

    return super.processFrameworks(processor, visitedFrameworks, addPrivateHeaders);
  }
}
