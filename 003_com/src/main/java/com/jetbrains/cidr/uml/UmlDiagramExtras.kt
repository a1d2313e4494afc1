/*
 * Adds three optional features to the diagram. An add-element action converts a navigation item's
 * target into a type, using the factory for that element's language. Drag and drop is handed to
 * the drag-and-drop receiver provider. An implementations provider lists the subtypes of seeds
 * that support subtype search.
 */
package com.jetbrains.cidr.uml

import com.intellij.diagram.DiagramElementsProvider
import com.intellij.diagram.actions.DiagramDefaultAddElementAction
import com.intellij.diagram.extras.DiagramExtras
import com.intellij.diagram.extras.providers.DiagramDnDProvider
import com.intellij.diagram.extras.providers.ImplementationsProvider
import com.intellij.navigation.PsiElementNavigationItem
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.cidr.uml.util.UmlDiagramBundle
import com.jetbrains.cidr.uml.util.UmlDiagramLogger

class UmlDiagramExtras : DiagramExtras<UmlDiagramSeed>() {
  override fun getAddElementHandler(): AnAction = object : DiagramDefaultAddElementAction() {
    // Items that are not navigation items, or that have no target, convert to null. So do targets
    // whose language has no provider or whose factory gives no result.
    override fun convertElement(element: Any): Any? =
      (element as? PsiElementNavigationItem)?.targetElement?.let(::tryCreateUmlTypeFrom)

    private fun tryCreateUmlTypeFrom(psiElement: PsiElement): UmlDiagramSeed.UmlType? =
      psiElement.language
        .let(UmlDiagramLanguageProvider::findFor)
        ?.umlTypeFactory
        ?.tryCreateType(psiElement)
        ?.resultOrNull()
  }

  override fun getDnDProvider(): DiagramDnDProvider<UmlDiagramSeed> =
    object : DiagramDnDProvider<UmlDiagramSeed> {
      // Null is rejected here before the receiver provider is asked.
      override fun isAcceptedForDnD(o: Any?, project: Project?): Boolean =
        o != null && UmlDiagramDragAndDropReceiverProvider.canReceive(o)

      // Produces an empty array when nothing is received, otherwise exactly one seed.
      override fun wrapToModelObject(o: Any?, project: Project?): Array<UmlDiagramSeed> =
        listOfNotNull(o?.let(UmlDiagramDragAndDropReceiverProvider::tryToReceive)).toTypedArray()
    }

  override fun getElementsProviders(): Array<DiagramElementsProvider<UmlDiagramSeed>> =
    elementProviders

  /**
   * The array holds a single provider, for implementations.
   */
  private val elementProviders: Array<DiagramElementsProvider<UmlDiagramSeed>> = arrayOf(
    object : ImplementationsProvider<UmlDiagramSeed>() {
      override fun isEnabledOn(element: UmlDiagramSeed?): Boolean =
        element is UmlDiagramSeed.SearchableForSubTypes

      // Only seeds that support subtype search return results; all other seeds give an empty
      // array.
      override fun getElements(element: UmlDiagramSeed?, project: Project): Array<UmlDiagramSeed> =
        (element as? UmlDiagramSeed.SearchableForSubTypes)
          ?.searchAllSubtypes()
          ?.toTypedArray() ?: emptyArray()

      // This is reached only for seeds that pass isEnabledOn. Any other seed logs an error and
      // gets an empty header rather than throwing.
      override fun getHeaderName(element: UmlDiagramSeed?, project: Project): String =
        when(element) {
          is UmlDiagramSeed.SearchableForSubTypes -> UmlDiagramBundle.message("show.implementations.for.0", element.presentableTitle.toString())
          else -> {
            UmlDiagramLogger.log.error("element must conform to isEnabledOn contract, but was $element instead")
            ""
          }
        }

      // Treats every pair as equal, so no seed is ranked above another.
      override fun getComparator(): Comparator<in UmlDiagramSeed> =
        Comparator { _, _ -> 0 }
    })
}
