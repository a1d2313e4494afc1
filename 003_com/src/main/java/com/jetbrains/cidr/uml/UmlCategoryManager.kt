/*
 * Sorts diagram node members into the content categories the diagram can toggle, one category per
 * UmlDiagramCategory value. Nested type members are left out of every category.
 */
package com.jetbrains.cidr.uml

import com.intellij.diagram.AbstractDiagramNodeContentManager
import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.DiagramCategory
import com.intellij.util.containers.map2Array

class UmlCategoryManager : AbstractDiagramNodeContentManager() {

  override fun getContentCategories() = UmlDiagramCategory.values().map2Array { it.diagramCategory }

  /**
   * Any item that is not a UmlTypeMember, including null, makes error throw an
   * IllegalStateException.
   */
  override fun isInCategory(nodeElement: Any?, item: Any?, category: DiagramCategory, builder: DiagramBuilder?): Boolean {
    if (item !is UmlTypeMember) {
      error("Diagram item must ONLY be member but was '${item?.javaClass}' instead")
    }

    return shouldBeShownFor(item, category)
  }

  private fun shouldBeShownFor(member: UmlTypeMember, category: DiagramCategory) =
    member !is UmlTypeMember.NestedType && member.category.diagramCategory == category
}
