/*
 * Finds the clang binary inside the Xcode installation and reports its version as one integer,
 * caching both results in static volatile fields on first request. getClangVersion runs clang
 * --version once and parses the first output line. getClangPath keeps the search result wrapped in
 * a Ref, so a missing clang (a null path) is cached too and not searched for again. Any failure to
 * run or parse yields -1.
 */
package com.jetbrains.cidr.xcode;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.objc.OCLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

public class XcodeClang {
  // The clang in usr/bin is preferred over the one in the default toolchain
  public static final String CLANG_IN_USRBIN = "usr/bin/clang";
  public static final String CLANG_IN_TOOLCHAIN = "Toolchains/XcodeDefault.xctoolchain/usr/bin/clang";

  public static final String NO_ARC_MODE_OPTION = "-fno-objc-arc";
  public static final String ARC_MODE_OPTION = "-fobjc-arc";

  /**
   * Null means not yet queried; after the first call it holds the parsed version or -1.
   */
  private static volatile Integer clangVersion = null;
  /**
   * A null Ref means the search has not run; a Ref holding null means no clang was found.
   */
  private static volatile Ref<String> clangPath = null;
  
  public static int getClangVersion() {
    if (clangVersion == null) {
      clangVersion = queryClangVersion();
    }
    return clangVersion;
  }

  @Nullable
  public static String getClangPath() {
    if (clangPath == null) {
      clangPath = Ref.create(findClangPath());
    }
    return clangPath.get();
  }

  private static int queryClangVersion() {

    GeneralCommandLine commandLine = new GeneralCommandLine();
    final String clangPath = findClangPath();
    if (clangPath == null) return -1;
    
    commandLine.setExePath(clangPath);
    commandLine.addParameter("--version");

    // Only one digit each is matched for major and minor. "Apple LLVM version 5.1
    // (clang-503.0.40)" matches, but a two-digit major fails the match and yields -1.
    final Pattern pattern = Pattern.compile("Apple (LLVM|clang) version ([0-9])\\.([0-9]).*");

    try {
      CapturingProcessHandler processHandler = new CapturingProcessHandler(commandLine.createProcess()); 
      // Waits at most 1000 ms; a timeout, or any output on stderr, is treated as failure.
      final ProcessOutput output = processHandler.runProcess(1000);
      if (output.isTimeout()) {
        throw new ExecutionException("process timed out");
      }
      String stderr = output.getStderr().trim();
      if (! StringUtil.isEmpty(stderr)) {
        throw new ExecutionException(stderr);
      }

      String version = output.getStdout().trim();
      int versionEndIndex = version.indexOf("\n");
      if (versionEndIndex != -1) {
        version = version.substring(0, versionEndIndex);
      }

      if (StringUtil.isEmptyOrSpaces(version)) {
        throw new ExecutionException("clang returned empty version");
      }

      final Matcher matcher = pattern.matcher(version);
      if (! matcher.matches()) {
        throw new ExecutionException("bad format of clang version: " + version);
      }

      final int major = Integer.parseInt(matcher.group(2));
      final int minor = Integer.parseInt(matcher.group(3));
      // Packs the version as major * 10 + minor, so 5.1 becomes 51 and 4.2 becomes 42.
      final int versionInt = major * 10 + minor;
      OCLog.LOG.info("Clang version is " + versionInt);
      return versionInt;
    }
    catch (ExecutionException e) {
      OCLog.LOG.warn("Cannot determine clang version", e);
      return -1;
    }
  }

  @Nullable
  private static String findClangPath() {
    // Returns null when neither location exists, which makes the version query return -1 without
    // starting a process.
    if (Xcode.getSubFile(CLANG_IN_USRBIN).exists()) {
      return Xcode.getSubFilePath(CLANG_IN_USRBIN);
    } else if (Xcode.getSubFile(CLANG_IN_TOOLCHAIN).exists()) {
      return Xcode.getSubFilePath(CLANG_IN_TOOLCHAIN);
    } else {
      return null;
    }
  }
}
