/*
 * Structure-view sorter that orders elements by Swift access level. The comparator turns each
 * element's symbol into an access level, then into a weight from getWeight, and compares the two
 * weights. Lower weights sort first, so wider access comes before narrower access.
 */
package com.jetbrains.swift.lang.structure

import com.intellij.icons.AllIcons
import com.intellij.ide.structureView.StructureViewBundle
import com.intellij.ide.util.treeView.smartTree.ActionPresentation
import com.intellij.ide.util.treeView.smartTree.ActionPresentationData
import com.intellij.ide.util.treeView.smartTree.Sorter
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.getAccessLevel
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevel

object SwiftVisibilitySorter : Sorter {
    /**
     * Built once when the object initializes, then returned by every getPresentation call.
     */
    private val presentation = ActionPresentationData(StructureViewBundle.message("action.structureview.sort.by.visibility"),
        null, AllIcons.ObjectBrowser.VisibilitySort)

    override fun getPresentation(): ActionPresentation = presentation

    override fun getName() = "SWIFT_VISIBILITY_SORTER"

    override fun isVisible() = true

    override fun getComparator(): Comparator<Any> {
        return Comparator { o1, o2 ->
            val symbol1 = (o1 as? SwiftStructureViewElementBase)?.symbol
            val weight1 = symbol1?.let { symbol ->
                getAccessLevel(symbol)
            }?.let { getWeight(it) }

            val symbol2 = (o2 as? SwiftStructureViewElementBase)?.symbol
            val weight2 = symbol2?.let { symbol ->
                getAccessLevel(symbol)
            }?.let { getWeight(it) }


            // compareValues puts null before any number. Items that are not
            // SwiftStructureViewElementBase, have no symbol, or have no access level therefore
            // sort ahead of open members.
            compareValues(weight1, weight2)
        }
    }

    /**
     * Open and public share weight 1 and compare as equal. The weight rises as access narrows, up
     * to 4 for private.
     */
    fun getWeight(accessLevel: SwiftAccessLevel): Int {
        return when (accessLevel) {
            SwiftAccessLevel.OPEN, SwiftAccessLevel.PUBLIC -> 1
            SwiftAccessLevel.INTERNAL -> 2
            SwiftAccessLevel.FILEPRIVATE -> 3
            SwiftAccessLevel.PRIVATE -> 4
        }
    }
}
