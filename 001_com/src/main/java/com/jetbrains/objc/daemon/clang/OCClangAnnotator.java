/*
 * Runs the clang toolchain as an external process on an Objective-C/C/C++ file and turns the
 * diagnostics it reports into editor annotations, following ExternalAnnotator's three phases.
 * collectionInformation snapshots the file text, a companion header and the Xcode build
 * configuration into an OCClangFileInfo. doAnnotate writes those texts into a temporary directory
 * and runs clang in one of two modes. In compile mode, diagnostics come from parsing clang's
 * stderr lines; in analyze mode, they come from the plist file clang writes. apply then maps each
 * 0-based line/column to a document offset and reports it as an error, warning or info according
 * to the message category. createCommandLine, collectIncludePaths and collectFrameworkPaths derive
 * the clang arguments from the build settings, header roots and frameworks.
 */
package com.jetbrains.objc.daemon.clang;

import com.intellij.codeInsight.intention.EmptyIntentionAction;
import com.intellij.codeInspection.SuppressIntentionAction;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.ExternalAnnotator;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileVisitor;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.search.PsiElementProcessor;
import com.jetbrains.cidr.execution.build.MessageConsumer;
import com.jetbrains.cidr.execution.build.XcodeBuildListener;
import com.jetbrains.cidr.toolchains.ClangCompiler;
import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.InvalidSpecException;
import com.jetbrains.cidr.xcode.XcodeClang;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;
import com.jetbrains.apple.sdk.ArchitectureValue;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.cidr.xcode.plist.Plist;
import com.jetbrains.cidr.xcode.plist.PlistDriver;
import com.jetbrains.cidr.lang.OCFileType;
import com.jetbrains.cidr.lang.daemon.OCAnnotator;
import com.jetbrains.cidr.lang.daemon.OCProblemGroup;
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContextUtil;
import com.jetbrains.cidr.lang.psi.OCCastExpression;
import com.jetbrains.cidr.lang.psi.OCCodeFragment;
import com.jetbrains.cidr.lang.psi.OCFile;
import com.jetbrains.cidr.lang.psi.OCMethod;
import com.jetbrains.cidr.lang.psi.OCTypeElement;
import com.jetbrains.cidr.lang.daemon.clang.OCClangMessage;
import com.jetbrains.cidr.lang.daemon.clang.OCClangMessageDescriptor;
import com.jetbrains.cidr.lang.daemon.clang.OCClangMessageFinder;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache;
import com.jetbrains.objc.util.OCElementUtil;
import com.jetbrains.cidr.lang.workspace.OCWorkspace;
import com.jetbrains.cidr.lang.workspace.OCWorkspaceManager;
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerHelper;
import com.jetbrains.cidr.lang.workspace.headerRoots.AppleFramework;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The first type argument is the snapshot produced by the collect phase and consumed by
 * doAnnotate; the second is the message list that doAnnotate hands to apply.
 */
public class OCClangAnnotator extends ExternalAnnotator<OCClangFileInfo, List<OCClangMessage>> {
  static final Logger LOG = Logger.getInstance("#com.jetbrains.objc.daemon.clang.OCClangAnnotator");
  private static final String ANNOTATOR_NAME = "Clang Annotator";
  /**
   * Stored as project user data and set the first time a clang launch fails with "Argument list
   * too long". It gates only the logging of the command line, so that this happens once per
   * project; later runs still start the process.
   */
  private static final Key<Boolean> DISABLED_KEY = Key.create(ANNOTATOR_NAME + ".disabled");

  @Nullable
  @Override
  public OCClangFileInfo collectInformation(@NotNull PsiFile file, @NotNull Editor editor, boolean hasErrors) {
    // The editor path always requests include paths and compile mode, and it ignores hasErrors.
    return collectionInformation(file, true, OCClangFileInfo.Mode.COMPILE);
  }

  @Nullable
  public OCClangFileInfo collectionInformation(@NotNull PsiFile file, boolean useIncludePaths, @NotNull OCClangFileInfo.Mode clangMode) {
    // Non-OC files, code fragments, projects whose symbol tables are not loaded yet, and modes
    // disabled for the project all produce no annotation.
    if (!(file instanceof OCFile) ||
        (file instanceof OCCodeFragment) ||
        !FileSymbolTablesCache.areSymbolsLoaded(file.getProject()) ||
        !clangMode.isEnabled(file.getProject())) {
      return null;
    }
    OCFile ocFile = (OCFile)file;

    String headerFileName = null;
    String headerContent = null;
    // This is captured before ocFile may be swapped for the root file, so that doAnnotate still
    // knows which of the two written files to keep diagnostics for.
    boolean isHeader = ocFile.isHeader();

    // Only an Xcode build configuration supplies the build settings and the SDK that
    // createCommandLine reads.
    if (!(OCInclusionContextUtil.getActiveConfiguration(ocFile) instanceof XCBuildConfiguration)) {
      return null;
    }
    XCBuildConfiguration configuration = (XCBuildConfiguration)OCInclusionContextUtil.getActiveConfiguration(ocFile);
    if (ocFile.isHeader()) {
      // The analyzer is never run on headers.
      if (clangMode == OCClangFileInfo.Mode.ANALYZE) {
        return null;
      }
      PsiFile rootFile = OCInclusionContextUtil.headerContext(ocFile).getRootFile();
      if (rootFile != null) {
        // A header that has a root file but no backing virtual file is skipped. A header without a
        // root file keeps headerFileName null and is compiled on its own.
        if (ocFile.getVirtualFile() == null) {
          return null;
        }
        headerFileName = ocFile.getName();
        headerContent = ocFile.getText();
        // If the root file is not an OCFile, ocFile remains the header itself.
        if (rootFile instanceof OCFile) {
          ocFile = (OCFile)rootFile;
        }
      }
    }
    else {
      OCFile classHeader = ocFile.getAssociatedFileWithSameName();
      if (classHeader != null) {
        headerFileName = classHeader.getName();
        headerContent = classHeader.getText();
      }
    }
    // The parent directory of the file that will be compiled becomes the first include path in
    // collectIncludePaths.
    VirtualFile sourceFile = ocFile.getVirtualFile();
    VirtualFile sourceParent = sourceFile != null ? sourceFile.getParent() : null;
    // Because && binds tighter than ||, this returns null either when include paths are wanted but
    // there is no base SDK, or when there is no parent directory at all.
    if (useIncludePaths && configuration.getBaseSdk() == null || sourceParent == null) {
      return null;
    }
    // The texts are copied into the snapshot here so that doAnnotate works from strings and never
    // touches the PSI.
    return new OCClangFileInfo(ocFile.getName(), headerFileName, sourceParent.getCanonicalPath(),
                               ocFile.getText(), headerContent, isHeader, ocFile.getKind(), configuration, file.getProject(),
                               OCCompilerHelper.isArcEnabled(ocFile), useIncludePaths, clangMode);
  }

  @Nullable
  @Override
  public List<OCClangMessage> doAnnotate(OCClangFileInfo info) {
    File tempDir = null;
    try {
      tempDir = FileUtil.createTempDirectory("appcode", null, true);
      if (!tempDir.exists()) {
        if (!tempDir.mkdirs()) {
          throw new IOException("Can't create the temp directory");
        }
      }
      File sourceFile = new File(tempDir, info.getFileName());
      FileUtil.writeToFile(sourceFile, info.getContent());
      // The canonical form is used so that this path matches, by string, the file paths that clang
      // reports in its stderr lines and in the plist.
      String sourceFilePath = sourceFile.getCanonicalPath();
      String headerFilePath = null;
      if (info.getHeaderFileName() != null) {
        File headerFile = new File(tempDir, info.getHeaderFileName());
        FileUtil.writeToFile(headerFile, info.getHeaderContent());
        headerFilePath = headerFile.getCanonicalPath();
      }
      switch (info.getClangMode()) {
        case COMPILE:
          // The source is always what gets compiled. Diagnostics are filtered to the header's path
          // when the edited file is a header, and to the source's path otherwise.
          return runCompiler(info, info.isHeader() ? headerFilePath : sourceFilePath, sourceFilePath);
        case ANALYZE:
          // The plist is placed inside the temporary directory, so it is removed together with the
          // directory.
          File plistFile = new File(tempDir, "analyzer.plist");
          return runAnalyzer(info, sourceFilePath, plistFile);
        default:
          return null;
      }
    }
    catch (IOException e) {
      LOG.error(e);
    }
    catch (ExecutionException e) {
      LOG.error("Exception while executing the analyzer process:", e);
    }
    finally {
      if (tempDir != null) FileUtil.delete(tempDir);
    }
    return null;
  }

  /**
   * Builds the command under a read action, runs clang synchronously, and feeds each stderr line
   * to XcodeBuildListener, which calls back into the consumer below. It returns null when no clang
   * binary is found or when the argument list is too long.
   */
  private static List<OCClangMessage> runCompiler(final OCClangFileInfo info, final String fileName, final String sourceFilePath) throws ExecutionException {
    final List<OCClangMessage> result = new ArrayList<>();
    Computable<GeneralCommandLine> computable = new Computable<GeneralCommandLine>() {
      @Override
      public GeneralCommandLine compute() {
        return createCommandLine(info, sourceFilePath, null);
      }
    };
    // A read action is needed because createCommandLine reads the workspace, the virtual file
    // system and the project file index.
    GeneralCommandLine commandLine = ApplicationManager.getApplication().runReadAction(computable);
    if (commandLine == null) return null;
    ProcessOutput output;
    try {
      CapturingProcessHandler processHandler = new CapturingProcessHandler(commandLine);
      output = processHandler.runProcess();
    }
    catch (ExecutionException e) {
      // Long -I and -F lists can exceed the operating system's argument limit. That case is
      // swallowed and logged once per project with size statistics; any other launch failure
      // propagates to doAnnotate.
      if (e.getMessage().contains("Argument list too long")) {
        Project project = info.getProject();
        if (project.getUserData(DISABLED_KEY) == null) {
          project.putUserData(DISABLED_KEY, true);
          LOG.error(describeCommandLine(info, commandLine), e);
        }
        return null;
      }
      throw e;
    }
    // Only the overload that carries file, group and position details collects messages; the other
    // two overloads discard theirs.
    MessageConsumer messageConsumer = new MessageConsumer() {
      @Override
      public void addMessage(int category, String message) {
      }

      @Override
      public void addMessage(int category, @Nullable String file, @Nullable String directory, @NotNull String message,
                             @Nullable String messageGroup, @Nullable String suppressionGroup,
                             @Nullable MessageConsumer.Position position, @Nullable MessageConsumer.Range range1,
                             @Nullable MessageConsumer.Range range2) {
        // Diagnostics for other files, such as headers included from the source, are dropped.
        if (isSamePath(file, fileName)) {
          // The descriptor is looked up by message text. Unknown texts are logged and dropped. A
          // message is kept only when its descriptor is found and isMessageIDSupported answers
          // false for its ID.
          OCClangMessageDescriptor messageDescriptor = OCClangMessageFinder.getInstance().findMessageDescriptor(message);
          if (messageDescriptor == null) {
            LOG.warn("Error message \"" + message + "\" was not found");
          }
          else if (!OCClangMessageFinder.getInstance().isMessageIDSupported(messageDescriptor.getID())) {
            result.add(new OCClangMessage(category, message, file, messageGroup, suppressionGroup, position, range1, range2, directory));
          }
        }
      }

      @Override
      public void addMessage(int category, @Nullable String file, @NotNull String message, @NotNull Navigatable navigatable) {
      }
    };
    // Only stderr is parsed; stdout is not read.
    for (String line : output.getStderrLines()) {
      XcodeBuildListener.processCompilerMessage(line, messageConsumer);
    }
    return result;
  }

  /**
   * Produces a single log line, for example "; Command length: 150000; Project files: 3000;
   * Library files: 800; Frameworks: 40; Command line: ...". The counts help relate the command
   * length to the size of the workspace.
   */
  private static String describeCommandLine(OCClangFileInfo info, GeneralCommandLine commandLine) {
    OCWorkspace workspace = OCWorkspaceManager.getWorkspace(info.getProject());
    String command = commandLine.getCommandLineString();
    int projectFiles = workspace.getProjectFiles().size();
    int libraries = workspace.getAllLibraryFiles().size();
    int frameworks = XcodeMetaData.getInstance(info.getProject()).getReferencedFrameworks().size();

    StringBuilder sb = new StringBuilder();
    sb.append("; Command length: ");
    sb.append(command.length());

    sb.append("; Project files: ");
    sb.append(projectFiles);

    sb.append("; Library files: ");
    sb.append(libraries);

    sb.append("; Frameworks: ");
    sb.append(frameworks);

    sb.append("; Command line: ");
    sb.append(command);
    return sb.toString();
  }

  /**
   * Runs clang --analyze, which writes a plist. The exit code and output are not examined, and a
   * missing plist yields null. The plist must list exactly one file, and that file must equal the
   * source path; otherwise the result is null. Plist parsing errors are rethrown as IOException so
   * that doAnnotate logs them.
   */
  private static List<OCClangMessage> runAnalyzer(OCClangFileInfo info, String fileName, File plistFile) throws ExecutionException, IOException {
    List<OCClangMessage> result = new ArrayList<>();

    final String sourceFilePath = fileName;
    final String plistFilePath = plistFile.getCanonicalPath();

    Computable<GeneralCommandLine> computable = new Computable<GeneralCommandLine>() {
      @Override
      public GeneralCommandLine compute() {
        return createCommandLine(info, sourceFilePath, plistFilePath);
      }
    };
    GeneralCommandLine commandLine = ApplicationManager.getApplication().runReadAction(computable);
    if (commandLine == null) return null;
    CapturingProcessHandler processHandler = new CapturingProcessHandler(commandLine);
    processHandler.runProcess();

    if (!plistFile.exists()) {
      return null;
    }

    try {
      Plist plist = PlistDriver.readAnyFormat(plistFile);
      List<Dictionary> diagnostics = plist.getAttributeList("diagnostics", Dictionary.class, Collections.emptyList());
      List<String> files = plist.getAttributeList("files", String.class, Collections.emptyList());
      // An empty file list yields null rather than an empty list.
      if (files.isEmpty()) {
        return null;
      }
      if (files.size() > 1) {
        LOG.warn("Wrong number of files in " + plistFile.getName() + "; processing: " + sourceFilePath + "; files:" + StringUtil.join(files, ", "));
        return null;
      }

      // The comparison is an exact string match against the canonical temporary path passed in as
      // fileName.
      if (!sourceFilePath.equals(files.get(0))) {
        LOG.warn("Incorrect file in " + plistFile.getName() + ": required: " + sourceFilePath + "; was: " + files.get(0));
        return null;
      }

      for (Dictionary diagnostic : diagnostics) {
        String category = diagnostic.getString("category");
        String description = diagnostic.getString("description");
        Dictionary location = diagnostic.getDictionary("location", Dictionary.EMPTY_DICTIONARY);
        Long line = location.getAttribute("line", Long.class);
        Long col = location.getAttribute("col", Long.class);
        // Diagnostics that lack any of category, description, line or column are skipped silently.
        if (category == null || description == null || line == null || col == null) {
          continue;
        }
        MessageConsumer.Position position = new MessageConsumer.Position(line.intValue() - 1, col.intValue() - 1);
        // analyzer findings are reported as warnings
        OCClangMessage msg = new OCClangMessage(5, description, sourceFilePath, category, null, position, null,
                                                null, null);
        result.add(msg);

      }
    }
    catch (RuntimeException e) {
      throw new IOException(e);
    }
    return result;
  }

  /**
   * Case is folded before pathsEqual, so "/tmp/X/Foo.m" and "/tmp/x/foo.m" count as the same path.
   */
  private static boolean isSamePath(@Nullable String file, @Nullable String fileName) {
    // Compare both paths ignoring case
    return FileUtil.pathsEqual(StringUtil.toLowerCase(file), StringUtil.toLowerCase(fileName));
  }

  @Nullable
  static GeneralCommandLine createCommandLine(OCClangFileInfo info, String sourceFilePath, @Nullable String plistFilePath) {
    String path = XcodeClang.getClangPath();
    if (path == null) {
      return null;
    }
    GeneralCommandLine result = new GeneralCommandLine();
    result.setExePath(path);
    XCBuildConfiguration configuration = info.getConfiguration();
    List<ArchitectureValue> productArchitectures = configuration.getProductArchitectures();
    if (!productArchitectures.isEmpty()) {
      // Only the first product architecture is passed to clang.
      result.addParameters("-arch", productArchitectures.get(0).getId());
    }
    result.addParameters(ClangCompiler.getLanguageOption(info.getKind()));
    String langstandard = null;
    String stdlib = null;
    // C++ kinds read the C++ standard and library settings; all other kinds read only the C
    // standard, so stdlib stays null for them.
    if (info.getKind().isCpp()) {
      langstandard = configuration.getBuildSetting("CLANG_CXX_LANGUAGE_STANDARD").getString();
      stdlib = configuration.getBuildSetting("CLANG_CXX_LIBRARY").getString();
    } else {
      langstandard = configuration.getBuildSetting("GCC_C_LANGUAGE_STANDARD").getString();
    }
    if (langstandard != null) {
      result.addParameter("-std=" + langstandard);
    }
    if (stdlib != null) {
      result.addParameter("-stdlib=" + stdlib);
    }
    // The ARC choice was computed in the collect phase through OCCompilerHelper.
    result.addParameter(info.isArc() ? "-fobjc-arc" : "-fno-objc-arc");
    if (info.useIncludePaths()) {
      AppleSdk baseSdk = info.getConfiguration().getBaseSdk();
      if (baseSdk != null) {
        // The minimum OS version is set to the base SDK's own version string. Platform types other
        // than these three add no minimum-version flag, but they still get -isysroot.
        switch (baseSdk.getPlatform().getType()) {
          case MACOS:       result.addParameter("-mmacosx-version-min=" + baseSdk.getVersionString()); break;
          case IOS_SIMULATOR: result.addParameter("-mios-simulator-version-min=" + baseSdk.getVersionString()); break;
          case IOS:         result.addParameter("-miphoneos-version-min=" + baseSdk.getVersionString()); break;
          default:
            break;
        }
        result.addParameters("-isysroot", baseSdk.getHomePath());
      }
      String prefixHeaderPath = configuration.getBuildSetting("GCC_PREFIX_HEADER").getAbsolutePath();
      // Only a prefix header that ends in ".pch" is force-included.
      if (prefixHeaderPath != null && prefixHeaderPath.endsWith(".pch")) {
        result.addParameters("-include", prefixHeaderPath);
      }

      Collection<String> paths = collectIncludePaths(info);
      for (String includePath : paths) {
        result.addParameter("-I" + includePath);
      }

      Collection<String> frameworkPaths = collectFrameworkPaths(info);
      for (String frameworkPath : frameworkPaths) {
        result.addParameter("-F" + frameworkPath);
      }
    }
    // Each definition is passed as it stands; for example, "DEBUG=1" becomes "-DDEBUG=1".
    for (String value : configuration.getBuildSetting("GCC_PREPROCESSOR_DEFINITIONS").getStringList()) {
      result.addParameter("-D" + value);
    }

    // Modules are enabled only when the setting is exactly "YES".
    if ("YES".equals(configuration.getBuildSetting("CLANG_ENABLE_MODULES").getString())) {
      result.addParameter("-fmodules");
    }

    // These flags make clang print source ranges and category names with each diagnostic, so that
    // they appear in the stderr lines that runCompiler parses.
    result.addParameter("-fdiagnostics-print-source-range-info");
    result.addParameter("-fdiagnostics-show-category=name");
    result.addParameter("-fasm-blocks");
    result.addParameter("-fpascal-strings");

    result.addParameter("-Wno-#pragma-messages");

    result.addParameters("-S");
    result.addParameter("-O0");

    switch (info.getClangMode()) {
      case COMPILE:
        // In compile mode, output goes to /dev/null, so only the diagnostics on stderr matter.
        result.addParameters("-c", sourceFilePath);
        result.addParameters("-o", "/dev/null");
        break;
      case ANALYZE:
        // In analyze mode, the -o target is the plist that runAnalyzer reads back.
        result.addParameters("--analyze", sourceFilePath);
        result.addParameters("-o", plistFilePath);
        break;
      default:
        break;
    }
    return result;
  }

  /**
   * The LinkedHashSet drops duplicates and keeps insertion order, so the file's own directory
   * comes first among the -I flags. Project header roots contribute the directory of each OC file
   * they contain. Recursive search paths are walked for OC files, and non-recursive paths are
   * added as they stand.
   */
  private static Collection<String> collectIncludePaths(OCClangFileInfo info) {
    XCBuildConfiguration configuration = info.getConfiguration();
    final Set<String> paths = new LinkedHashSet<>();
    paths.add(info.getParentDir());

    for (com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchRoot root : configuration.getProjectHeadersRoots().getRoots()) {
      root.processChildren(new PsiElementProcessor<PsiFileSystemItem>() {
        @Override
        public boolean execute(@NotNull PsiFileSystemItem item) {
          VirtualFile file = item instanceof OCFile ? item.getVirtualFile() : null;
          VirtualFile parent = file != null ? file.getParent() : null;
          if (parent != null) {
            paths.add(parent.getPath());
          }
          return true;
        }
      });
    }

    for (HeadersSearchPath path : configuration.getAllHeaderSearchPaths()) {
      if (path.isRecursive()) {
        VirtualFile pathVFile = LocalFileSystem.getInstance().findFileByIoFile(path.getFile());
        if (pathVFile != null) {
          VfsUtilCore.visitChildrenRecursively(pathVFile, new VirtualFileVisitor() {
            @Override
            public boolean visitFile(@NotNull VirtualFile file) {
              if (file.isDirectory()) {
                // Returning false for an excluded directory stops the visitor from descending into
                // it.
                return !ProjectRootManager.getInstance(info.getProject()).getFileIndex().isExcluded(file);
              }
              else if (file.getFileType() instanceof OCFileType) {
                // For each OC file found under a recursive root, its parent directory is added,
                // not the root itself.
                paths.add(file.getParent().getPath());
              }
              return true;
            }
          });
        }
      }
      else if (!"/usr/include".equals(path.getPath())) {
        paths.add(path.getPath());
      }
    }
    return paths;
  }

  /**
   * clang's -F expects the directory that contains a .framework bundle. For example, a framework
   * at "/Lib/Foo.framework" contributes "/Lib". Frameworks without a virtual file are skipped.
   */
  private static Collection<String> collectFrameworkPaths(OCClangFileInfo info) {
    XCBuildConfiguration configuration = info.getConfiguration();
    final Set<String> paths = new LinkedHashSet<>();

    for (AppleFramework framework : XcodeMetaData.getInstance(info.getProject()).getConfigurationFrameworks(configuration)) {
      VirtualFile file = framework.getVirtualFile();
      VirtualFile parentDir = file != null ? file.getParent() : null;
      if (parentDir != null) {
        paths.add(parentDir.getPath());
      }
    }
    return paths;
  }

  @Override
  public void apply(@NotNull final PsiFile file, List<OCClangMessage> result, @NotNull final AnnotationHolder holder) {
    apply(file, result, new OCClangMessageHolder() {

      @Override
      public void addErrorMessage(@NotNull PsiElement element, @NotNull OCClangMessage message) {
        Annotation annotation = holder.createErrorAnnotation(element, message.getDisplayableMessage());
        // The range used for the problem group includes macro expansions around the element, not
        // only the element's own text range.
        applyAnnotation(OCElementUtil.getRangeWithMacros(element), message, annotation, true);
      }

      @Override
      public void addErrorMessage(@NotNull TextRange textRange, @NotNull OCClangMessage message) {
        applyAnnotation(textRange, message, holder.createErrorAnnotation(textRange, message.getDisplayableMessage()), true);
      }

      @Override
      public void addWarningMessage(@NotNull PsiElement element, @NotNull OCClangMessage message) {
        Annotation annotation = holder.createWarningAnnotation(element, message.getDisplayableMessage());
        applyAnnotation(OCElementUtil.getRangeWithMacros(element), message, annotation, true);
      }

      @Override
      public void addWarningMessage(@NotNull TextRange textRange, @NotNull OCClangMessage message) {
        applyAnnotation(textRange, message, holder.createWarningAnnotation(textRange, message.getDisplayableMessage()), true);
      }

      @Override
      public void addInfoMessage(@NotNull PsiElement element, @NotNull OCClangMessage message) {
        Annotation annotation = holder.createInfoAnnotation(element, message.getDisplayableMessage());
        applyAnnotation(OCElementUtil.getRangeWithMacros(element), message, annotation, false);
      }

      @Override
      public void addInfoMessage(@NotNull TextRange textRange, @NotNull OCClangMessage message) {
        applyAnnotation(textRange, message, holder.createInfoAnnotation(textRange, message.getDisplayableMessage()), false);
      }

      // The problem group carries the message's group and suppression group, which are used for
      // the suppress actions. A placeholder intention titled with the annotator name is always
      // registered. Suppress quick fixes are added only when the holder can create quick fixes.
      private void applyAnnotation(TextRange range, OCClangMessage message, Annotation annotation, boolean attachQuickFixes) {
        OCProblemGroup problemGroup = new OCProblemGroup(
          message.getMessageGroup(), message.getSuppressionGroup(), (OCFile)file, range
        );
        annotation.setProblemGroup(problemGroup);
        if (attachQuickFixes) {
          annotation.registerFix(new EmptyIntentionAction(ANNOTATOR_NAME));
          if (holder instanceof OCAnnotator.AnnotationAndQuickFixHolder) {
            for (SuppressIntentionAction action : problemGroup.getSuppressActions(null)) {
              ((OCAnnotator.AnnotationAndQuickFixHolder)holder).createQuickFix(annotation, action);
            }
          }
        }
      }
    });
  }

  /**
   * Nothing happens when the file has no document or virtual file, or when doAnnotate returned
   * null. For each message, range1 and range2 are both highlighted when present. The position is
   * used only when range2 is absent, so a message with range1 and a position but no range2 is
   * reported twice.
   */
  public void apply(@NotNull final PsiFile file, List<OCClangMessage> result, @NotNull final OCClangMessageHolder holder) {
    Document document = file.getViewProvider().getDocument();
    VirtualFile virtualFile = file.getVirtualFile();
    if (document == null || virtualFile == null) return;
    if (result == null) return;
    for (OCClangMessage msg : result) {
      MessageConsumer.Position position = msg.getPosition();
      MessageConsumer.Range startRange = msg.getRange1();
      MessageConsumer.Range endRange = msg.getRange2();

      if (startRange != null) {
        highlightRange(document, holder, msg, startRange);
      }
      if (endRange != null) {
        highlightRange(document, holder, msg, endRange);
      }
      else if (position != null) {
        highlightPosition(file, document, holder, msg, position);
      }
    }
  }

  private static void highlightPosition(PsiFile file, Document document, OCClangMessageHolder holder, OCClangMessage msg, @NotNull MessageConsumer.Position pos) {
    // The lookup stops here when the position is out of the document's bounds.
    int offset = toOffset(document, pos);
    if (offset == -1) return;

    PsiElement element = file.findElementAt(offset);
    PsiElement parent = element != null ? element.getParent() : null;
    // The special cases below apply only when the clang position falls exactly on the start of the
    // enclosing element.
    if (parent != null && parent.getTextRange().getStartOffset() == offset) {
      if (parent instanceof OCMethod) {
        OCMethod method = (OCMethod)parent;
        // For a method, every selector part is highlighted instead of the single token at the
        // position.
        for (PsiElement selector : method.getSelectors()) {
          reportRange(holder, msg, selector.getTextRange());
        }
        return;
      }
      // For a cast, the type element is highlighted. A cast without a type element falls through
      // to the token-level report below.
      if (parent instanceof OCCastExpression) {
        OCCastExpression cast = (OCCastExpression)parent;
        OCTypeElement typeElement = cast.getTypeElement();
        if (typeElement != null) {
          reportRange(holder, msg, typeElement.getTextRange());
          return;
        }
      }
    }

    if (element != null) {
      // Category 4 maps to an error and 5 to a warning, while 3 and 6 map to info; any other
      // category is not shown.
      switch (msg.getCategory()) {
        case 3:
        case 6:
          holder.addInfoMessage(element, msg);
          break;
        case 4:
          holder.addErrorMessage(element, msg);
          break;
        case 5:
          holder.addWarningMessage(element, msg);
          break;
        default:
          break;
      }
    }
  }

  /**
   * Both ends are converted with toOffset. A range with an unconvertible end, or with its start
   * after its finish, is dropped. Equal ends produce an empty range.
   */
  private static void highlightRange(Document document, OCClangMessageHolder holder, OCClangMessage msg, @NotNull MessageConsumer.Range range) {
    int off1 = toOffset(document, range.getStart());
    int off2 = toOffset(document, range.getFinish());
    if (off1 == -1 || off2 == -1 || off1 > off2) return;

    reportRange(holder, msg, new TextRange(off1, off2));
  }

  /**
   * This uses the same category mapping as highlightPosition, applied to a text range instead of
   * an element.
   */
  private static void reportRange(OCClangMessageHolder holder, OCClangMessage msg, TextRange textRange) {
    switch (msg.getCategory()) {
      case 3:
      case 6:
        holder.addInfoMessage(textRange, msg);
        break;
      case 4:
        holder.addErrorMessage(textRange, msg);
        break;
      case 5:
        holder.addWarningMessage(textRange, msg);
        break;
      default:
        break;
    }
  }

  private static int toOffset(Document document, @Nullable MessageConsumer.Position pos) {
    if (pos == null) {
      return -1;
    }

    int line = pos.getLine();
    int column = pos.getColumn();
    if (line < 0 || line >= document.getLineCount()) {
      LOG.error("Wrong line number: " + line + ">=" + document.getLineCount());
      return -1;
    }

    int lineLength = document.getLineEndOffset(line) - document.getLineStartOffset(line);
    if (column < 0 || column > lineLength) {
      LOG.error("Wrong column number: " + column + ">" + lineLength);
      return -1;
    }

    return document.getLineStartOffset(line) + column;
  }
}
