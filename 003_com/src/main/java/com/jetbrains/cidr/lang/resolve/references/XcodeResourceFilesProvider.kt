/*
 * Collects, for an Xcode project, a sorted map from resource paths to the virtual files that a
 * given file can reach as resources, and answers accessibility and localization-name queries.
 * getAccessibleResourceFiles chooses targets and hands each one, or else each containing project,
 * to one enumerator that fills a shared map. The enumerator walks Xcode references, then
 * file-system trees, carrying a per-level value pair: the root path to prefix and whether the walk
 * is inside an asset catalog. Inside a catalog only image sets are recorded, and their contents
 * are skipped.
 */
package com.jetbrains.cidr.lang.resolve.references

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileVisitor
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.cidr.fileTypes.AssetCatalogFileType
import com.jetbrains.cidr.fileTypes.ImageSetFileType
import com.jetbrains.cidr.lang.preprocessor.OCFileActiveConfigurationCache
import com.jetbrains.cidr.lang.search.OCSearchHelper
import com.jetbrains.cidr.xcode.model.PBXCompositeGroup
import com.jetbrains.cidr.xcode.model.PBXCopyFilesBuildPhase
import com.jetbrains.cidr.xcode.model.PBXGroup
import com.jetbrains.cidr.xcode.model.PBXProjectFile
import com.jetbrains.cidr.xcode.model.PBXReference
import com.jetbrains.cidr.xcode.model.PBXResourcesBuildPhase
import com.jetbrains.cidr.xcode.model.PBXTarget
import com.jetbrains.cidr.xcode.model.XcodeMetaData

import java.io.File
import java.util.SortedMap
import java.util.TreeMap

private class XcodeResourceFilesProvider : OCResourceFilesProvider() {

  override fun getAccessibleResourceFiles(project: Project, file: VirtualFile): SortedMap<String, VirtualFile> {
    val model = XcodeMetaData.getInstance(project)

    val config = model.getBuildConfigurationFor(OCFileActiveConfigurationCache.getActiveConfiguration(file, project))
    // When a configuration is found, only its target is used (none if that target is null);
    // otherwise every target that contains the file is used.
    val targets = if (config != null) listOfNotNull(config.target) else model.getTargetsForFile(file, PBXTarget::class.java)
    val enumerator = AccessibleResourceFilesEnumerator()
    // With no targets, every non-source reference of each containing project counts as a resource.
    if (targets.isEmpty()) {
      for (project in model.findAllContainingProjects(file)) {
        enumerator.enumerateProject(project)
      }
    }
    else {
      for (target in targets) {
        enumerator.enumerateTarget(target)
      }
    }
    return enumerator.fileMap
  }

  override fun isAccessibleInner(project: Project, from: VirtualFile, who: VirtualFile?): Boolean =
    OCSearchHelper.areFromSameProject(project, from, who)

  /**
   * The first reference's name wins; otherwise its resolved path is used, relative to the project
   * base when strictly inside it (base /p, path /p/res/a.png gives res/a.png) and absolute
   * otherwise.
   */
  override fun getLocalizationNameInner(project: Project, virtualFile: VirtualFile): @NlsSafe String? {
    val pbxProject = XcodeMetaData.getInstance(project).findContainingProject(virtualFile) ?: return null

    val references = pbxProject.findReferences(virtualFile)
    val reference = ContainerUtil.getFirstItem(references)

    val name = reference?.name
    if (name != null) return name

    val fullPath = reference?.resolvePath() ?: return null
    var pathInProject: String? = FileUtil.toSystemIndependentName(fullPath)

    val projectPath = project.basePath?.let { FileUtil.toSystemIndependentName(it) }
    if (projectPath != null && FileUtil.isAncestor(projectPath, pathInProject, true)) {
      pathInProject = FileUtil.getRelativePath(projectPath, pathInProject, '/')
    }

    return pathInProject
  }

  companion object {
    private class AccessibleResourceFilesEnumerator(
      val fileMap: SortedMap<String, VirtualFile> = TreeMap(),
    ) : VirtualFileVisitor<Pair<String?, Boolean>>() {

      fun enumerateProject(project: PBXProjectFile) {
        // References with no file type are kept, since only a definite source-code type is
        // excluded.
        for (reference in project.allReferences.filter { it.fileType?.isSourceCode != true }) {
          if (reference is PBXGroup)
            visitGroupIgnoringItsPath(reference, null)
          else
            visit(reference)
        }
      }

      fun enumerateTarget(target: PBXTarget) {
        for (phase in target.buildPhases) {
          val rootPath: String?
          when (phase) {
            is PBXResourcesBuildPhase -> {
              rootPath = null
            }
            is PBXCopyFilesBuildPhase -> {
              if (phase.destinationType == PBXCopyFilesBuildPhase.DestinationType.RESOURCES)
                // An empty destination path becomes null, so those files are keyed from the root;
                // "Sounds" gives keys like "Sounds/x.wav".
                rootPath = StringUtil.defaultIfEmpty(phase.destinationPath, null)
              else
                continue
            }
            else -> {
              continue
            }
          }
          for (buildFile in phase.files) {
            val reference = buildFile.fileRef
            visit(reference, rootPath)
          }
        }
      }

      private fun visit(reference: PBXReference?, rootPath: String? = null) {
        if (reference is PBXCompositeGroup)
          visitGroupIgnoringItsPath(reference, rootPath)
        else {
          val file = reference?.findFile() ?: return
          // Resets the carried value to this root and outside any catalog before the walk, so
          // state from the previous reference does not leak in.
          setValueForChildren(rootPath to false)
          VfsUtilCore.visitChildrenRecursively(file, this)
        }
      }

      private fun visitGroupIgnoringItsPath(reference: PBXGroup, rootPath: String?) {
        // Each child's root is extended with the parent directory of the child's own path
        for (child in reference.children) {
          // Child path "img/icons/a.png" under root "Res" gives the new root "Res/img/icons"; a
          // path with no directory part keeps the root unchanged.
          val newRootBase = child.path?.let { File(it).parent }
          val newRoot = if (newRootBase != null) combinePaths(rootPath, newRootBase) ?: rootPath else rootPath
          visit(child, newRoot)
        }
      }


      /**
       * Outside a catalog, each file is recorded and its key becomes the root for its children. A
       * catalog passes on its own root instead, so with root "Res", Assets.xcassets/Icon.imageset
       * is keyed "Res/Icon.imageset". Folders inside a catalog set no new value, so they add
       * nothing to the key.
       */
      override fun visitFileEx(current: VirtualFile): Result = when {
        isInAssetCatalog -> when {
          current.isResourceSet -> recordFile(current).let { SKIP_CHILDREN }
          else -> CONTINUE
        }
        else -> {
          val absolutePath = recordFile(current)
          setValueForChildren(if (current.isCatalog) currentPath to true else absolutePath to false)
          CONTINUE
        }
      }

      private val VirtualFile.isCatalog: Boolean get() = fileType == AssetCatalogFileType.INSTANCE

      private val VirtualFile.isResourceSet: Boolean get() = fileType == ImageSetFileType

      /**
       * A null parent yields the child alone; the separator is the platform's, from File.
       */
      private fun combinePaths(parent: String?, child: String): String = File(parent?.let { File(it) }, child).path

      private val currentPath: String? get() = currentValue?.first

      // Resources in AssetCatalogs need to be handled differently: accessible
      // resources are the "image sets"
      private val isInAssetCatalog: Boolean get() = currentValue?.second ?: false

      /**
       * Returns the key it stored, and a file with the same key replaces the earlier entry.
       */
      private fun recordFile(file: VirtualFile): String =
        combinePaths(currentPath, file.name).also {
          fileMap[it] = file
        }

    }
  }
}
