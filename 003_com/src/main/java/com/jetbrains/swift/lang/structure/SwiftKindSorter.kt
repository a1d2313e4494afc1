/*
 * Orders Swift structure-view nodes by the kind of declaration they show. The comparator maps each
 * node to an integer weight, and smaller weights come first. A symbol with a containing type is
 * weighed by the member table, and every other symbol by the global table, so the same kind can
 * rank differently in each. Nodes that are not SwiftStructureViewElementBase, or that have no
 * symbol, get a null weight, and Kotlin's compareBy puts nulls before every number.
 */
package com.jetbrains.swift.lang.structure

import com.intellij.icons.AllIcons
import com.intellij.ide.structureView.StructureViewBundle
import com.intellij.ide.util.treeView.smartTree.ActionPresentation
import com.intellij.ide.util.treeView.smartTree.ActionPresentationData
import com.intellij.ide.util.treeView.smartTree.Sorter
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSymbol

object SwiftKindSorter : Sorter {
    override fun getPresentation(): ActionPresentation {
        // Reuses the platform's "sort by type" message and icon, with an empty description.
        return ActionPresentationData(StructureViewBundle.message("action.sort.by.type"), "", AllIcons.ObjectBrowser.SortByType)
    }

    override fun getName(): String {
        return "SWIFT_KIND"
    }

    /**
     * Returning true lets the platform offer this sorter as a user-toggled action.
     */
    override fun isVisible(): Boolean {
        return true
    }

    override fun getComparator(): Comparator<Any> {
        // Weights are computed again on every comparison. A null key from a missing symbol sorts
        // ahead of all known kinds. Ties keep whatever order the sort leaves them in.
        return compareBy { (it as? SwiftStructureViewElementBase)?.symbol?.weight }
    }

    /**
     * Only a SwiftMemberSymbol with a non-null containingTypeSymbol counts as a member. A member
     * symbol whose containing type is null falls through to the global table.
     */
    private val SwiftSymbol.weight: Int
        get() = if ((this as? SwiftMemberSymbol)?.containingTypeSymbol != null) this.memberWeight else this.globalWeight

    /**
     * Example: inside a type, an enumCase (1) comes before a property (3), which comes before a
     * method (6) and a nested struct (7). A deinitializer (8) is listed last.
     */
    private val SwiftSymbol.memberWeight: Int
        get() = when (declarationKind) {
            SwiftDeclarationKind.enumCase -> 1
            SwiftDeclarationKind.associatedType, SwiftDeclarationKind.typeAlias -> 2
            SwiftDeclarationKind.property -> 3
            SwiftDeclarationKind.initializer -> 4
            SwiftDeclarationKind.subscript -> 5
            SwiftDeclarationKind.method, SwiftDeclarationKind.prefixOperatorFunction, SwiftDeclarationKind.postfixOperatorFunction,
            SwiftDeclarationKind.infixOperatorFunction -> 6
            SwiftDeclarationKind.classDeclaration, SwiftDeclarationKind.actorDeclaration, SwiftDeclarationKind.enumDeclaration, SwiftDeclarationKind.structDeclaration -> 7
            SwiftDeclarationKind.deinitializer -> 8
            SwiftDeclarationKind.precedenceGroup, SwiftDeclarationKind.prefixOperator, SwiftDeclarationKind.postfixOperator,
            SwiftDeclarationKind.infixOperator, SwiftDeclarationKind.protocolDeclaration, SwiftDeclarationKind.extensionDeclaration,
            SwiftDeclarationKind.globalVariable, SwiftDeclarationKind.globalFunction, SwiftDeclarationKind.foreign, SwiftDeclarationKind.dynamicCallable,
            SwiftDeclarationKind.module, SwiftDeclarationKind.importStatement, SwiftDeclarationKind.genericParameter, SwiftDeclarationKind.argument,
            SwiftDeclarationKind.tupleTypeItem, SwiftDeclarationKind.propertyDeclaration, SwiftDeclarationKind.closure, SwiftDeclarationKind.label,
            SwiftDeclarationKind.parameter, SwiftDeclarationKind.inlinedParameter, SwiftDeclarationKind.localVariable, SwiftDeclarationKind.localFunction -> {
                // Kinds that should never appear as members are logged and given Int.MAX_VALUE, so
                // they sort after all known kinds. The when has no else branch, so a new
                // SwiftDeclarationKind constant will not compile until it is placed in a branch.
                OCLog.LOG.error("unexpected declaration: " + declarationKind)
                Int.MAX_VALUE
            }
        }

    /**
     * Example: at file level a protocol (1) comes before a struct or extension (2), then a
     * typeAlias (3), a globalVariable (4) and a globalFunction (5). Operator and precedence
     * declarations (6) come last.
     */
    private val SwiftSymbol.globalWeight: Int
        get() = when (declarationKind) {
            SwiftDeclarationKind.protocolDeclaration -> 1
            SwiftDeclarationKind.classDeclaration, SwiftDeclarationKind.actorDeclaration, SwiftDeclarationKind.structDeclaration, SwiftDeclarationKind.enumDeclaration,
            SwiftDeclarationKind.extensionDeclaration -> 2
            SwiftDeclarationKind.typeAlias -> 3
            SwiftDeclarationKind.globalVariable -> 4
            // localFunction is ranked with global functions here, while the member table treats it
            // as unexpected.
            SwiftDeclarationKind.globalFunction, SwiftDeclarationKind.infixOperatorFunction, SwiftDeclarationKind.postfixOperatorFunction,
            SwiftDeclarationKind.prefixOperatorFunction, SwiftDeclarationKind.localFunction, -> 5
            SwiftDeclarationKind.precedenceGroup, SwiftDeclarationKind.prefixOperator, SwiftDeclarationKind.postfixOperator, SwiftDeclarationKind.infixOperator -> 6
            SwiftDeclarationKind.method, SwiftDeclarationKind.deinitializer, SwiftDeclarationKind.initializer, SwiftDeclarationKind.property,
            SwiftDeclarationKind.associatedType, SwiftDeclarationKind.enumCase, SwiftDeclarationKind.foreign, SwiftDeclarationKind.dynamicCallable,
            SwiftDeclarationKind.module, SwiftDeclarationKind.importStatement, SwiftDeclarationKind.genericParameter, SwiftDeclarationKind.argument,
            SwiftDeclarationKind.tupleTypeItem, SwiftDeclarationKind.propertyDeclaration, SwiftDeclarationKind.closure, SwiftDeclarationKind.label,
            SwiftDeclarationKind.parameter, SwiftDeclarationKind.inlinedParameter, SwiftDeclarationKind.localVariable, SwiftDeclarationKind.subscript -> {
                // Same fallback as the member table: log the kind and push the node to the end.
                OCLog.LOG.error("unexpected declaration: " + declarationKind)
                Int.MAX_VALUE
            }
        }
}
