/*
 * Supports moving members of a Swift type declaration into an extension. It decides which members
 * the caret selections pick and which of those may move, and it keeps doc comments with their
 * members. It then rewrites references inside the moved elements so that types, initializers and
 * static members of the types enclosing the declaration in the same file are written with the full
 * chain of enclosing type names. The rewrite runs in two passes: a recursive visitor first
 * collects (type symbol, reference) pairs without touching the PSI, and the qualifiers are
 * replaced only after that. Smaller helpers answer override, privacy and local-scope questions
 * about symbols and type declarations.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.openapi.editor.Caret
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.findParentOfType
import com.intellij.refactoring.suggested.endOffset
import com.intellij.refactoring.suggested.startOffset
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.search.scopes.OCSearchScopeService
import com.jetbrains.swift.codeinsight.attributes.isObjc
import com.jetbrains.swift.psi.SwiftCall
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftControlFlowOwner
import com.jetbrains.swift.psi.SwiftIdentifierPattern
import com.jetbrains.swift.psi.SwiftInitializerDeclaration
import com.jetbrains.swift.psi.SwiftMemberDeclaration
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftNamedElement
import com.jetbrains.swift.psi.SwiftNamedMemberDeclaration
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftRecursiveVisitor
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftReferenceTypeElement
import com.jetbrains.swift.psi.SwiftSubscriptExpression
import com.jetbrains.swift.psi.SwiftTypeAliasDeclaration
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.search.SwiftHierarchySearch
import com.jetbrains.swift.symbols.SwiftClassSymbol
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftStructSymbol
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol
import com.jetbrains.swift.symbols.SwiftTypeQualifiedNameService
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import org.jetbrains.annotations.Contract
import com.jetbrains.swift.codeinsight.appendGenericClause

/**
 * Both selection ends must lie inside the element's offsets, bounds included; with no selection
 * both ends equal the caret offset, so a bare caret inside the element counts.
 */
internal fun Caret.isFullyWithin(element: PsiElement): Boolean =
    selectionEnd <= element.endOffset && selectionStart >= element.startOffset

/**
 * Callables and types are picked only through their header, so a caret inside a method body does
 * not select that method; other members are picked when the selection overlaps them at all, e.g. a
 * member spanning 10..20 and a selection 20..25 overlap because 20 >= 10 and 20 <= 20.
 */
internal fun Caret.isOn(element: SwiftMemberDeclaration): Boolean = when (element) {
    is SwiftCallableDeclaration<*> -> isBeforeBodyOf(element)
    is SwiftTypeDeclaration -> isBeforeBodyOf(element)
    else -> selectionStart <= element.endOffset && selectionEnd >= element.startOffset
}

// the selection has to touch the declaration somewhere between its start and the end of its name
private fun Caret.isBeforeBodyOf(element: SwiftNamedMemberDeclaration<*>): Boolean {
    // Without a name identifier the whole declaration acts as its header.
    val headerEnd = element.nameIdentifier?.endOffset ?: element.endOffset
    return selectionStart <= headerEnd &&
        selectionEnd >= element.startOffset
}

/**
 * The initializer branch comes before the general callable branch, so an initializer is judged
 * only by the convenience specifier; variables must be computed and must also lack override.
 */
internal fun SwiftMemberDeclaration.isExtractable(): Boolean = when (this) {
    is SwiftTypeDeclaration -> true
    is SwiftTypeAliasDeclaration -> true
    is SwiftInitializerDeclaration ->
        attributes.hasDeclarationSpecifier(SwiftDeclarationSpecifiers.CONVENIENCE)
    is SwiftCallableDeclaration<*> ->
        !attributes.hasDeclarationSpecifier(SwiftDeclarationSpecifiers.OVERRIDE)
    is SwiftVariableDeclaration ->
        isComputed && !attributes.hasDeclarationSpecifier(SwiftDeclarationSpecifiers.OVERRIDE)
    else -> false
}

/**
 * Only a declaration binding exactly one identifier pattern yields a symbol; `var a, b` or a tuple
 * pattern gives null.
 */
internal fun SwiftVariableDeclaration.getSymbolIfSingleVarOrNull(): SwiftVariableSymbol? =
    (variables.singleOrNull() as? SwiftIdentifierPattern)?.swiftSymbol

/**
 * One computed pattern initializer is enough to mark the whole declaration as computed.
 */
internal val SwiftVariableDeclaration.isComputed: Boolean
    get() = patternInitializerList.any { it.isComputed }

internal fun SwiftTypeDeclaration.allExtractableMembersThatAreInSelectionsOf(carets: List<Caret>): List<SwiftMemberDeclaration>
    = if (carets.all { it.isFullyWithin(this) }) {
        // Only direct declarations of this type are considered, not members of nested types.
        declarations
            .filter { it.isExtractable() }
            .filter { member -> carets.any { it.isOn(member) } }
    } else {
        emptyList()
    }

/**
 * A variable declaration counts as named only when it binds a single identifier pattern, mirroring
 * getSymbolIfSingleVarOrNull.
 */
internal fun SwiftMemberDeclaration.asNamedElementOrNull(): SwiftNamedElement? = when(this) {
    is SwiftVariableDeclaration -> (variables.singleOrNull() as? SwiftIdentifierPattern) as? SwiftNamedElement
    is SwiftNamedMemberDeclaration<*> -> this as? SwiftNamedElement
    else -> null
}

internal fun List<SwiftMemberDeclaration>.withDocComments(): List<PsiElement> = flatMap { member ->
    // move doc comment together with the member so it doesn't get left behind
    val comment = member.docComment
    // The comment is listed before its member, so the result stays in source order.
    if (comment != null) {
        return@flatMap listOf<PsiElement>(comment, member)
    }
    return@flatMap listOf(member)
}

/**
 * @return whether this member can still be overriden in subclasses after it is moved into an extension
 */
fun SwiftMemberSymbol.canStillBeOverridenAfterExtraction(project: Project): Boolean = isObjc(project)

/**
 * @return whether this member has any overrides inside the sources of the given [project]
 */
fun SwiftMemberSymbol.hasAnyOverridesIn(project: Project): Boolean =
    SwiftHierarchySearch.searchInheritors(this, OCSearchScopeService.getInstance(project).projectSourcesScope, project).findFirst() != null

/**
 * Not pure: it edits the PSI of the given elements in place.
 */
@Contract(pure = false)
internal fun SwiftTypeDeclaration.addQualifiersToUsagesOfStaticMembersIn(membersToExtract: List<PsiElement>) {
    val typesAndTheirMembersUsagesThatMustBeQualifiedAfterRefactor = getTypesAndTheirMembersUsagesThatMustBeQualifiedAfterRefactor(this, membersToExtract);
    // The visitor records an element before descending into its children, so nested references
    // follow their enclosing reference in the list; reversing rewrites the nested ones first.
    typesAndTheirMembersUsagesThatMustBeQualifiedAfterRefactor.reversed().forEach { (containingTypeSymbol, usageOfMemberThatMustBeQualified) ->
        // usages are handled from the last collected one to the first
        addQualifierWithRegardsTo(usageOfMemberThatMustBeQualified, containingTypeSymbol)
    }
}

private fun getTypesAndTheirMembersUsagesThatMustBeQualifiedAfterRefactor(declaration: SwiftTypeDeclaration, membersToExtract: List<PsiElement>): List<Pair<SwiftTypeSymbol, SwiftReferenceElement<*>>> {
    val list = mutableListOf<Pair<SwiftTypeSymbol, SwiftReferenceElement<*>>>()

    // Dropping the first entry removes this declaration itself, so references to its own static
    // members are left alone and only the outer types count.
    val containingTypes = declaration.containingTypeSequence.drop(1).toList()

    val visitor = object : SwiftRecursiveVisitor() {
        override fun visitPsiElement(element: SwiftPsiElement) {
            // only the leftmost reference of a qualifier chain may need a new qualifier
            if (element is SwiftReferenceElement<*> && isLeftmostQualifier(element)) {
                val symbol = getSymbolToQualify(element)
                val containingTypeSymbol = getContainingTypeSymbol(symbol)
                if (containingTypeSymbol != null && symbol.needsQualifiersBasedOnStaticness()) {
                    val containingFile = element.containingFile
                    // A type defined in another file cannot match any entry of containingTypes.
                    val parentTypeInFile = containingTypeSymbol.locateDefinitionIfInFile(containingFile)
                    // qualify only members of the types enclosing this one in the same file
                    if (parentTypeInFile in containingTypes) {
                        list.add(containingTypeSymbol to element)
                    }
                }
            }
            // Descending after the check lets references nested inside arguments or generic
            // clauses be examined too.
            super.visitPsiElement(element)
        }

        private fun getSymbolToQualify(element: SwiftReferenceElement<*>): SwiftMemberSymbol? {
            val advResolve = element.advancedResolve()
            // When the reference resolved through a type alias, the substitutor's self is the
            // alias, and the alias rather than the aliased type is what gets qualified.
            val self = advResolve.substitutor.self
            // resolved through a type alias: qualify with the alias itself
            if (self is SwiftTypeAliasSymbol) {
                return self as? SwiftMemberSymbol
            }
            return advResolve.symbol as? SwiftMemberSymbol
        }

        // type references, initializer calls and static members need the containing type as qualifier
        private fun SwiftMemberSymbol?.needsQualifiersBasedOnStaticness() = when (this) {
            is SwiftInitializerSymbol, is SwiftStructSymbol, is SwiftTypeAliasSymbol, is SwiftClassSymbol -> true
            // Unresolved references are never qualified.
            null -> false
            else -> isStatic
        }

        // Holds when getNextQualifier finds no qualifier reference, so in `a.b.c` only `a` is
        // collected.
        private fun isLeftmostQualifier(element: SwiftReferenceElement<*>): Boolean =
            element.getNextQualifier() == null
    }

    // Every element in the list is visited, doc comments included; they simply contain no matching
    // references.
    membersToExtract.forEach(visitor::visitElement)

    return list
}

/**
 * Returns null for a null symbol and for members whose chain of containing types ends early.
 */
fun getContainingTypeSymbol(resolvedSymbol: SwiftMemberSymbol?): SwiftTypeSymbol? {
    if (resolvedSymbol == null) return null
    if (resolvedSymbol is SwiftInitializerSymbol || resolvedSymbol is SwiftSubscriptSymbol) {
        // Example: an initializer of Inner, declared inside Outer, yields Outer, so the `Inner` in
        // `Inner()` is written as `Outer.Inner`; an initializer of a top-level type yields null
        // and is not rewritten.
        return resolvedSymbol.containingTypeSymbol?.containingTypeSymbol // init() or subscript: qualify with the type enclosing the type they belong to
    } else
        return resolvedSymbol.containingTypeSymbol // other members: qualify with the type declaring them
}

/**
 * The sequence starts with this declaration and then walks the enclosing classes outward until one
 * is null.
 */
val SwiftTypeDeclaration.containingTypeSequence: Sequence<SwiftTypeDeclaration>
    get() = generateSequence(this) { element -> element.containingClass }

private fun addQualifierWithRegardsTo(element: SwiftReferenceElement<*>, containingTypeSymbol: SwiftTypeSymbol) {
    when (element) {
        is SwiftReferenceExpression,
        is SwiftCallExpression,
        is SwiftReferenceTypeElement,
        is SwiftSubscriptExpression -> addMissingQualifier(element, containingTypeSymbol)
        else -> OCLog.LOG.error("unexpected psi element $element")
    }
}

private fun addMissingQualifier(element: SwiftReferenceElement<*>, containingTypeSymbol: SwiftTypeSymbol) {
    // This is the leftmost existing qualifier, resolved to a type symbol; a null result means no
    // type qualifier exists.
    val lastExistingQualifier =
        element.getQualifierSequence().lastOrNull()?.resolveToSymbol() as? SwiftTypeSymbol
    // Example: for C nested in B nested in A with no existing qualifier, the list is [A, B, C] and
    // the text becomes `A.B.C`.
    val necessaryQualifiers = containingTypeSymbol.getContainingTypeSymbolsReversed()
        // qualifiers go from the outermost type inwards and stop at the type the existing qualifier already refers to
        .takeWhile { it != lastExistingQualifier }
        .mapIndexed { idx, qualifier -> buildString {
                if (idx == 0){ // the outermost qualifier gets its name escaped
                    append(SwiftNameUtil.escapeName(qualifier.name))
                } else { // nested type names are appended as they are
                    append(qualifier.name)
                }

                this.appendGenericClause(element, false, false, qualifier.genericParametersInfo)
            }
        }

    // If the outermost type is already the existing qualifier, takeWhile yields nothing and the
    // reference stays as it is.
    if (necessaryQualifiers.isNotEmpty()) {
        element.replaceQualifier(necessaryQualifiers.joinToString(separator = "."))
    }
}

/**
 * The result runs from the outermost type down to this one.
 */
private fun SwiftTypeSymbol.getContainingTypeSymbolsReversed(): List<SwiftTypeSymbol> = generateSequence(this) { symbol -> symbol.containingTypeSymbol }.toList().asReversed()

/**
 * Sets the qualifier of this reference to an element created from [newQualifierText]; a null text sets a null qualifier.
 */
fun SwiftReferenceElement<*>.replaceQualifier(newQualifierText: String?) {
    val factory = SwiftPsiElementFactory.getInstance(project)

    // For calls and subscripts the qualifier belongs to the invoked reference expression, not to
    // the call, and it is parsed in the call's context.
    if (this is SwiftCallExpression || this is SwiftSubscriptExpression) {

        val invokedExpression = (this as SwiftCall).invokedExpression
        if (invokedExpression is SwiftReferenceExpression) {
            val newQualifier = newQualifierText?.let { factory.createExpression(it, (this as SwiftCall).context) }
            invokedExpression.setQualifier(newQualifier)
        } else OCLog.LOG.error("reference expression is expected but was $invokedExpression")

        return
    }
    if (this is SwiftReferenceTypeElement) {
        // The cast throws if the text does not parse to a reference type element.
        val newQualifier = newQualifierText?.let { factory.createTypeElement(it, context) as SwiftReferenceTypeElement }
        setQualifier(newQualifier)
        return
    }

    if (this is SwiftReferenceExpression) {
        val newQualifier = newQualifierText?.let { factory.createExpression(it, context) }
        setQualifier(newQualifier)
        return
    }
    OCLog.LOG.error("Unexpected psi element to replace qualification from $this")
}

/**
 * Yields the qualifiers from the nearest to the leftmost one; for `A.items[0]` the invoked
 * expression is `A.items`, so a subscript skips two steps and starts at `A`.
 */
internal fun SwiftReferenceElement<*>.getQualifierSequence(): Sequence<SwiftReferenceElement<*>> = when (this) {
    is SwiftReferenceTypeElement -> generateSequence(qualifier) { it.qualifier }
    is SwiftSubscriptExpression -> generateSequence(getNextQualifier()?.getNextQualifier()) { el -> el.getNextQualifier() }
    else -> generateSequence(getNextQualifier()) { it.getNextQualifier() }
}

/**
 * Returns null for other element kinds, and when the qualifier or invoked part is not a reference
 * expression.
 */
private fun SwiftReferenceElement<*>.getNextQualifier() = when (this) {
    is SwiftReferenceExpression -> qualifier as? SwiftReferenceExpression
    is SwiftCallExpression -> invokedExpression as? SwiftReferenceExpression
    is SwiftSubscriptExpression -> invokedExpression as? SwiftReferenceExpression
    else -> null
}

fun SwiftTypeSymbol.getQualifiedNameWithoutModule(project: Project): QualifiedName = SwiftTypeQualifiedNameService.getInstance().getQualifiedName(this, project, false)

private fun SwiftTypeDeclaration.isPrivate() = attributes.hasDeclarationSpecifier(SwiftDeclarationSpecifiers.PRIVATE)
/**
 * Recurses outward and is true when this type or any enclosing type that is itself nested is
 * private; the outermost type's own private specifier is never checked, e.g. for C in `A { private
 * B { C } }` the result is true, while a private top-level A gives false.
 */
fun SwiftTypeDeclaration.isHiddenInsideTooPrivateNestedScope(): Boolean {
    // A type with no containing class returns false at once, which ends the recursion.
    val parent = containingClass ?: return false // not nested inside another type

    return isPrivate() || parent.isHiddenInsideTooPrivateNestedScope()
}

// local when the nearest enclosing control flow owner is not the file itself
internal val SwiftTypeDeclaration.isInLocalScope: Boolean
    get() = findParentOfType<SwiftControlFlowOwner>() !is PsiFile
