/*
 * Plugs the UML diagram into the IntelliJ diagram framework as a provider over UmlDiagramSeed. It
 * builds the data model and supplies the element, color, visibility, scope and node content
 * managers. The element and category managers are created once per provider and returned on every
 * request. Extras, the visibility manager and the scope manager are built fresh on each call.
 * getInstance finds the registered provider through the same ID string that getID returns.
 */
package com.jetbrains.cidr.uml

import com.intellij.diagram.BaseDiagramProvider
import com.intellij.diagram.DiagramColorManager
import com.intellij.diagram.DiagramElementManager
import com.intellij.diagram.DiagramPresentationModel
import com.intellij.diagram.DiagramScopeManager
import com.intellij.diagram.extras.DiagramExtras
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.uml.util.UmlDiagramBundle

private const val ID = "UML diagram"

@Suppress("UnstableApiUsage")
class UmlDiagramProvider : BaseDiagramProvider<UmlDiagramSeed>() {
  private val elementManager = UmlDiagramElementManager()

  /**
   * This runs an overridable method during construction. That works because
   * createNodeContentManager below only builds a new UmlCategoryManager and reads no fields.
   */
  @Suppress("LeakingThis")
  private val categoryManager = this.createNodeContentManager()
  private val colorManager: DiagramColorManager = UmlDiagramColorManager

  /**
   * The file and presentation model are ignored, and a null seed is passed on unchanged.
   */
  override fun createDataModel(
    project: Project,
    element: UmlDiagramSeed?,
    file: VirtualFile?,
    presentationModel: DiagramPresentationModel
  ) =
    UmlDiagramModel(project, element, this, null)

  override fun getID(): String = ID

  override fun getPresentableName(): String = UmlDiagramBundle.message("context.menu.presentable.name")

  override fun getExtras(): DiagramExtras<UmlDiagramSeed> = UmlDiagramExtras()

  override fun getColorManager(): DiagramColorManager = colorManager

  override fun createVisibilityManager(): UmlDiagramVisibilityManager {
    return UmlDiagramVisibilityManager()
  }

  override fun getElementManager(): DiagramElementManager<UmlDiagramSeed> = elementManager

  override fun createNodeContentManager() = UmlCategoryManager()

  override fun createScopeManager(project: Project): DiagramScopeManager<UmlDiagramSeed> = UmlDiagramSeedScopeManager(project)

  @Deprecated("Deprecated in Java")
  override fun getNodeContentManager() = categoryManager

  override fun getVfsResolver(): UmlDiagramVfsResolver = UmlDiagramVfsResolver

  companion object {
    /**
     * The cast throws if nothing, or a provider of another class, is registered under ID.
     */
    fun getInstance(): UmlDiagramProvider = findByID(ID) as UmlDiagramProvider
  }
}
