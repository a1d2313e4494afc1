/*
 * Checks Xcode 12 documentation JSON against search criteria. Descriptions count as present when
 * the abstract or primary content arrays are non-empty. Container and exact matches both use the
 * USR read from metadata.externalID. Parameter type names come from the tokens of the first
 * declaration in the first declarations section.
 */
package com.jetbrains.cidr.documentation.search.candidates

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jetbrains.cidr.documentation.db.json.getArraySafe
import com.jetbrains.cidr.documentation.db.json.kindValue
import com.jetbrains.cidr.documentation.db.json.getStringPrimitiveValue
import com.jetbrains.cidr.documentation.db.json.textValue

class Xcode12DocumentationJsonCheckHelper : XcodeDocumentationJsonCheckHelper {
    override fun checkDescriptionNotEmpty(json: JsonObject) : Boolean {
        // A missing array counts as size 0.
        val hasAbstract = json.getAsJsonArray("abstract")?.size() ?: 0
        val hasPrimaryContent = json.getAsJsonArray("primaryContentSections")?.size() ?: 0
        return hasAbstract != 0 || hasPrimaryContent != 0
    }

    override fun containerNameMatch(json: JsonObject, containerName: String?) : Boolean {
        if (containerName == null) {
            return true
        }

        val usr = extractUSR(json)
        // A substring test on the USR; a null containerName matches everything, and a missing USR
        // never matches.
        return usr?.contains(containerName) ?: false
    }

    override fun extractParameterTypeNames(json: JsonObject, activePlatformName: String?) : List<String> {
        // Takes the first declarations section and its first declaration; a missing step anywhere
        // yields an empty token list.
        val jsonTokens = json.getArraySafe("primaryContentSections")
                              ?.firstOrNull { it.kindValue == "declarations" }
                              ?.getArraySafe("declarations")
                              ?.firstOrNull()
                              ?.getArraySafe("tokens")
                              ?: listOf()

        return collectTypes(jsonTokens)
    }

    override fun exactUSRMatch(json: JsonObject, usrSet: Set<String>) : Boolean {
        val usr = extractUSR(json)
        // A missing USR is null, which a Set<String> never contains, so the result is false.
        return usr in usrSet
    }

    private fun extractUSR(json: JsonObject) : String? {
        (json["metadata"] as? JsonObject)
                ?.let { return it.getStringPrimitiveValue("externalID") }
        return null
    }

    // Joins consecutive type identifier and angle bracket tokens into type names
    private fun collectTypes(jsonTokens: Iterable<JsonElement>) : List<String> {
        var currentType = StringBuilder()
        val result = mutableListOf<String>()

        for (token in jsonTokens) {
            // Tokens without text are skipped and do not end the current type.
            val tokenValue = token.textValue ?: continue

            val isPrefix = token.kindValue == "typeIdentifier"
                    || tokenValue == "<"
                    || tokenValue == ">"

            // For example, "Array"(typeIdentifier), "<", "Int"(typeIdentifier), ">" accumulate as
            // "Array<Int>".
            if (isPrefix) {
                currentType.append(tokenValue)
                continue
            }

            // Any other token ends the type; several non-type tokens in a row add nothing because
            // the builder is already empty.
            if (currentType.isNotEmpty()) {
                result.add(currentType.toString())
                currentType = StringBuilder()
            }
        }

        return result
    }
}
