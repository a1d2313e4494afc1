/*
 * Prepares an app built from an Xcode configuration for launch and collects or re-signs its
 * binaries. doInstall lets run-configuration extensions install into the bundle, then installs on
 * a device or picks a simulator bundle or plain executable path, lets extensions patch the command
 * line, and finishes configuring it inside a read action. getBinaryFiles gathers the executable
 * plus framework binaries by walking target dependencies and linked frameworks recursively, with
 * visited sets shared across the recursion. codesignBinary re-signs a binary with the certificate
 * fingerprint of the main executable, falling back to the CODE_SIGN_IDENTITY build setting;
 * runTool turns launch failures and nonzero exits into ExecutionException.
 */
package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.util.ExecUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.SmartList;
import com.intellij.util.containers.FileCollectionFactory;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.execution.deviceSupport.AMDevice;
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceUtil;
import com.jetbrains.cidr.xcode.model.PBXBuildFile;
import com.jetbrains.cidr.xcode.model.PBXBuildPhase;
import com.jetbrains.cidr.xcode.model.PBXNativeTarget;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppCodeInstaller extends OCInstaller {
  /**
   * Logger category is "#" plus the package name, e.g. "#com.jetbrains.cidr.execution".
   */
  public static final Logger LOG = Logger.getInstance("#" + AppCodeInstaller.class.getPackage().getName());

  /**
   * Read from the execution environment; only an explicit Boolean.TRUE sets the skip flag, so a
   * missing value or FALSE leaves it false.
   */
  public static final Key<Boolean> SKIP_OS_ACTIVITY_DT_OVERRIDE = Key.create("SKIP_OS_ACTIVITY_DT_OVERRIDE");

  @NotNull protected final AppCodeRunConfiguration myRunConfiguration;

  @NotNull protected final BaseBuildConfiguration myBuildConfiguration;
  @NotNull protected final CidrProgramParameters myAppParameters;

  @NotNull private final ConfigurationExtensionContext myContext;

  private final boolean mySkipOsActivityDtOverride;

  public AppCodeInstaller(@NotNull final AppCodeRunConfiguration runConfiguration,
                          @NotNull ExecutionEnvironment environment,
                          @NotNull BaseBuildConfiguration buildConfiguration,
                          @Nullable File bundleToInstall,
                          @NotNull File executable,
                          boolean runWithArch,
                          @NotNull final CidrProgramParameters runParams,
                          @NotNull ConfigurationExtensionContext context) {
    super(environment, executable, bundleToInstall, runWithArch);
    myRunConfiguration = runConfiguration;
    myBuildConfiguration = buildConfiguration;
    myAppParameters = runParams;
    myContext = context;
    mySkipOsActivityDtOverride = SKIP_OS_ACTIVITY_DT_OVERRIDE.get(environment) == Boolean.TRUE;
  }

  @NotNull
  public Set<File> getBinaryFiles() {
    // The canonical file set collapses different paths to the same file into one entry.
    final Set<File> files = FileCollectionFactory.createCanonicalFileSet();
    files.add(myExecutable);
    // Framework binaries are gathered only for a full BuildConfiguration; any other
    // BaseBuildConfiguration yields just the executable.
    if (myBuildConfiguration instanceof BuildConfiguration) {
      getDynamicLibraryBinaries((BuildConfiguration)myBuildConfiguration, files, new HashSet<>(), new HashSet<>());
    }
    //noinspection ConstantConditions
    return Collections.unmodifiableSet(files);
  }

  /**
   * Adds to files the binary of every framework this configuration's target depends on, directly
   * or transitively. The two processed sets are shared through the recursion, so each dependency
   * target and each framework build file is expanded at most once.
   */
  protected void getDynamicLibraryBinaries(@NotNull final BuildConfiguration buildConfiguration,
                                           final Set<File> files,
                                           @NotNull final Set<PBXBuildFile> processedFrameworks,
                                           @NotNull final Set<PBXTarget> processedTargets) {
    final XcodeMetaData xcodeMetaData = XcodeMetaData.getInstance(buildConfiguration.getProjectFile().getProject());
    final PBXTarget target = buildConfiguration.getTarget();
    final List<PBXTarget> dependencies = new SmartList<>();
    for (PBXTarget dependencyTarget : xcodeMetaData.getTargetDependencies(target)) {
      // add returns false for a target already seen, which skips it; non-framework dependencies
      // are still marked as processed but never followed.
      if (processedTargets.add(dependencyTarget) && dependencyTarget.isFramework()) {
        dependencies.add(dependencyTarget);
      }
    }
    for (final PBXBuildFile buildFile : target.getBuildFiles(PBXBuildPhase.Type.FRAMEWORKS)) {
      if (!processedFrameworks.add(buildFile)) {
        continue;
      }
      final PBXReference fileRef = buildFile.getFileRef();
      if (fileRef != null) {
        // Every loaded project is searched, so a product matched in several projects adds several
        // linked targets.
        for (PBXProjectFile projectFile : xcodeMetaData.getAllProjects()) {
          final PBXNativeTarget linkedTarget = projectFile.findTargetForProduct(fileRef, buildConfiguration);
          if (linkedTarget != null) {
            dependencies.add(linkedTarget);
          }
        }
      }
    }
    for (PBXTarget dependency : dependencies) {
      final BuildConfiguration configuration = buildConfiguration.getWithTarget(dependency);
      // Dependencies with no configuration for this build are skipped entirely, including their
      // own dependencies.
      if (configuration != null) {
        getDynamicLibraryBinaries(configuration, files, processedFrameworks, processedTargets);
        File file = configuration.getProductFile();
        if (file != null) {
          // A framework product is a bundle directory whose binary sits inside it, named after the
          // bundle without its extension: Foo.framework becomes Foo.framework/Foo.
          if (configuration.getTarget().isFramework()) {
            file = new File(file, FileUtilRt.getNameWithoutExtension(file.getName()));
          }
          files.add(file);
        }
      }
    }
  }

  @NotNull
  public BaseBuildConfiguration getBuildConfiguration() {
    return myBuildConfiguration;
  }

  @Override
  @NotNull
  public AppCodeRunConfiguration getRunConfiguration() {
    return myRunConfiguration;
  }

  @Override
  public List<String> getSupportedExecutorIDs() {
    List<String> ids = new ArrayList<>(super.getSupportedExecutorIDs());
    // Adds coverage runs to whatever executors the base installer supports.
    ids.add("Coverage");
    return ids;
  }

  @NotNull
  public GeneralCommandLine doInstall() throws ExecutionException {
    final GeneralCommandLine cl = new GeneralCommandLine();

    final AppCodeRunConfigurationExtensionManager extensionManager = AppCodeRunConfigurationExtensionManager.Companion.getInstance();
    // Extensions modify the bundle before it is installed on a device, so the device receives the
    // modified bundle.
    extensionManager.installIntoApplicationBundle(myRunConfiguration, myEnvironment, myBuildConfiguration, myExecutable);

    final BuildDestination destination = myBuildConfiguration.getDestination();
    if (destination.isDevice()) {
      final AMDevice device = destination.getDeviceSafe();
      // The install call fills cl; the executable name is then appended to the exe path it stored
      // there.
      AMDeviceUtil.installApplicationInBackgroundAndAcquireDebugInfo(
        device, shouldStartDebugServerOnDevice(), myBundleToInstall, myBuildConfiguration.getProject(), cl);
      cl.setExePath(cl.getExePath() + "/" + myExecutable.getName());
    }
    else {
      // For a simulator the executable's parent directory (the bundle) is launched; otherwise the
      // executable itself.
      File bundleOrExecutable = destination.isSimulator() ? myExecutable.getParentFile() : myExecutable;
      cl.setExePath(bundleOrExecutable.getAbsolutePath());
    }

    // Patching runs after the exe path is set, so extensions see the final path.
    extensionManager.patchCommandLine(myRunConfiguration, myEnvironment, cl, myContext);

    // Configuration needs read access; an ExecutionException thrown inside propagates through the
    // ThrowableComputable.
    return ApplicationManager.getApplication().runReadAction((ThrowableComputable<GeneralCommandLine, ExecutionException>)() -> {
      createCommandLineBuilder().configureCommandLine(cl);
      return cl;
    });
  }

  @NotNull
  protected CidrCommandLineConfigurator createCommandLineBuilder() {
    return new OCCommandLineConfigurator(
      getProject(),
      myAppParameters, myBuildConfiguration.getPlatform(), myBuildConfiguration.getRunArchitecture(),
      myBuildConfiguration.getConfigurationBuildPath(), isRunWithArch(), mySkipOsActivityDtOverride);
  }

  @NotNull
  static ProcessOutput runTool(String workingDir, @NlsContexts.DialogMessage String errorMessage, List<String> commands) throws ExecutionException {
    final ProcessOutput output;
    try {
      output = ExecUtil.execAndGetOutput(new GeneralCommandLine(commands).withWorkDirectory(workingDir));
    }
    catch (ExecutionException e) {
      LOG.warn("execution failed: " + StringUtil.join(commands, " ") + "\n", e);
      throw e;
    }
    if (output.getExitCode() != 0) {
      @NlsSafe String stderr = output.getStderr();
      LOG.warn("execution failed: " + StringUtil.join(commands, " ") + "\n" + stderr);
      throw new ExecutionException(errorMessage + ":\n\n" + stderr);
    }
    //noinspection ConstantConditions
    return output;
  }

  @NotNull
  public static File codesignBinary(@NotNull final BuildConfiguration buildConfiguration,
                                    @Nullable File mainExecutable,
                                    @NotNull String binaryPath,
                                    @NotNull String binaryName) throws ExecutionException {
    // With no explicit main executable, the configuration's product file is the one whose
    // signature is copied.
    final String mainExecutablePath = mainExecutable == null ? buildConfiguration.getProductFilePath() : mainExecutable.getPath();
    final File binary = new File(binaryPath, binaryName);

    String signature = null;
    try {
      final File tmpDir = FileUtil.createTempDirectory(binaryName + "Codesign", null);
      try {
        LOG.info("Reading executable signature from " + mainExecutablePath);
        // codesign writes the extracted certificates as codesign0, codesign1 and so on into the
        // working directory; codesign0, the leaf certificate, is read next.
        runTool(tmpDir.getPath(), AppCodeBundle.message("dialog.message.cannot.sign", binaryName),
                Arrays.asList("/usr/bin/codesign", "-d", "--extract-certificates", mainExecutablePath));
        LOG.info("Reading fingerprint from " + new File(tmpDir, "codesign0"));
        final String fingerprint =
          runTool(
            tmpDir.getPath(),
            AppCodeBundle.message("dialog.message.cannot.read.certificate.fingerprint.using.openssl"),
            Arrays.asList("/usr/bin/openssl", "x509", "-inform", "der", "-in", "codesign0", "-fingerprint", "-sha1", "-noout")
          ).getStdout();
        signature = readFingerprint(fingerprint);
      }
      finally {
        // The temporary directory is removed even when a tool call throws.
        FileUtil.delete(tmpDir);
      }
    }
    catch (IOException ignored) {
    }
    // Signature stays null only when the temp directory cannot be created or no fingerprint line
    // is found; a failing tool throws out of this method instead of reaching the fallback.
    if (signature == null) {
      // The build setting is read under a read action.
      signature = ReadAction.compute(() -> buildConfiguration.getBuildSetting("CODE_SIGN_IDENTITY").getString());
      LOG.warn("Executable signature not found, using the default: " + signature);
    }
    LOG.info("Signing " + binary + " with " + signature);
    // -f replaces any existing signature on the binary; -s gives the identity.
    runTool(binary.getParent(), AppCodeBundle.message("dialog.message.cannot.sign", binaryName),
            Arrays.asList("/usr/bin/codesign", "-fs", signature, binary.getPath()));
    return binary;
  }

  /**
   * MULTILINE lets ^ and $ match per line; the value is at least two colon-separated hex byte
   * pairs.
   */
  private static final Pattern FINGERPRINT_PATTERN = Pattern.compile("^.* Fingerprint=(\\p{XDigit}{2}(:\\p{XDigit}{2})+)$", Pattern.MULTILINE);

  @Nullable
  static String readFingerprint(@NotNull final String fingerprint) {
    final Matcher matcher = FINGERPRINT_PATTERN.matcher(fingerprint);
    if (matcher.find()) {
      String ids = matcher.group(1);
      return ids.replaceAll(":", "");
    }
    return null;
  }
}
