/*
 * Immutable value describing a module by name, an optional SDK and an optional LLVM target triple
 * that is fixed at construction. Both public constructors pass into the private one. The first
 * takes the SDK's default triple, and the second builds a triple from vendor, OS version and
 * suffix parts through the static getLLVMTargetTriple. Equality and hashing use all three fields,
 * so two modules with the same name but different triples are distinct keys.
 */
package com.jetbrains.swift.codeinsight.resolve.module;

import com.intellij.openapi.util.text.StringUtil;

import java.util.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModuleInfo {
  @NotNull
  private final String myName;

  @Nullable
  private final SdkInfo mySdkInfo;

  @Nullable
  @NonNls
  private final String myLLVMTargetTriple;

  public ModuleInfo(@NotNull String name, @Nullable SdkInfo sdkInfo) {
    // A null SDK gives a null triple, because there is no architecture to build one from.
    this(name, sdkInfo, sdkInfo != null ? sdkInfo.getDefaultLLVMTargetTriple() : null);
  }

  public ModuleInfo(@NotNull String name,
                    @Nullable SdkInfo sdkInfo,
                    @Nullable String llvmTargetTripleVendor,
                    @Nullable String llvmTargetTripleOsVersion,
                    @Nullable String llvmTargetTripleSuffix) {
    this(name, sdkInfo, getLLVMTargetTriple(sdkInfo, llvmTargetTripleVendor, llvmTargetTripleOsVersion, llvmTargetTripleSuffix));
  }

  private ModuleInfo(@NotNull String name,
                     @Nullable SdkInfo sdkInfo,
                     @Nullable String llvmTargetTriple) {
    myName = name;
    mySdkInfo = sdkInfo;
    myLLVMTargetTriple = llvmTargetTriple;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @Nullable
  public SdkInfo getSdkInfo() {
    return mySdkInfo;
  }

  @Nullable
  public String getLLVMTargetTriple() {
    return myLLVMTargetTriple;
  }

  /**
   * Builds architecture-vendor-osVersion followed by the suffix, with no separator before the
   * suffix. For example, arm64, apple, ios15.0 and -simulator give arm64-apple-ios15.0-simulator.
   */
  @NonNls
  public static String getLLVMTargetTriple(@Nullable SdkInfo sdkInfo,
                                           @NonNls @Nullable String llvmTargetTripleVendor,
                                           @NonNls @Nullable String llvmTargetTripleOsVersion,
                                           @NonNls @Nullable String llvmTargetTripleSuffix) {
    // Without an SDK there is no architecture, so the result is null whatever parts are passed.
    if (sdkInfo == null) {
      return null;
    }

    // Vendor and OS version are both required. If either is null, the SDK default triple is
    // returned and the suffix is ignored.
    if (llvmTargetTripleVendor == null || llvmTargetTripleOsVersion == null) {
      return sdkInfo.getDefaultLLVMTargetTriple();
    }

    // A null suffix becomes an empty string, so arm64, apple and ios15.0 give arm64-apple-ios15.0.
    return sdkInfo.getArchitecture() + '-' + llvmTargetTripleVendor + '-' + llvmTargetTripleOsVersion
           + StringUtil.notNullize(llvmTargetTripleSuffix);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ModuleInfo)) return false;
    ModuleInfo that = (ModuleInfo)o;
    // The name is non-null and compared directly. The SDK and triple may be null and are compared
    // null-safely.
    return myName.equals(that.myName) &&
           Objects.equals(mySdkInfo, that.mySdkInfo) &&
           Objects.equals(myLLVMTargetTriple, that.myLLVMTargetTriple);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myName, mySdkInfo, myLLVMTargetTriple);
  }

  @Override
  public String toString() {
    return "ModuleInfo{" +
           "name='" + myName + '\'' +
           ", sdkInfo=" + mySdkInfo +
           ", llvmTargetTriple=" + myLLVMTargetTriple +
           '}';
  }
}
