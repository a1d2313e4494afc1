/*
 * Gives a remote Swift package entry typed access to its repository URL and requirement, and a
 * comment derived from that URL.
 */
package com.jetbrains.cidr.xcode.model

import com.jetbrains.cidr.xcode.Dictionary

class XCRemoteSwiftPackageReference(projectFile: PBXProjectFile) : PBXReference(projectFile) {

  fun getRepositoryURL(): String? = getString("repositoryURL")

  fun getRequirement(): Dictionary = getDictionary("requirement", Dictionary.EMPTY_DICTIONARY)

  override fun getComment(): String? {
    // Takes the last path segment without ".git", so "a/b/pkg.git" becomes "pkg"; with no URL, the
    // superclass comment is used.
    val name = getRepositoryURL()?.split("/")?.lastOrNull()?.removeSuffix(".git")
    return name?.let { "XCRemoteSwiftPackageReference \"$it\"" } ?: super.getComment()
  }
}
