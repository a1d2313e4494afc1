package com.jetbrains.cidr.xcode.xcspec;

import org.jetbrains.annotations.NotNull;

import java.io.File;

/** One {@code .xcspec} file of the Xcode installation and the spec domain it belongs to ("default" or a platform's name). */
public final class XCSpecFile {
  @NotNull private final File myFile;
  @NotNull private final String myDomain;

  public XCSpecFile(@NotNull File file, @NotNull String domain) {
    myFile = file;
    myDomain = domain;
  }

  @NotNull
  public File getFile() {
    return myFile;
  }

  @NotNull
  public String getDomain() {
    return myDomain;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof XCSpecFile && ((XCSpecFile)o).myFile.equals(myFile) && ((XCSpecFile)o).myDomain.equals(myDomain);
  }

  @Override
  public int hashCode() {
    return myFile.hashCode() * 31 + myDomain.hashCode();
  }

  @Override
  public String toString() {
    return myDomain + ": " + myFile;
  }
}
