/*
 * Chooses the resolve configuration for Swift files and uses the file itself as the root. Library
 * module files from the IO cache take the first configuration their helper finds, and any other
 * Swift file takes the preselected configuration.
 */
package com.jetbrains.swift.codeinsight.resolve

import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.preprocessor.OCResolveRootAndConfiguration
import com.jetbrains.cidr.lang.preprocessor.OCResolveRootAndConfigurationProvider
import com.jetbrains.cidr.lang.workspace.OCResolveConfigurations
import com.jetbrains.swift.codeinsight.resolve.module.SwiftLibraryModuleFileHelper
import com.jetbrains.swift.lang.parser.SwiftFileType
import com.jetbrains.swift.languageKind.SwiftLanguageKind

class SwiftResolveRootAndConfigurationProvider : OCResolveRootAndConfigurationProvider {

  override fun infer(file: VirtualFile, project: Project): OCResolveRootAndConfiguration? {
    // Non-Swift files get null, so this provider supplies nothing for them.
    if (!FileTypeRegistry.getInstance().isFileOfType(file, SwiftFileType.INSTANCE)) return null

    val helper = SwiftLibraryModuleFileHelper.forIoCacheLibraryModuleFile(file)
    // The helper can find no configuration, and then null is passed on as the configuration.
    val configuration = if (helper != null) helper.findConfigurations(project).firstOrNull()
                        else OCResolveConfigurations.getPreselectedConfiguration(file, project)

    return OCResolveRootAndConfiguration(configuration, SwiftLanguageKind, file)
  }
}
