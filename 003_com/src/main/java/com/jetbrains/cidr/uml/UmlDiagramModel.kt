package com.jetbrains.cidr.uml

import com.intellij.diagram.DiagramDataModel
import com.intellij.diagram.DiagramEdge
import com.intellij.diagram.DiagramNode
import com.intellij.diagram.DiagramProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiManager
import com.jetbrains.cidr.uml.util.UmlDiagramLogger
import org.jetbrains.annotations.TestOnly

class UmlDiagramModel(
    project: Project,
    element: UmlDiagramSeed?,
    provider: DiagramProvider<UmlDiagramSeed>,
    categoryManager: UmlCategoryManager?
) : DiagramDataModel<UmlDiagramSeed>(project, provider, categoryManager) {

    /**
     * Keeps track of the types that were initially in the data model.
     */
    private val originalTypes: Set<UmlDiagramSeed.UmlType> = element?.types?.toSet() ?: emptySet()

    /**
     * Keeps track of the types that were added to the data model (see [addElement]).
     */
    private val addedTypes: MutableSet<UmlDiagramSeed.UmlType> = mutableSetOf()

    /**
     * Keeps track of the types that were removed from the data model (see [removeNode]).
     */
    internal val deletedTypes: MutableSet<UmlDiagramSeed.UmlType> = mutableSetOf()

    /**
     * @return All [UmlDiagramSeed.UmlType]s that are currently part of the data model (originally part and added later)
     */
    private fun getAllSeedTypes() = (originalTypes + addedTypes).map(UmlDiagramSeed.UmlType::toSeed)

    private var nodesField: Set<UmlDiagramNode> = emptySet()

    /**
     * Helper method with a more specific return type for convenience.
     */
    override fun getNodes(): Set<UmlDiagramNode> {
        return nodesField
    }

    /**
     * Helper method with a more specific return type for convenience.
     */
    internal fun umlVisibilityManager() = visibilityManager as UmlDiagramVisibilityManager

    private var edgesField: Set<DiagramEdge<UmlDiagramSeed>> = emptySet()

    override fun getEdges(): Set<DiagramEdge<UmlDiagramSeed>> {
        return edgesField
    }

    override fun dispose() {}

    /**
     * With the registry flag off, the model never reports a change.
     */
    override fun getModificationTracker(): ModificationTracker = if (Registry.`is`("diagrams.uml.cidr.use.psi.modification.tracker")) {
        PsiManager.getInstance(project).modificationTracker
    } else {
        NEVER_CHANGED
    }

    override fun getNodeName(node: DiagramNode<UmlDiagramSeed>): String {
        (node as? UmlDiagramNode)?.type?.qualifiedName?.let {
            return it
        }

        UmlDiagramLogger.log.error("Somehow a node that is not a UmlDiagramNode got into the Diagram model ($node)")
        return "<Unknown>"
    }

    override fun addElement(element: UmlDiagramSeed?): UmlDiagramNode? {
        if (element == null) return null
        val types = element.types
        if (types.isEmpty()) return null
        addedTypes.addAll(types)
        // Adding a type again undoes an earlier removal, which the refreshDataModel filter would
        // otherwise still apply.
        deletedTypes.removeAll(types.toSet())
        // Only the first type's node is returned; the others appear after the next refresh.
        return types.first().let { UmlDiagramNode(it, provider) }
    }

    override fun removeNode(node: DiagramNode<UmlDiagramSeed>) {
        // Removal only records the type; nodes and edges change on the next refreshDataModel.
        deletedTypes.add(node.identifyingElement as UmlDiagramSeed.UmlType)
    }

    @TestOnly
    internal fun deleteTypes(types: List<UmlDiagramSeed.UmlType>) {
        deletedTypes.addAll(types)
    }

    override fun refreshDataModel() {
        // The graph is built again from every original and added seed, then types that are
        // inaccessible, deleted, or outside the file scope are dropped.
        val graph = buildGraphFrom(getAllSeedTypes())
            .filterNodes { type ->
                if (type is AccessProtected && !umlVisibilityManager().allowsAccessTo(type)) return@filterNodes false
                if (deletedTypes.contains(type)) return@filterNodes false
                if (type is UmlDiagramSeed.InFileScope) return@filterNodes scopeManager!!.contains(type)
                true
            }
        nodesField = graph.types.map { UmlDiagramNode(it, provider) }.toSet()

        // The lookup gives null for types the filter dropped; mapNotNull discards relations that
        // toEdge cannot turn into an edge.
        val typeToNodeMap = nodes.associateBy { it.type }
        edgesField = graph.relations.mapNotNull { relation ->
            relation.toEdge(typeToNodeMap::get)
        }.toSet()
    }

    private fun buildGraphFrom(seeds: List<UmlDiagramSeed.UmlType>): UmlGraph {
        val types = mutableSetOf<UmlDiagramSeed.UmlType>()
        val relations = hashSetOf<UmlRelation>()
        val expanders = UmlTypeRelationExpansionStrategy.createDefaultExpanders(nodeContentManager)

        seeds.forEach { addTypes(types, expanders, relations, it) }
        return UmlGraph(types, relations)
    }

    override fun rebuild(element: UmlDiagramSeed?) {
        // The model keeps its own original and added types, so only null or the original seed is
        // accepted.
        assert(element == null || element == originalElement) { "This data model does not support being reused" }
        refreshDataModel()
    }

    /**
     * Adds the given [UmlDiagramSeed.UmlType] to [types] and calls all [expanders] in order to add all direct or indirect [UmlRelation]s that
     * can be found using them to [relations].
     */
    private fun addTypes(
        types: MutableSet<UmlDiagramSeed.UmlType>,
        expanders: Set<UmlTypeRelationExpansionStrategy>,
        relations: MutableSet<UmlRelation>,
        type: UmlDiagramSeed.UmlType
    ) {
        // Stopping when the type is already present ends recursion on cyclic relations and keeps
        // each type from being expanded twice.
        if (!types.add(type)) return

        // Only relations not yet in the set are followed, so each relation recurses once; an
        // expander returning null adds nothing.
        val newRelations = expanders.mapNotNull { it.expandRelations(type) }
            .flatten()
            .filter { relations.add(it) }

        newRelations.forEach { relation ->
            addTypes(types, expanders, relations, relation.from)
            addTypes(types, expanders, relations, relation.to)
        }
    }
}
