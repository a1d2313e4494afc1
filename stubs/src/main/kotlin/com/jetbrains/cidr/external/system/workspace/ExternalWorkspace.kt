// Stand-in for the C-family engine: the base of a workspace imported from an external build system (linked project
// path, initialize/load/unload life cycle, content roots, persisted state).
package com.jetbrains.cidr.external.system.workspace

import com.intellij.openapi.Disposable
import com.intellij.openapi.externalSystem.model.DataNode
import com.intellij.openapi.externalSystem.model.project.ModuleData
import com.intellij.openapi.externalSystem.service.project.manage.ProjectDataManagerImpl
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache
import com.jetbrains.cidr.lang.symbols.symtable.building.OCSymbolTablesBuildingActivity
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import com.jetbrains.cidr.lang.workspace.OCWorkspaceListener
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.external.system.model.ExternalModule
import com.jetbrains.cidr.external.system.model.ExternalResolveConfiguration
import com.jetbrains.cidr.lang.OCLanguageKind
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import com.jetbrains.cidr.project.workspace.OCRootsSynchronizer
import com.jetbrains.cidr.toolchains.EnvironmentProblems
import org.jdom.Element
import java.io.File
import java.nio.file.Path

abstract class ExternalWorkspace(project: Project) : Disposable {
  @JvmField protected val myProject: Project = project
  val project: Project get() = myProject

  private var linkedPath: Path? = null
  private var initializedDir: File? = null
  private var loaded = false

  abstract fun getClientKey(): String

  val projectPath: Path get() = linkedPath ?: throw IllegalStateException("workspace is not linked")

  fun isLinked(): Boolean = linkedPath != null

  fun linkWithProject(path: Path) {
    linkedPath = path
  }

  fun unlink() {
    linkedPath = null
  }

  fun isInitialized(): Boolean = initializedDir != null

  fun initialize(projectDir: File): Boolean {
    if (!projectDir.isDirectory) return false
    initializedDir = projectDir
    return true
  }

  open fun initializeAndStart(): Boolean {
    val path = linkedPath ?: return false
    if (!isInitialized() && !initialize(path.toFile())) return false
    return load(true)
  }

  open fun projectOpened() {
    if (isLinked()) initializeAndStart()
  }

  open fun load(projectOpening: Boolean): Boolean {
    loaded = true
    updateContentRoots()
    return true
  }

  fun unload(updateRoots: Boolean) {
    loaded = false
    initializedDir = null
    if (updateRoots) updateContentRoots()
  }

  fun updateContentRoots() {
    OCRootsSynchronizer.getInstance(myProject).setRoots(collectRootsInfo(initializedDir))
  }

  open fun collectRootsInfo(contentRoot: File?): OCRootsSynchronizer.RootsInfo {
    val info = OCRootsSynchronizer.RootsInfo()
    if (contentRoot != null) info.contentRoots.add(contentRoot)
    return info
  }

  abstract fun createEnvironment(project: Project?,
                                 toolchainNameOrNullForDefault: String?,
                                 problems: EnvironmentProblems,
                                 checkIfFunctional: Boolean,
                                 onMissingToolchain: Runnable?): CidrToolEnvironment

  open fun scheduleReload() {
  }

  open fun shouldReportMessages(): Boolean = true

  open fun loadState(element: Element) {
  }

  open fun getState(): Element = Element("state")

  override fun dispose() {
  }

  /** Changes the sources of one imported configuration. */
  interface ExternalResolveConfigurationModifiableModel {
    fun addSource(file: VirtualFile, kind: OCLanguageKind?)

    fun removeSource(file: VirtualFile)
  }

  /** Changes the sources of the workspace's configuration of that id (as imported) and tells the workspace listeners. */
  fun updateResolveConfiguration(configuration: ExternalResolveConfiguration, block: (ExternalResolveConfigurationModifiableModel) -> Unit) {
    val workspace = OCWorkspace.getInstance(myProject)
    val sources = LinkedHashSet(workspace.getConfigurationById(configuration.id)?.sources.orEmpty())
    block(object : ExternalResolveConfigurationModifiableModel {
      override fun addSource(file: VirtualFile, kind: OCLanguageKind?) {
        sources.add(file)
      }

      override fun removeSource(file: VirtualFile) {
        sources.remove(file)
      }
    })
    workspace.setSources(configuration.id, sources)
  }

  companion object {
    /** The external modules that the project's imported data holds (none without an import). */
    @JvmStatic
    fun findExternalModules(project: Project): List<Pair<ModuleData, ExternalModule?>> {
      val result = mutableListOf<Pair<ModuleData, ExternalModule?>>()
      fun walk(node: DataNode<*>) {
        val data = node.data
        if (data is ModuleData) {
          result += data to node.children.firstOrNull { it.key == ExternalModule.OC_MODULE_KEY }?.data as ExternalModule?
        }
        node.children.forEach { walk(it) }
      }
      ProjectDataManagerImpl.getInstance().getAllExternalProjectsData(project).forEach { info -> info.externalProjectStructure?.let { walk(it) } }
      return result
    }

    /**
     * As the engine does after an import: the imported modules' resolve configurations become the workspace's, one
     * each (its id, each language's compiler switches, the existing files of its file configurations); the folder's own files stay the workspace when
     * the import made none.
     */
    @JvmStatic
    fun applyImportedModules(project: Project) {
      val model = OCWorkspace.getInstance(project).getModifiableModel("external", true)
      for ((_, module) in findExternalModules(project)) {
        for (configuration in module?.resolveConfigurations.orEmpty()) {
          val added = model.addConfiguration(configuration.id, configuration.displayName)
          configuration.languageConfigurations.forEach {
            added.getLanguageCompilerSettings(it.languageKind).setCompilerSwitches(CidrCompilerSwitches<Any>(it.compilerSwitches))
          }
          configuration.fileConfigurations.filter { it.file.exists() }
            .forEach { added.addSource(VirtualFile(it.file.toPath()), it.languageKind) }
        }
      }
      if (model.commit()) {
        project.messageBus.syncPublisher(OCWorkspaceListener.TOPIC).workspaceChanged(OCWorkspaceListener.OCWorkspaceEvent(true, true, true, true))
        // a reload's changed compiler settings dropped the modules read: the symbols are built again, as at the start
        if (FileSymbolTablesCache.areSymbolsLoaded(project)) OCSymbolTablesBuildingActivity.getInstance(project).rebuildSymbols()
      }
    }
  }
}
