/*
 * Offers Swift attribute completions: built-in attributes that fit the caret's attribute kind,
 * then custom attribute types found by resolving the text being typed. Two patterns are
 * registered: one for an identifier already inside an attribute, and one for spots where an
 * attribute could start a declaration, type reference or parameter. Resolved types go through
 * LookupProcessor, which records every type whose qualified name matches the prefix.
 * addResolvedAttributes then searches the own members of those recorded types, round after round,
 * so nested attribute types appear with their full dotted path. Resolution is skipped while
 * indexing is running.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.jetbrains.swift.codeinsight.resolve.processClassOwnMembers
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.DumbService
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.PlatformPatterns.psiElement
import com.intellij.patterns.StandardPatterns
import com.jetbrains.swift.SwiftCompilerSettings
import com.jetbrains.swift.SwiftParserTypes.IDENTIFIER
import com.jetbrains.swift.SwiftParserTypes.TYPE_ANNOTATION
import com.jetbrains.swift.codeinsight.attributes.SwiftAttributeKind
import com.jetbrains.swift.codeinsight.attributes.SwiftAttributeKind.OTHER
import com.jetbrains.swift.codeinsight.attributes.SwiftAttributeKind.PARAMETER
import com.jetbrains.swift.codeinsight.attributes.SwiftAttributeKind.PROPERTY_DECL
import com.jetbrains.swift.codeinsight.attributes.SwiftAttributeKind.TYPE
import com.jetbrains.swift.codeinsight.attributes.SwiftBuiltInAttributes
import com.jetbrains.swift.codeinsight.attributes.TYPE_DECLS_WITHOUT_ACTOR
import com.jetbrains.swift.codeinsight.resolve.isImplicitPropertyWrapperInit
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolsManager
import com.jetbrains.swift.codeinsight.resolve.canBeUsedAsAttribute
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAttributeResolverProcessor
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftGenericReferenceInfo
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftLocalTypeReferenceImpl
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftResultProcessor
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference
import com.jetbrains.swift.completion.SwiftCompletionPriority.Companion.withPriority
import com.jetbrains.swift.psi.SwiftAttribute
import com.jetbrains.swift.psi.SwiftCustomAttribute
import com.jetbrains.swift.psi.SwiftDeclarationSpecifier
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftParameter
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType.VOID_DOMAIN
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

class SwiftAttributeCompletionContributor : SwiftCompletionContributor(), DumbAware {
    /**
     * Matches an identifier that is the direct child of an attribute, i.e. the name after the at
     * sign.
     */
    private val ATTRIBUTE = psiElement(IDENTIFIER)
        .withParent(SwiftAttribute::class.java)
    /**
     * Matches an element whose preceding leaf belongs to a declaration specifier, so attributes
     * are not offered after a modifier has already been typed.
     */
    private val AFTER_DECLARATION_SPECIFIER =
        psiElement().afterLeaf(psiElement().withParent(SwiftDeclarationSpecifier::class.java))
    /**
     * A possible declaration start is either a type body or an unqualified expression inside a
     * statement or switch case body, in both cases not following a declaration specifier.
     */
    private val DECLARATION_START = StandardPatterns.not(AFTER_DECLARATION_SPECIFIER)
        .andOr(SwiftCompletionLocations.TYPE_BODY,
               SwiftCompletionLocations.EXPRESSION_UNQUALIFIED.andOr(
                   SwiftCompletionLocations.IN_STATEMENT,
                   SwiftCompletionLocations.SWITCH_CASE_BODY))
    /**
     * A parameter identifier qualifies only while it is outside the parameter's type annotation.
     */
    private val BEFORE_PARAMETER = PlatformPatterns.psiElement(IDENTIFIER)
        .inside(psiElement(SwiftParameter::class.java))
        .andNot(psiElement().inside(psiElement(TYPE_ANNOTATION)))

    init {
        extendSmartAndBasic(ATTRIBUTE) { parameters, _, result ->
            val prefix = result.prefixMatcher.prefix
            // When the typed prefix lacks the at sign, the result set is given an extra at sign in
            // front of its prefix, so it can match lookup strings that all begin with one.
            if (prefix.startsWith("@")) {
                addCompletions(result, parameters)
            }
            else {
                addCompletions(SwiftCompletionUtil.prependPrefix(result, "@"), parameters)
            }
        }
        extendSmartAndBasic(psiElement().andOr(SwiftCompletionLocations.TYPE_REFERENCE_UNQUALIFIED, DECLARATION_START, BEFORE_PARAMETER)) { parameters, _, result ->
            val prefix = result.prefixMatcher.prefix
            // Outside an attribute the prefix matcher is replaced by
            // SwiftIgnoreFirstCharPrefixMatcher built from the same prefix.
            addCompletions(result.withPrefixMatcher(SwiftIgnoreFirstCharPrefixMatcher(prefix)), parameters)
        }
    }

    private fun addCompletions(result: CompletionResultSet, parameters: CompletionParameters) {
        val kind = SwiftAttributeKind.findKindForPlace(parameters.position)

        // Built-in attributes are left out of smart completion; only resolved types can appear
        // there.
        if (parameters.completionType != CompletionType.SMART) {
            result.addBuiltinProperties(kind)
        }

        // Resolution needs indexes, so during dumb mode only the built-in attributes are offered.
        if (!DumbService.getInstance(parameters.position.project).isDumb) {
            addResolvedAttributes(BatchingResultSet(result), parameters, kind)
        }
    }

    private fun addResolvedAttributes(result: BatchingResultSet, params: CompletionParameters, kind: SwiftAttributeKind) {
        // Only these attribute kinds can take a custom attribute type; any other kind gets
        // built-ins alone.
        val isAttributeType = kind in (TYPE_DECLS_WITHOUT_ACTOR + setOf(TYPE, PROPERTY_DECL, PARAMETER, OTHER))
        if (!isAttributeType) {
            return
        }
        val attribute = params.position.parent
        val project = attribute.project
        // A parsed custom attribute supplies its own reference; otherwise a local type reference
        // is built from the parent's text, using the parameter-attribute place when the kind is
        // PARAMETER.
        val attributeReference = (attribute as? SwiftCustomAttribute)?.swiftReference ?:
            SwiftLocalTypeReferenceImpl(attribute.text, attribute, null, null, if (kind == PARAMETER) SwiftTypeReference.Place.parameterAttribute else SwiftTypeReference.Place.attribute)
        var existingQualifier = (attribute as? SwiftCustomAttribute)?.qualifier?.text
        var resultProcessor = LookupProcessor(result, params, kind, existingQualifier)
        SwiftSymbolsManager.getInstance(project).multiResolve(attributeReference, resultProcessor)

        // Each round's batch is flushed before the next round begins.
        result.flush()
        var place = SwiftPlace.of(params.position)
        // Each pass replaces the processor, so the loop stops once a round records no matching
        // type. Example: the first round records Foo as "Foo."; the next searches Foo's members
        // and offers "@Foo.Bar", recording "Foo.Bar." for a third round.
        while(resultProcessor.seenResults.isNotEmpty()) {
            val types = resultProcessor.seenResults
            // The qualifier read from the attribute is passed only in the first round, because the
            // recorded path strings already begin with it.
            resultProcessor = LookupProcessor(result, params, kind, null)
            types.forEach {
                val nestedResultProcessor = SwiftAttributeResolverProcessor(
                    null,
                    kind,
                    place,
                    SwiftGenericReferenceInfo.NONE,
                    true,
                    attributeReference.accessControlContext
                )
                val state = it.second.substitutor.asResolveState()
                processClassOwnMembers(it.second.symbol, nestedResultProcessor, state)
                // Members found in the type are offered under that type's path and rank at the
                // qualified priority.
                resultProcessor.process(nestedResultProcessor.results, it.first, SwiftCompletionPriority.ATTRIBUTE_QUALIFIED_PRIORITY)
            }
            result.flush()
        }
    }

    private class LookupProcessor(private val result: BatchingResultSet,
                                  private val parameters: CompletionParameters,
                                  private val kind: SwiftAttributeKind,
                                  private val existingQualifier: String?) :
        SwiftResultProcessor<SwiftSymbol> {
        /**
         * Holds the dotted path of each matching type with its resolved symbol;
         * addResolvedAttributes reads it to pick the next round's search scopes.
         */
        private val seen = mutableListOf<Pair<String, SwiftSymbolResult<out SwiftTypeSymbol>>>()
        val seenResults get() = seen

        override val incompleteName: Boolean get() {
            return true
        }

        override val checkTypes: Boolean get() {
            return false
        }

        override val checkUpToArgument: Int get() {
            return -1
        }

        override fun process(results: List<SwiftSymbolResult<out SwiftSymbol>>): Boolean {
            // Direct resolver results have no extra qualifier and use the plain attribute
            // priority.
            return process(results, "", SwiftCompletionPriority.ATTRIBUTE_PRIORITY)
        }

        fun process(results: List<SwiftSymbolResult<out SwiftSymbol>>, qualifier: String, priority: SwiftCompletionPriority): Boolean {
            results.forEach { r ->
                    if (r.isValidResult && !(parameters.invocationCount == 1 && !r.isAccessible)) {
                        // Only type symbols survive; other symbols are skipped silently.
                        val symbolResult = r.asSymbolResult(SwiftTypeSymbol::class.java) ?: return@forEach
                        val namedTypeResult = symbolResult.symbol
                        val posQualifier = existingQualifier.orEmpty()
                        val escapedName = posQualifier + qualifier + SwiftNameUtil.escapeName(namedTypeResult.name)
                        val lookupText = "@$escapedName"
                        // A type whose full path does not match is neither offered nor recorded,
                        // so its members are never searched.
                        if (!result.prefixMatcher.prefixMatches(lookupText)) {
                            return@forEach
                        }
                        // The type is recorded before the attribute check, so members of a type
                        // that is not an attribute can still be offered.
                        seen.add("$escapedName." to (symbolResult))
                        val isAttributeType = namedTypeResult.canBeUsedAsAttribute(kind)
                        if(isAttributeType) {
                            val lookupElement = SwiftAttributeLookupElement(lookupText, namedTypeResult, false).withPriority(priority)
                            if (result.prefixMatcher.prefixMatches(lookupElement)) {
                                // The plain type entry is added only when no initializer entry was
                                // added for it.
                                if (!addInitializers(symbolResult, qualifier, parameters)) {
                                    result.addElement(lookupElement)
                                }
                            }
                        }
                    }
                }
            return true
        }

        private fun addInitializers(type: SwiftSymbolResult<out SwiftTypeSymbol>, qualifier: String, parameters: CompletionParameters): Boolean {
            var initializerAdded = false
            val typeName = type.symbol.name
            val place = SwiftPlace.of(parameters.position)
           // Initializers whose declared type has VOID_DOMAIN and implicit property wrapper
           // initializers are excluded; every other one becomes its own entry at the attribute
           // priority.
           getTypeInitializersForCompletion(type, parameters)
               .filter { it.symbol.swiftDeclaredType.domain != VOID_DOMAIN && !it.symbol.isImplicitPropertyWrapperInit() }
                    .map { initializer ->
                        SwiftAttributeInitializerLookupElement(initializer, place, qualifier, typeName).withPriority(SwiftCompletionPriority.ATTRIBUTE_PRIORITY)
                    }.forEach {
                        initializerAdded = true
                        result.addElement(it)
                    }
            // True when at least one initializer entry was added, which tells the caller to skip
            // the bare type entry.
            return initializerAdded
        }
    }

    private fun CompletionResultSet.addBuiltinProperties(kind: SwiftAttributeKind) {
        val currentCompilerVersion = SwiftCompilerSettings.getCompilerVersion()
        // Names beginning with an underscore are dropped, as are attributes whose minimum compiler
        // version is above the configured one; a null minimum always passes.
        val attributes = SwiftBuiltInAttributes.validAttributes(kind)
                .filter { !it.name.startsWith("_") }
                .filter {
                    val version = it.minCompilerVersion
                    version == null || currentCompilerVersion >= version
                }
                .map {
                    val arguments = it.arguments
                    // "unknown" is offered as "@unknown default"; all others as the at sign plus
                    // the name.
                    val name = "@" + it.name + if (it.name == "unknown") " default" else ""
                    // The flag is set only when the attribute has arguments and they are not
                    // optional.
                    val lookupElement = SwiftAttributeLookupElement(name, null, arguments != null && !arguments.isOptional)
                    lookupElement.withPriority(SwiftCompletionPriority.ATTRIBUTE_PRIORITY)
                }
        addAllElements(attributes)
    }
}
