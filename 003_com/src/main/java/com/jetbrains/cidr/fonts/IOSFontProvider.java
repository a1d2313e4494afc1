/*
 * Lists the fonts of an iOS simulator runtime by running a bundled printer executable and passing
 * its output to a FontVisitor. The runtime root is found from the SDK version through the
 * simulator registry and handed to the process in environment variables. The first registered
 * simulator's data directory serves as the shared resources directory. Output is read in groups,
 * and each group is reported as startFamily, then font calls, then endFamily, in that order.
 */
package com.jetbrains.cidr.fonts;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.util.ExecUtil;
import com.jetbrains.cidr.CocoaBundle;
import com.jetbrains.cidr.OCPathManager;
import com.jetbrains.cidr.execution.simulatorSupport.SimulatorConfiguration;
import com.jetbrains.cidr.execution.simulatorSupport.SimulatorRuntime;
import com.jetbrains.cidr.execution.simulatorSupport.SimulatorsRegistry;
import com.jetbrains.cidr.xcode.XCLog;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IOSFontProvider {
  public static void collectFonts(@NotNull AppleSdk simulatorSdk, @NotNull FontVisitor visitor) throws Exception {
    // Runs the bundled font printer inside the simulator runtime root and parses its output:
    // a family line, then pairs of style and font lines, ended by an empty line.

    final String runtimeRoot = getRuntimeRootForSdk(simulatorSdk);

    final GeneralCommandLine myCommandLine = new GeneralCommandLine();

    // If the binary is not executable, the code tries to set the permission, and it throws only
    // when both checks fail.
    final File binFile = OCPathManager.getBinFile("iOSFontsPrinter");
    if (!binFile.canExecute() && !binFile.setExecutable(true)) {
      throw new ExecutionException((CocoaBundle.message("fonts.failed.missingExecutePermission", binFile)));
    }

    myCommandLine.setExePath(binFile.getPath());

    final Map<String, String> env = myCommandLine.getEnvironment();

    // Both variables get the same runtime root path.
    env.put("DYLD_ROOT_PATH", runtimeRoot);
    env.put("SIMULATOR_ROOT", runtimeRoot);

    final List<SimulatorConfiguration> simulators = SimulatorsRegistry.getInstance().getConfigurations();
    // With no simulators, the method returns without calling the visitor. The runtime lookup above
    // has already run by then and may already have thrown.
    if (simulators.isEmpty()) {
      XCLog.LOG.warn("Unable to retrieve iOS fonts due to missing simulators");
      return;
    }

    // Only the first simulator's data directory is used, even when several are registered.
    env.put("SIMULATOR_SHARED_RESOURCES_DIRECTORY", new File(simulators.get(0).getSimulatorDir(), "data").getAbsolutePath());


    // The timeout is 60 * 1000 = 60000 milliseconds.
    final ProcessOutput output = ExecUtil.execAndGetOutput(myCommandLine, 60 * 1000);
    if (output.getExitCode() != 0) {
      throw new ExecutionException(CocoaBundle.message("fonts.failed.exitCodeNonZero"));
    }

    final List<String> lines = output.getStdoutLines(false);
    // Given the lines "Helvetica", "Bold", "Helvetica-Bold", "" and "Arial", the visitor receives
    // startFamily("Helvetica"), font("Helvetica-Bold", "Bold"), endFamily("Helvetica"), then
    // startFamily("Arial") and endFamily("Arial"). The last group also ends when the lines run
    // out.
    for (int i = 0, size = lines.size(); i < size; ) {
      final String family = lines.get(i++);
      visitor.startFamily(family);
      while (i < size) {
        final String style = lines.get(i++);
        if (style.length() == 0)
          break;
        final String font = lines.get(i++);
        visitor.font(font, style);
      }
      visitor.endFamily(family);
    }
  }

  @Nullable
  private static SimulatorRuntime findRuntime(@NotNull String versionString) {
    // A version of 17.2 becomes the runtime id ending in iOS-17-2.
    @NonNls String runtimeId = "com.apple.CoreSimulator.SimRuntime.iOS-" + versionString.replace('.', '-');
    return SimulatorsRegistry.getInstance().findRuntime(runtimeId);
  }

  @NotNull
  private static String getRuntimeRootForSdk(@NotNull AppleSdk simulatorSdk) throws ExecutionException {
    final String versionString = simulatorSdk.getVersionString();
    final SimulatorRuntime runtime = findRuntime(versionString);
    if (runtime == null) {
      throw new ExecutionException(CocoaBundle.message("fonts.failed.missingRuntime", simulatorSdk.getName()));
    }
    // The root is the Resources/RuntimeRoot path inside the matched runtime.
    return runtime.getRootSubFilePath("Resources/RuntimeRoot");
  }
}
