/*
 * Answers search questions about Xcode files: whether two files share a module-map root module,
 * whether two files belong to the same Xcode project, and whether a symbol comes from a different
 * SDK than its context file. Module lookups and the SDK check both rely on the file's active
 * configuration from OCFileActiveConfigurationCache. Any null input or failed lookup gives false.
 */
package com.jetbrains.cidr.lang.search

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapManager
import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMapSymbol
import com.jetbrains.cidr.lang.preprocessor.OCFileActiveConfigurationCache
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.xcode.frameworks.AppleSdk
import com.jetbrains.cidr.xcode.frameworks.AppleSdkManager
import com.jetbrains.cidr.xcode.model.XcodeMetaData

class AppCodeXcodeSearchHelper : OCSearchHelper {
    override fun checkAreFromSamePackage(project: Project, first: VirtualFile?, second: VirtualFile?): Boolean {
        if (first == null || second == null) return false

        // Only the second file's active configuration is used, and it resolves the modules of both
        // files.
        val configuration = OCFileActiveConfigurationCache.getActiveConfiguration(second, project) ?: return false
        val moduleMapManager = ModuleMapManager.getInstance(project)
        val firstModule: ModuleMapSymbol = moduleMapManager.findModule(first, configuration) ?: return false
        val secondModule: ModuleMapSymbol = moduleMapManager.findModule(second, configuration) ?: return false

        // Submodules of one framework count as the same package because their root modules are
        // compared.
        return firstModule.getRootModule() == secondModule.getRootModule()
    }

    override fun checkAreFromSameProject(project: Project, first: VirtualFile?, second: VirtualFile?): Boolean {
        if (first == null || second == null) return false

        // Both files must be in the same Xcode project; one file in each of two projects gives
        // false.
        for (each in XcodeMetaData.getInstance(project).getAllProjects()) {
            if (each.containsFile(first) && each.containsFile(second)) return true
        }

        return false
    }

    // True when the symbol comes from an SDK other than the one the context file is built against.
    override fun checkIsFromWrongSDK(project: Project, symbol: OCSymbol, contextFile: VirtualFile?): Boolean {
        val file = symbol.containingFile
        if (file == null || contextFile == null) return false

        val sdks: List<AppleSdk> = AppleSdkManager.getInstance().getSdks()
        for (eachSdk in sdks) {
            // SDKs whose root does not contain the symbol's file are skipped, so a symbol outside
            // every SDK gives false.
            if (!VfsUtilCore.isAncestor(eachSdk.getRoot(), file, false)) continue

            val configuration = OCFileActiveConfigurationCache.getActiveConfiguration(contextFile, project)
            val buildSettings = configuration?.let { XcodeMetaData.getInstance(project).getBuildSettings(it) }
            val currentSdk = buildSettings?.baseSdk
            // The loop returns at the first SDK that contains the file. The SDKs are compared by
            // reference, so if the context's baseSdk is a different object, the result is true. An
            // unknown current SDK gives false.
            return currentSdk != null && currentSdk !== eachSdk
        }
        return false
    }
}
