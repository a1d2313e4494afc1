package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.util.Version
import java.util.Objects
import kotlin.jvm.JvmName

class SdkInfo(
  val sdk: String,
  val platform: String,
  val architecture: String,
  val sdkPath: String?,
  val swiftVersion: Version,
  val sdkVariant: String?,
  @get:JvmName("getLLVMTargetTriple")
  val llvmTargetTriple: String
) {
  /**
   * The SDK's own target triple, for modules that name no vendor and OS version of their own (the member the older
   * SdkInfo.java had; here the triple is given whole).
   */
  val defaultLLVMTargetTriple: String
    get() = llvmTargetTriple

  /**
   * llvmTargetTriple takes no part in equality, so infos differing only in the triple are equal;
   * hashCode must leave it out too.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is SdkInfo) return false

    return sdk == other.sdk &&
           platform == other.platform &&
           architecture == other.architecture &&
           sdkPath == other.sdkPath &&
           swiftVersion == other.swiftVersion &&
           sdkVariant == other.sdkVariant
  }

  override fun hashCode(): Int {
    return Objects.hash(sdk, platform, architecture, sdkPath, swiftVersion, sdkVariant)
  }

  override fun toString(): String {
    return "SdkInfo{" +
           "sdk='" + sdk + '\'' +
           ", platform='" + platform + '\'' +
           ", architecture='" + architecture + '\'' +
           ", sdkPath='" + sdkPath + '\'' +
           ", swiftVersion=" + swiftVersion +
           ", sdkVariant='" + sdkVariant + '\'' +
           '}'
  }
}
