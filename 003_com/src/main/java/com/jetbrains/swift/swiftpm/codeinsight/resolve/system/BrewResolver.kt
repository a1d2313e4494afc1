/*
 * Maps brew system packages to an include folder inside the newest-named version folder under a
 * fixed cellar path.
 */
package com.jetbrains.swift.swiftpm.codeinsight.resolve.system

import com.jetbrains.swift.swiftpm.manifest.SwiftPackageManifest
import java.io.File

/**
 * For brew-installed packages, we search in the cellar in [/usr/local/Cellar].
 */
class BrewResolver : SwiftPackageManagerSystemModuleResolver {
    override fun isApplicable(kind: SwiftPackageManifest.SystemPackageKind): Boolean =
        kind == SwiftPackageManifest.SystemPackageKind.BREW

    override fun resolvePath(packageName: String): String? {
        val cellarRoot = File("/usr/local/Cellar")
        val package_ = File(cellarRoot, packageName)
        if (!package_.exists()) return null
        // Version folders are compared by name as strings, so with 1.10 and 1.2 present, 1.2 is
        // picked; a null listing gives null.
        val bestVersion = package_.listFiles()?.maxByOrNull { it.name }
        return if (bestVersion != null && bestVersion.exists()) {
            File(bestVersion, "include").absolutePath
        } else {
            null
        }
    }
}
