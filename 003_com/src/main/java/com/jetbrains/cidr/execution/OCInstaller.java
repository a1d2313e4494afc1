/*
 * Keeps what a subclass needs for an install, all fixed at construction: the execution environment
 * (also the source of the project and the executor), the executable, an optional bundle and the
 * run-with-arch flag. install() only delegates to the subclass's doInstall(), so the command line
 * it returns comes wholly from the subclass. The static helpers build the error for a
 * configuration type on a platform it cannot run on, and read a bundle's identifier from its
 * Info.plist. That read throws an ExecutionException instead of returning null.
 */
package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.plist.Plist;
import com.jetbrains.cidr.xcode.plist.PlistDriver;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.List;

/**
 * Installs a built executable (and the bundle it lives in) where it runs, and gives the command line that starts it.
 */
public abstract class OCInstaller implements Installer {
  @NotNull protected final ExecutionEnvironment myEnvironment;
  @NotNull protected final File myExecutable;
  @Nullable protected final File myBundleToInstall;
  private final boolean myRunWithArch;

  protected OCInstaller(@NotNull ExecutionEnvironment environment, @NotNull File executable, @Nullable File bundleToInstall,
                        boolean runWithArch) {
    myEnvironment = environment;
    myExecutable = executable;
    myBundleToInstall = bundleToInstall;
    myRunWithArch = runWithArch;
  }

  @NotNull
  protected abstract GeneralCommandLine doInstall() throws ExecutionException;

  @NotNull
  public abstract RunConfiguration getRunConfiguration();

  @Override
  @NotNull
  public GeneralCommandLine install() throws ExecutionException {
    return doInstall();
  }

  @Override
  @NotNull
  public File getExecutableFile() {
    return myExecutable;
  }

  @NotNull
  public ExecutionEnvironment getEnvironment() {
    return myEnvironment;
  }

  @NotNull
  public Project getProject() {
    return myEnvironment.getProject();
  }

  public boolean isRunWithArch() {
    return myRunWithArch;
  }

  /** A device run needs the debug server only when it is debugged. */
  protected boolean shouldStartDebugServerOnDevice() {
    // Checks the executor id against the same "Debug" id that getSupportedExecutorIDs lists; a
    // null executor counts as a plain run, so no debug server is started.
    return myEnvironment.getExecutor() != null && "Debug".equals(myEnvironment.getExecutor().getId());
  }

  @NotNull
  public List<String> getSupportedExecutorIDs() {
    return List.of("Run", "Debug");
  }

  @NotNull
  public static ExecutionException unsupportedPlatform(@NotNull ConfigurationType type, @NotNull ApplePlatform platform) {
    // The exception is returned, not thrown, so the caller throws it; a type shown as "A" on a
    // platform shown as "B" gives the message "A cannot run on B".
    return new ExecutionException(type.getDisplayName() + " cannot run on " + platform.getDisplayName());
  }

  /** The CFBundleIdentifier of the Info.plist in the bundle directory (an .app or its Contents folder). */
  @NotNull
  public static String getBundleId(@NotNull File bundleDir) throws ExecutionException {
    final File plistFile = new File(bundleDir, "Info.plist");
    // A null result means the plist could not be read in any format, and it becomes an
    // ExecutionException that names the file.
    final Plist plist = PlistDriver.readAnyFormatSafe(plistFile);
    if (plist == null) {
      throw new ExecutionException("Cannot read " + plistFile);
    }
    final String bundleId = plist.getString("CFBundleIdentifier");
    // A readable plist without the key fails as well, so every caller gets a non-null identifier
    // or an exception.
    if (bundleId == null) {
      throw new ExecutionException("Cannot find CFBundleIdentifier in " + plistFile);
    }
    return bundleId;
  }
}
