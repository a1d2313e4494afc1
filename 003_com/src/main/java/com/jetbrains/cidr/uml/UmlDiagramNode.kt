/*
 * Wraps one UmlType as a diagram node whose tooltip, icon, identity and title all come from that
 * type.
 */
package com.jetbrains.cidr.uml

import com.intellij.diagram.DiagramNodeBase
import com.intellij.diagram.DiagramProvider
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.ui.SimpleColoredText
import javax.swing.Icon

class UmlDiagramNode(
    val type: UmlDiagramSeed.UmlType,
    provider: DiagramProvider<UmlDiagramSeed>
) : DiagramNodeBase<UmlDiagramSeed>(provider) {

    override fun getTooltip(): String = HtmlChunk.text(type.qualifiedName).bold().wrapWith(HtmlChunk.html()).toString()

    override fun getIcon(): Icon = type.icon

    /**
     * UmlDiagramModel.removeNode casts this back to UmlType, so it must stay the wrapped type.
     */
    override fun getIdentifyingElement() = type

    override fun getPresentableTitle(): SimpleColoredText = type.presentableTitle

}
