package com.jetbrains.swift.codeinsight.resolve.module

import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration

/**
 * What SourceKit is asked about: a module name under an SDK (platform, architecture, Swift version). Two ids are
 * the same module read when name and SDK info are equal.
 */
open class SourcekitModuleId(val name: QualifiedName, val sdkInfo: SdkInfo?) {

  /** The module [name] as the [configuration] sees it (its SDK). */
  constructor(configuration: OCResolveConfiguration, name: QualifiedName) : this(name, SdkInfoManager.getSdkInfoOf(configuration))

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || javaClass != other.javaClass) return false
    other as SourcekitModuleId
    return name == other.name && sdkInfo == other.sdkInfo
  }

  override fun hashCode(): Int = 31 * name.hashCode() + (sdkInfo?.hashCode() ?: 0)

  override fun toString(): String = "SourcekitModuleId{name='$name', sdkInfo=$sdkInfo}"
}
