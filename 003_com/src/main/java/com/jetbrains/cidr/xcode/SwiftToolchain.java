package com.jetbrains.cidr.xcode;

import com.jetbrains.cidr.xcode.frameworks.ApplePlatform;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.Map;

/** A Swift toolchain folder ({@code .xctoolchain}): its Swift runtime libraries per platform. */
public final class SwiftToolchain {
  @NotNull private final File myRoot;

  public SwiftToolchain(@NotNull File root) {
    myRoot = root;
  }

  @NotNull
  public File getRoot() {
    return myRoot;
  }

  /** Lets a program built for the platform find the toolchain's Swift libraries ({@code usr/lib/swift/PLATFORM}). */
  public void appendEnvironmentVariables(@NotNull Map<String, String> environment, @NotNull ApplePlatform.Type platform) {
    File libraries = new File(myRoot, "usr/lib/swift/" + platform.getPlatformName());
    if (!libraries.isDirectory()) return;
    String current = environment.get("DYLD_LIBRARY_PATH");
    environment.put("DYLD_LIBRARY_PATH", current == null || current.isEmpty() ? libraries.getPath() : current + File.pathSeparator + libraries.getPath());
  }
}
