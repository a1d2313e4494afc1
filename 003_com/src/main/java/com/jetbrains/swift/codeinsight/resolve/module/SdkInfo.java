/*
 * Immutable description of a Swift SDK: its name, platform, architecture, optional path and
 * variant, Swift version, and the tail used to build its default LLVM target triple. ModuleInfo
 * reads the architecture and the default triple from it when computing a module's triple. Equality
 * and hashing cover every field except the triple tail.
 */
package com.jetbrains.swift.codeinsight.resolve.module;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Version;

import java.util.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SdkInfo {
  @NlsSafe
  @NotNull
  private final String mySdk;

  @NlsSafe
  @NotNull
  private final String myPlatform;

  @NlsSafe
  @NotNull
  private final String myArchitecture;

  @NlsSafe
  @Nullable
  private final String mySdkPath;

  @NotNull
  private final Version mySwiftVersion;

  @NlsSafe
  @Nullable
  private final String mySdkVariant;

  /**
   * Holds everything after the architecture in the default triple. getDefaultLLVMTargetTriple puts
   * the architecture and a hyphen in front of it.
   */
  @NlsSafe
  @NotNull
  private final String myDefaultLLVMTripleBase;

  public SdkInfo(@NotNull String sdk, @NotNull String platform, @NotNull String architecture, @Nullable String path,
                 @NotNull Version swiftVersion,
                 @Nullable String sdkVariant,
                 @NotNull String defaultLLVMTripleBase) {
    mySdk = sdk;
    myPlatform = platform;
    myArchitecture = architecture;
    mySdkPath = path;
    mySwiftVersion = swiftVersion;
    mySdkVariant = sdkVariant;
    myDefaultLLVMTripleBase = defaultLLVMTripleBase;
  }

  @NotNull
  public String getSdk() {
    return mySdk;
  }

  @NotNull
  @NlsSafe
  public String getPlatform() {
    return myPlatform;
  }

  @NotNull
  public String getArchitecture() {
    return myArchitecture;
  }

  @Nullable
  public String getSdkPath() {
    return mySdkPath;
  }

  @NotNull
  public Version getSwiftVersion() {
    return mySwiftVersion;
  }

  @Nullable
  public String getSdkVariant() {
    return mySdkVariant;
  }

  @NonNls
  @NotNull
  public String getDefaultLLVMTargetTriple() {
    // Joins the architecture and the base with a hyphen, so arm64 and apple-macosx give
    // arm64-apple-macosx.
    return myArchitecture + "-" + myDefaultLLVMTripleBase;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof SdkInfo)) return false;
    SdkInfo sdkInfo = (SdkInfo)o;
    // The default triple base is not compared, so two SDKs that differ only in it are equal.
    return mySdk.equals(sdkInfo.mySdk) &&
           myPlatform.equals(sdkInfo.myPlatform) &&
           myArchitecture.equals(sdkInfo.myArchitecture) &&
           Objects.equals(mySdkPath, sdkInfo.mySdkPath) &&
           mySwiftVersion.equals(sdkInfo.mySwiftVersion) &&
           Objects.equals(mySdkVariant, sdkInfo.mySdkVariant);
  }

  @Override
  public int hashCode() {
    // Hashes the same six fields that equals compares, so equal objects always share a hash.
    return Objects.hash(mySdk, myPlatform, myArchitecture, mySdkPath, mySwiftVersion, mySdkVariant);
  }

  @Override
  public String toString() {
    // A null path or variant prints as the word null inside the quotes.
    return "SdkInfo{" +
           "sdk='" + mySdk + '\'' +
           ", platform='" + myPlatform + '\'' +
           ", architecture='" + myArchitecture + '\'' +
           ", sdkPath='" + mySdkPath + '\'' +
           ", swiftVersion=" + mySwiftVersion +
           ", sdkVariant='" + mySdkVariant + '\'' +
           '}';
  }
}
