/*
 * Identifies a module by the name and SDK info kept in SourcekitModuleId plus the container it
 * belongs to. Two ids are equal only if they have the same runtime class, the superclass equality
 * holds, and their containers are equal. hashCode folds the container's hash into the superclass
 * hash, so equal ids hash alike.
 */
package com.jetbrains.swift.codeinsight.resolve.module

import com.jetbrains.cidr.lang.qualifiedName.QualifiedName

class SwiftModuleId(
  name: QualifiedName,
  val container: SwiftModuleContainer,
  sdkInfo: SdkInfo?
) : SourcekitModuleId(name, sdkInfo) {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    if (!super.equals(other)) return false

    other as SwiftModuleId

    if (container != other.container) return false

    return true
  }

  override fun hashCode(): Int {
    return 31 * super.hashCode() + container.hashCode()
  }

  override fun toString(): String {
    return "ContainerModuleInfo{" +
           "name='" + name + '\'' +
           ", sdkInfo=" + sdkInfo +
           ", container=" + container +
           '}'
  }
}
