/*
 * Runs Swift module loading outside the normal startup pipeline. Each entry point creates an
 * OCInitialBuildingInfo in FAST mode and runs a fixed sequence of building activities on it inside
 * a SymbolBuildingTask. The activities share state only through that info object. The collecting
 * activity stores WorkItems under SWIFT_MODULES_KEY, and the symbol-building activity reads them
 * back. Every entry point sets the location hash before any activity runs. The order of activities
 * within a block matters, because later steps read what earlier ones put on the info.
 */
package com.jetbrains.swift.symbols.initialBuilding

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.symbols.symtable.building.OCInitialBuildingInfo
import com.jetbrains.cidr.lang.symbols.symtable.building.OCSymbolLoadingActivity
import com.jetbrains.cidr.lang.symbols.symtable.building.OCSymbolTablesBuildingMode
import com.jetbrains.cidr.lang.symbols.symtable.building.SymbolBuildingTask
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.resolve.module.SdkInfo
import com.jetbrains.swift.codeinsight.resolve.module.SdkInfoManager
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleContainer
import com.jetbrains.swift.lang.SwiftNames
import org.jetbrains.annotations.TestOnly

/**
 * Key on OCInitialBuildingInfo for the list of module work items.
 * SwiftModuleSymbolBuildingActivity does nothing when the key is absent, while
 * doCollectSwiftModuleWorkItems requires it to be present.
 */
val SWIFT_MODULES_KEY: Key<List<WorkItem>> = Key<List<WorkItem>>("SWIFT MODULES")

@TestOnly
fun reloadSwiftModules(project: Project) {
  val info = OCInitialBuildingInfo(project, OCSymbolTablesBuildingMode.FAST)
  doReloadSwiftModules(info)
}

fun buildSwiftModulesForBundledCache(project: Project, configurations: List<OCResolveConfiguration>) {
  val info = OCInitialBuildingInfo(project, OCSymbolTablesBuildingMode.FAST)
  // Unlike the reload path, no project file list is set here. Instead, the configurations to build
  // and the Swift-files flag are put on the info up front for the activities below.
  info.putUserData(SwiftModuleCollectingActivity.CONFIGURATIONS_TO_BUILD, configurations)
  info.putUserData(SwiftModuleCollectingActivity.CONTAINS_SWIFT_FILES, true)
  // Only support enabling, module collection and library module loading run here. There is no
  // clearing, source-module loading or symbol building, unlike doReloadSwiftModules.
  SymbolBuildingTask.runSymbolActivity("rebuildSwiftModules", info.project) { indicator ->
    info.setLocationHash(info.project.getLocationHash())
    SwiftSupportEnablingActivity().build(indicator, info)
    SwiftModuleCollectingActivity().build(indicator, info)
    SwiftLibraryModuleLoadingActivity().build(indicator, info)
  }
}

@TestOnly
fun loadSwiftModuleOnly(configuration: OCResolveConfiguration) {
  val project = configuration.project
  val info = OCInitialBuildingInfo(project, OCSymbolTablesBuildingMode.FAST)
  SymbolBuildingTask.runSymbolActivity("buildSwiftModule", project) { indicator ->
    info.setLocationHash(info.project.getLocationHash())
    // A single mock library module named by SwiftNames.SWIFT_MODULE is the only work item. It is
    // put under SWIFT_MODULES_KEY directly, so module collection is skipped and only library
    // loading runs.
    val item = mockLibraryModule(configuration, SwiftNames.SWIFT_MODULE)
    info.putUserData(SWIFT_MODULES_KEY, listOf(item))
    SwiftLibraryModuleLoadingActivity().build(indicator, info)
  }
}

/**
 * Builds a library work item whose container is a MockModule carrying only the name's string form,
 * with SDK info looked up from SdkInfoManager for the configuration.
 */
fun mockLibraryModule(configuration: OCResolveConfiguration, moduleName: QualifiedName): WorkItem.LibraryModule {
  val sdkInfo: SdkInfo = SdkInfoManager.getSdkInfoOf(configuration)
  return WorkItem.LibraryModule(moduleName, SwiftModuleContainer.MockModule(moduleName.toString()), configuration, sdkInfo)
}

private fun doReloadSwiftModules(info: OCInitialBuildingInfo) {
  SymbolBuildingTask.runSymbolActivity("rebuildSwiftModules", info.project) { indicator ->
    info.setAllFiles(OCSymbolLoadingActivity.getFilesToBuildCachesForSafely(info.project, indicator))
    info.setLocationHash(info.project.getLocationHash())
    // Clear all Swift data
    SwiftClearingActivity().build(indicator, info)

    // After clearing, the whole pipeline runs in order: enable support, collect work items into
    // SWIFT_MODULES_KEY, load source modules, then library modules, and finally build symbols from
    // those items.
    SwiftSupportEnablingActivity().build(indicator, info)
    SwiftModuleCollectingActivity().build(indicator, info)
    SwiftSourceModuleLoadingActivity().build(indicator, info)
    SwiftLibraryModuleLoadingActivity().build(indicator, info)
    SwiftModuleSymbolBuildingActivity().build(indicator, info)
  }
}

private fun doCollectSwiftModuleWorkItems(info: OCInitialBuildingInfo): List<WorkItem> {
  // Assigned inside the lambda; if runSymbolActivity never invokes it, this stays null and the
  // final !! throws.
  var result: List<WorkItem>? = null
  SymbolBuildingTask.runSymbolActivity("collectSwiftModuleWorkItems", info.project) { indicator ->
    info.setAllFiles(OCSymbolLoadingActivity.getFilesToBuildCachesForSafely(info.project, indicator))
    info.setLocationHash(info.project.getLocationHash())
    SwiftSupportEnablingActivity().build(indicator, info)
    SwiftModuleCollectingActivity().build(indicator, info)
    // Throws if the collecting activity stored no list under SWIFT_MODULES_KEY.
    result = info.getUserData(SWIFT_MODULES_KEY)!!
  }
  return result!!
}

@TestOnly
fun collectSwiftModuleWorkItems(project: Project): List<WorkItem> {
  val info = OCInitialBuildingInfo(project, OCSymbolTablesBuildingMode.FAST)
  return doCollectSwiftModuleWorkItems(info)
}
