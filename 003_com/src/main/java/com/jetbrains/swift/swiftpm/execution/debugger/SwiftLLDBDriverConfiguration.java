/*
 * Sets up the LLDB debugger driver for Swift programs, with STL renderers off and ASLR disabled.
 * Each call to createDriverCommandLine first logs, then finds the LLDB library inside the Swift
 * toolchain configured in the compiler settings, following the host OS. It stores the result in
 * myLib, which getLLDBFrameworkFile hands back. The base command line is built only after that
 * search succeeds, and a missing toolchain or library aborts launch with an ExecutionException.
 */
package com.jetbrains.swift.swiftpm.execution.debugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.ArchitectureType;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver;
import com.jetbrains.cidr.execution.debugger.backend.lldb.LLDBDriverConfiguration;
import com.jetbrains.swift.SwiftCompilerSettings;
import com.jetbrains.swift.SwiftLanguageBundle;
import com.jetbrains.swift.swiftpm.SwiftPackageManagerBundle;

import java.io.File;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class SwiftLLDBDriverConfiguration extends LLDBDriverConfiguration {
  /**
   * Stays null until findLLDBFramework has run; it is rewritten on every driver command line
   * creation.
   */
  private File         myLib;
  private final boolean myElevated;

  public SwiftLLDBDriverConfiguration(boolean elevated) {
    myElevated = elevated;
  }

  @Override
  public boolean useSTLRenderers() {
    return false;
  }

  @Override
  @NotNull
  public @NlsSafe String getDriverName() {
    return "Swift LLDB";
  }

  @Override
  @NotNull
  protected File getLLDBFrameworkFile(@NotNull ArchitectureType architectureType) {
    return myLib;
  }

  @NotNull
  @Override
  public GeneralCommandLine createDriverCommandLine(@NotNull DebuggerDriver driver,
                                                    @NotNull ArchitectureType architectureType) throws ExecutionException {
    SwiftPackageCollector.logSwiftDebugger();
    // This is the only place myLib gets assigned, so getLLDBFrameworkFile returns null before this
    // call.
    findLLDBFramework();
    return super.createDriverCommandLine(driver, architectureType);
  }

  private void findLLDBFramework() throws ExecutionException {
    File toolchainDir = SwiftCompilerSettings.getInstance().getSwiftToolchainDir();

    if (toolchainDir == null) {
      throw new ExecutionException(SwiftLanguageBundle.message("settings.swift.toolchain.path.invalid"));
    }

    if (SystemInfo.isMac) {
      // find LLDB framework used by swift
      myLib = new File(toolchainDir, "System/Library/PrivateFrameworks/LLDB.framework/");
      if (!myLib.exists()) {
        // Fallback for toolchains nested in a larger bundle: three levels up from the toolchain,
        // then into SharedFrameworks.
        myLib = new File(toolchainDir, "../../../SharedFrameworks/LLDB.framework/");
      }
    }
    else if (SystemInfo.isWindows) {
      // find liblldb.dll
      myLib = new File(toolchainDir, "usr\\bin\\liblldb.dll");
    }
    else {
      // find liblldb.so
      myLib = new File(toolchainDir, "usr/lib/liblldb.so");
      if (!myLib.exists()) {
        myLib = new File(toolchainDir, "usr/lib/swift-lldb/liblldb.so");
      }
      if (!myLib.exists()) {
        // Last Linux fallback takes the first file in usr/lib matching liblldb.so plus any suffix,
        // such as liblldb.so.1. If nothing matches, myLib keeps the swift-lldb candidate.
        File originalLib = ContainerUtil
          .getFirstItem(FileUtil.findFilesByMask(Pattern.compile("liblldb\\.so(.*)"), new File(toolchainDir, "usr/lib")));
        if (originalLib != null) {
          myLib = originalLib;
        }
      }
    }

    // On every OS the last candidate is checked, and its path appears in the error message.
    if (!myLib.exists()) {
      throw new ExecutionException(SwiftPackageManagerBundle.message("missing.lldb", myLib));
    }
  }

  /**
   * Stored from the constructor; nothing in this class reads it except this getter.
   */
  public boolean isElevated() {
    return myElevated;
  }

  @Override
  public boolean disableASLR() {
    return true;
  }
}
