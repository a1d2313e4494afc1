/*
 * Builds a string id for a header search root by trying three cases in order. Local frameworks get
 * a prefix plus their own id. Roots inside the Xcode application get the Xcode build version and
 * their path relative to it. Any other root falls back to the parent service's id under a third
 * prefix, or null if the parent has none.
 */
package com.jetbrains.cidr.lang.modulemap

import com.jetbrains.cidr.lang.modulemap.serialization.ModuleMapRootId
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchRoot
import com.jetbrains.cidr.lang.workspace.headerRoots.IncludedHeadersRoot
import com.jetbrains.cidr.xcode.Xcode
import com.jetbrains.cidr.xcode.frameworks.LocalFramework
import org.jetbrains.annotations.NonNls

class AppCodeModuleMapRootIDService : ModuleMapRootIDServiceImpl() {

  override fun getRootID(root: HeadersSearchRoot): ModuleMapRootId? {
    if (root is LocalFramework) {
      return ModuleMapRootId(localFramework + root.id)
    }
    val xcodePath = XcodeModuleMaps.getInstance().getXcodeRelativePath(root)
    if (xcodePath != null) {
      return ModuleMapRootId(buildString {
        append(xcodeRoot)
        // With the build version in the id, the same relative path under another Xcode build
        // yields a different id.
        append(Xcode.getInstance().buildVersionString)
        append(':')
        append(xcodePath)
        // Included roots at one path still get distinct ids by recursiveness, ending in ":true" or
        // ":false".
        if (root is IncludedHeadersRoot) {
          append(':')
          append(root.isRecursive)
        }
      })
    }
    val baseRootID = (super.getRootID(root) ?: return null)
    return ModuleMapRootId(plainRoot + baseRootID.toString())
  }

}

@NonNls
private const val xcodeRoot = "xcodeRoot:"

@NonNls
private const val plainRoot = "plainRoot:"

@NonNls
private const val localFramework = "localFramework:"
