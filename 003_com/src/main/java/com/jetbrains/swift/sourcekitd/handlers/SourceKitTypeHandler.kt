/*
 * Asks SourceKit for the types of expressions or variables in a Swift file and turns the reply
 * into a map from document text ranges to type strings. getTypesForFile builds text parameters,
 * collects compiler arguments under a read action, sends one request through the wrapper facade
 * and hands the resulting map to the project's type cache, keyed by file id. The per-element
 * lookups read from that map, and one of them also parses the string into a SwiftType.
 */
package com.jetbrains.swift.sourcekitd.handlers

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.swift.SwiftCompilerSettings
import com.jetbrains.swift.SwiftSourceKitCompileArgumentsCollector
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.sourcekitd.SourceKitOffset
import com.jetbrains.swift.sourcekitd.SourceKitTextParameters
import com.jetbrains.swift.sourcekitd.wrapper.SourceKitWrapperFacade

class SourceKitTypeHandler(
    private val wrapperFacade: SourceKitWrapperFacade,
    private val requestType: SourceKitTypeRequestType,
) {

    /**
     * Evaluated once when the handler is constructed; when false, getTypesForFile returns null, so
     * both range lookups return null without contacting SourceKit.
     */
    val isAvailable = SwiftCompilerSettings.isCompilerVersion(5, 8)

    fun getTypeForRange(place: PsiElement): String? {
        val file = place.containingFile
        val typesForFile = getTypesForFile(file)
        // Needs an exact range match: a type reported for an enclosing or inner span of the
        // element gives null.
        return typesForFile?.get(place.textRange)
    }

    fun getParsedTypeForRange(place: PsiElement): SwiftType? {
        val file = place.containingFile
        val typesForFile = getTypesForFile(file)
        // Parsing happens only after a type string was found; the type element is created inside a
        // read action because it builds PSI from text.
        val typeString = typesForFile?.get(place.textRange) ?: return null
        return runReadAction {
            SwiftPsiElementFactory.getInstance(place.project)
                .createTypeElement(typeString, place.containingFile).type
        }
    }

    fun getTypesForFile(file: PsiFile): Map<TextRange, String>? {
        if (!isAvailable) return null
        // A null from the parameter factory stops the lookup before any cache access or request.
        val textParameters = SourceKitTextParameters.create(file, file.textRange.startOffset) ?: return null

        return SourceKitCacheManager.getInstance(file.project)
            .typeCache.cacheOrGet(textParameters.file.fileId) {
                val argsList = runReadAction {
                    SwiftSourceKitCompileArgumentsCollector.findInstance(file)?.getArgumentsForFile(file, false)
                }
                if (argsList == null) {
                    logDebug(
                        "Could not retrieve compiler arguments",
                        textParameters.file.fileId,
                    )
                    // Returning null from the block makes getTypesForFile return null for this
                    // call.
                    return@cacheOrGet null
                }
                requestSourceKitTypes(argsList, textParameters)
                    ?.let { sourceKitResult -> asTypeMap(sourceKitResult, requestType.name, file) }
            }
    }

    /**
     * Reply keys are built from the request name: for ExpressionTypeRequest the list is read from
     * "key.expression_type_list", and each entry from key.expression_type, key.expression_offset
     * and key.expression_length. A missing list yields an empty map, not null.
     */
    private fun asTypeMap(map: Map<String, *>?, requestName: String, file: PsiFile): Map<TextRange, String> {
        return (map?.get("key.${requestName}_type_list") as? List<*>)
            ?.mapNotNull { result ->
                result as Map<*, *>
                val type = result["key.${requestName}_type"] as? String ?: return@mapNotNull null
                // Entries without a resolved type are skipped
                if (type == "<<error type>>") return@mapNotNull null
                val skOffset = result["key.${requestName}_offset"] as? Long ?: return@mapNotNull null
                val skLength = result["key.${requestName}_length"] as? Long ?: return@mapNotNull null
                // Both ends are converted from SourceKit offsets to document offsets, e.g. offset
                // 10 with length 5 gives ends 10 and 15 before conversion; an entry is dropped if
                // either end cannot be mapped.
                val startOffset =
                    SourceKitOffset(skOffset).documentOffset(file.virtualFile) ?: return@mapNotNull null
                val endOffset =
                    SourceKitOffset(skOffset + skLength).documentOffset(file.virtualFile) ?: return@mapNotNull null
                // Interning lets equal type strings share one instance; if two entries have the
                // same range, toMap keeps the later one.
                TextRange(startOffset, endOffset) to type.intern()

            }?.toMap() ?: emptyMap()
    }

    private fun requestSourceKitTypes(
        argsList: List<String>,
        textParameters: SourceKitTextParameters
    ): Map<String, Any?>? {
        // Sends the whole current source text with the file id, so the reply offsets refer to that
        // text.
        return wrapperFacade.getType(
            textParameters.file.fileId,
            textParameters.sourceText.toString(),
            argsList,
            requestType
        )
    }

    private fun logDebug(message: String, fileID: String) {
        if (LOG.isDebugEnabled) LOG.debug("$message $fileID")
    }

    private fun logWarn(message: String, fileID: String, throwable: Throwable? = null) {
        if (LOG.isDebugEnabled) LOG.warn("$message $fileID ", throwable)
    }

    /**
     * Each object supplies the key identifying its request and the name from which asTypeMap
     * builds the reply keys.
     */
    sealed interface SourceKitTypeRequestType {
        val requestKey: String
        val name: String

        object ExpressionTypeRequest : SourceKitTypeRequestType {
            override val requestKey: String
                get() = "source.request.expression.type"
            override val name: String
                get() = "expression"
        }

        object VariableTypeRequest : SourceKitTypeRequestType {
            override val requestKey: String
                get() = "source.request.variable.type"
            override val name: String
                get() = "variable"
        }
    }

    companion object {
        private val LOG = Logger.getInstance(SourceKitTypeHandler::class.java)
    }
}
