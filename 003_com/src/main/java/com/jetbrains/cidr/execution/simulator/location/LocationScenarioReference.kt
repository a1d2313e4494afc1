/*
 * Identifies a location-simulation scenario either by a predefined identifier or by a GPX file
 * path relative to the Xcode workspace file's path, and turns it into display text or a file.
 * Equality and hashing use both the identifier and the reference type, so membership in
 * DEFAULT_REFERENCES and comparison with the NONE and CUSTOM constants work by value. The
 * companion parses stored identifier and type strings, builds the predefined constants, and
 * collects GPX file references from a run configuration's target.
 */
package com.jetbrains.cidr.execution.simulator.location

import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtilRt
import com.jetbrains.cidr.AppCodeBundle
import com.jetbrains.cidr.execution.AppCodeRunConfiguration
import com.jetbrains.cidr.execution.simulator.location.LocationScenarioReference.ReferenceType.FILE
import com.jetbrains.cidr.execution.simulator.location.LocationScenarioReference.ReferenceType.PREDEFINED_IDENTIFIER
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.xcode.model.XcodeMetaData
import java.io.File
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls

class LocationScenarioReference private constructor(
  val identifier: String,
  val referenceType: ReferenceType
) {

  fun getGpxFile(project: Project): File {
    OCLog.LOG.assertTrue(referenceType == FILE)
    // Reads the workspace path under a read action and yields null if the project is closed or
    // disposed; File(null, identifier) then resolves the identifier on its own.
    val workspaceBaseDir = runReadAction {
      if (project.isOpen && !project.isDisposed)
        XcodeMetaData.getInstance(project).workspaceFile?.xcWorkspaceFile?.path
      else null
    }
    return File(workspaceBaseDir, identifier)
  }

  fun isValid(project: Project): Boolean = when (referenceType) {
    // Predefined references are valid only when they match one of the two special constants or a
    // default scenario key; file references are valid only when the GPX file exists as a regular
    // file.
    PREDEFINED_IDENTIFIER -> when (this) {
      NONE_LOCATION_REFERENCE, CUSTOM_LOCATION_REFERENCE -> true
      in DEFAULT_REFERENCES -> true
      else -> false
    }
    FILE -> getGpxFile(project).isFile
  }

  override fun equals(other: Any?): Boolean =
    other is LocationScenarioReference && other.referenceType == referenceType && other.identifier == identifier

  override fun hashCode(): Int {
    var result = identifier.hashCode()
    result = 31 * result + referenceType.hashCode()
    return result
  }

  enum class ReferenceType(val value: String) {
    /**
     * These string codes are what create(String?, String?) parses; an unknown or null code makes
     * it return null.
     */
    FILE("0"), PREDEFINED_IDENTIFIER("1");

    companion object {
      fun fromString(referenceType: String?): ReferenceType? = values().find { it.value == referenceType }
    }
  }

  enum class PresentationType {
    RUN_CONFIGURATION_EDITOR, DEBUGGER_ACTION
  }

  /**
   * @param presentationType Controls the text for the [NONE_LOCATION_REFERENCE] value
   * * [PresentationType.RUN_CONFIGURATION_EDITOR] => "run.locationSimulation.none"
   * * [PresentationType.DEBUGGER_ACTION] => "run.locationSimulation.dontSimulateLocation"
   */
  fun getPresentableText(presentationType: PresentationType): @Nls String = when (referenceType) {
    PREDEFINED_IDENTIFIER -> when (this) {
      NONE_LOCATION_REFERENCE -> when (presentationType) {
        PresentationType.RUN_CONFIGURATION_EDITOR -> AppCodeBundle.message("run.locationSimulation.none")
        PresentationType.DEBUGGER_ACTION -> AppCodeBundle.message("run.locationSimulation.dontSimulateLocation")
      }
      else -> identifier
    }
    // A path such as routes/walk.gpx is shown as walk.
    FILE -> File(identifier).nameWithoutExtension
  }

  companion object {

    @NonNls
    private const val NONE_LOCATION_SCENARIO_IDENTIFIER = "com.apple.dt.IDEFoundation.CurrentLocationScenarioIdentifier"

    @NonNls
    private const val GPX_FILE_EXTENSION = "gpx"

    @JvmField
    val NONE_LOCATION_REFERENCE: LocationScenarioReference = createWithLocationId(NONE_LOCATION_SCENARIO_IDENTIFIER)
    val CUSTOM_LOCATION_REFERENCE: LocationScenarioReference = createWithLocationId("Custom Location")

    @JvmField
    val DEFAULT_REFERENCES: Set<LocationScenarioReference> =
      LocationScenarioUtil.DEFAULT_SCENARIOS.keys.sorted().map(::createWithLocationId).toCollection(LinkedHashSet())

    @JvmStatic
    fun create(identifier: String?, referenceTypeString: String?): LocationScenarioReference? {
      val referenceType = ReferenceType.fromString(referenceTypeString)
      return if (identifier != null && referenceType != null) create(identifier, referenceType) else null
    }

    @JvmStatic
    fun getGpxLocationScenarioReferences(runConfiguration: AppCodeRunConfiguration): List<LocationScenarioReference> {
      val result = ArrayList<LocationScenarioReference>()
      // Collects only those target file references that resolve to an existing file with the gpx
      // extension and for which a path relative to the workspace can be computed; all others are
      // skipped.
      ReadAction.run<RuntimeException> {
        runConfiguration.target?.file?.fileReferences?.forEach { fileRef ->
          fileRef.findFile().let { file ->
            if (file != null && file.extension == GPX_FILE_EXTENSION && file.exists()) {
              file.path.let {
                create(it, runConfiguration.project)?.let {
                  result.add(it)
                }
              }
            }
          }
        }
      }
      return result
    }

    private fun create(filePath: String, project: Project): LocationScenarioReference? =
      XcodeMetaData.getInstance(project).workspaceFile?.xcWorkspaceFile?.path?.let {
        // Relativizes against the workspace file path so that getGpxFile can later rejoin the
        // stored identifier; a null relative path or a missing workspace drops the file.
        val normalizedFilePath = FileUtilRt.getRelativePath(it, filePath, File.separatorChar)
        if (normalizedFilePath != null) create(normalizedFilePath, FILE)
        else null
      }

    fun createWithLocationId(identifier: String): LocationScenarioReference = create(identifier, PREDEFINED_IDENTIFIER)
    fun create(identifier: String, referenceType: ReferenceType): LocationScenarioReference = LocationScenarioReference(identifier, referenceType)
  }
}
