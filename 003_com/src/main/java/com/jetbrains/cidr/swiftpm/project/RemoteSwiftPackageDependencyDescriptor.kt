package com.jetbrains.cidr.swiftpm.project

import com.jetbrains.cidr.xcode.model.XCRemoteSwiftPackageReference

/** A remote Swift package an Xcode project depends on: its repository URL and version requirement. */
data class RemoteSwiftPackageDependencyDescriptor(val url: String, val requirement: Map<String, Any?>) {
  companion object {
    /** Null for a reference without a repository URL. */
    fun create(reference: XCRemoteSwiftPackageReference): RemoteSwiftPackageDependencyDescriptor? {
      val url = reference.getRepositoryURL() ?: return null
      return RemoteSwiftPackageDependencyDescriptor(url, LinkedHashMap(reference.getRequirement()))
    }
  }
}
