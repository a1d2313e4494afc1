package com.jetbrains.cidr.xcode.plist;

import com.jetbrains.cidr.xcode.XCLog;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Reads and writes property lists. {@link #readAnyFormat} looks at the first bytes to pick the format: binary,
 * OpenStep text ({@code project.pbxproj}) or XML.
 */
public interface PlistDriver {
  @NotNull
  Plist read(byte @NotNull [] content) throws IOException;

  void write(@NotNull Plist plist, @NotNull File file) throws IOException;

  @NotNull
  default Plist read(@NotNull File file) throws IOException {
    return read(Files.readAllBytes(file.toPath()));
  }

  @NotNull
  static Plist readAnyFormat(@NotNull File file) throws IOException {
    byte[] content = Files.readAllBytes(file.toPath());
    if (BinaryPlistDriver.isBinaryPlist(content)) {
      return new BinaryPlistDriver().read(content);
    }
    if (OpenStepPlistDriver.isOpenStepPlist(content)) {
      return new OpenStepPlistDriver().read(content);
    }
    return new XMLPlistDriver().read(content);
  }

  /** Like {@link #readAnyFormat}, but logs a failure and gives null. */
  @Nullable
  static Plist readAnyFormatSafe(@NotNull File file) {
    try {
      return readAnyFormat(file);
    }
    catch (IOException | RuntimeException e) {
      XCLog.LOG.warn("Cannot read property list " + file + ": " + e.getMessage());
      return null;
    }
  }
}
