/*
 * Builds LLDB drivers for Xcode debugging. It picks the LLDB framework from a Swift toolchain
 * bundled inside Xcode when a toolchain version is given and that framework exists, and otherwise
 * from Xcode's shared frameworks. Each driver it creates is then set up with a Python autorun
 * script and step-into, step-over and step-out class names from the first registered initializer
 * provider.
 */
package com.jetbrains.cidr.execution.debugger.backend;

import com.intellij.execution.ExecutionException;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.ArchitectureType;
import com.jetbrains.cidr.execution.debugger.backend.lldb.LLDBDriver;
import com.jetbrains.cidr.execution.debugger.backend.lldb.LLDBDriverConfiguration;
import com.jetbrains.cidr.xcode.Xcode;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodeLLDBDriverConfiguration extends LLDBDriverConfiguration {
  /**
   * When null, the toolchain lookup is skipped and the shared framework is always used.
   */
  @Nullable private final String toolchainVersion;

  public XcodeLLDBDriverConfiguration(@Nullable String toolchainVersion) {
    this.toolchainVersion = toolchainVersion;
  }

  protected @NotNull File getLLDBFrameworkFile(@NotNull ArchitectureType architectureType) {
    Xcode xcode = Xcode.getInstance();

    if (toolchainVersion != null) {
      // For a version string v, this looks under Developer/Toolchains/Swift_v.xctoolchain inside
      // the Xcode application contents.
      File file = xcode.getApplicationContentsSubFile("Developer/Toolchains/Swift_" + toolchainVersion + ".xctoolchain/System/Library/PrivateFrameworks/LLDB.framework");
      if (file.exists()) return file;
    }

    // Fallback for a null version, or when the toolchain framework is not on disk.
    return xcode.getApplicationContentsSubFile("/SharedFrameworks/LLDB.framework");
  }

  @Override
  public @NotNull LLDBDriver createDriver(DebuggerDriver.@NotNull Handler handler,
                                          @NotNull ArchitectureType architectureType) throws ExecutionException {
    LLDBDriver driver = super.createDriver(handler, architectureType);
    // Only the first registered provider is used, and any others are ignored.
    LLDBInitializerProvider initializer = ContainerUtil.getFirstItem(LLDBInitializerProvider.Companion.getEP_NAME().getExtensionList());
    // With no provider, the driver keeps the settings it got from the superclass.
    if (initializer != null) {
      driver.setAutorunScriptName(initializer.getPythonScriptPath());
      driver.setStepIntoClassName(initializer.getStepIntoClassName());
      driver.setStepOverClassName(initializer.getStepOverClassName());
      driver.setStepOutClassName(initializer.getStepOutClassName());
    }
    return driver;
  }
}
