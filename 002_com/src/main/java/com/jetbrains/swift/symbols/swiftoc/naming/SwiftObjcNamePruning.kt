package com.jetbrains.swift.symbols.swiftoc.naming

import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.swift.symbols.swiftoc.ReverseIterator
import com.jetbrains.swift.symbols.swiftoc.findIf
import com.jetbrains.swift.symbols.swiftoc.next
import com.jetbrains.swift.symbols.swiftoc.prev

class SwiftObjcNamePruning {
    companion object {
        /**
         * Prune needless words from an Objective-C method name.
         *
         * @param baseName The base name of the method.
         * @param argNames The argument names of the method.
         * @param firstParamName The name of the first parameter.
         * @param resultType The type of the result.
         * @param contextType The type on which this method will be invoked.
         * @param paramTypes The types of the parameters.
         * @param returnsSelf Whether this method's result type is the same as its type, or has
         *        been adjusted to be more descriptive.
         * @param isProperty Whether this should be imported as a property.
         * @param allPropertyNames The set of property names from the same context, used if this is a method.
         */
        fun omitNeedlessWords(
            baseName: Ref<String>,
            argNames: List<Ref<String>>,
            firstParamName: String,
            resultType: OmissionTypeName,
            contextType: OmissionTypeName,
            paramTypes: List<OmissionTypeName>,
            returnsSelf: Boolean,
            isProperty: Boolean,
            allPropertyNames: InheritedNameSet?
        ): Boolean {
            // Every step below sets this, and it is returned through lowercaseAcronymsForReturn,
            // so the result also reports changes from lowercasing.
            var anyChanges = false

            // Local function to lowercase the initialisms of the name and each of the
            // arguments, which we (soft) require to be lowercase.
            fun lowercaseAcronymsForReturn(): Boolean {
                var newBaseName = toLowercaseInitialisms(baseName.get())
                if (baseName.get() != newBaseName) {
                    baseName.set(newBaseName)
                    anyChanges = true
                }

                for (argName in argNames) {
                    newBaseName = toLowercaseInitialisms(argName.get())
                    if (argName.get() != newBaseName) {
                        argName.set(newBaseName)
                        anyChanges = true
                    }
                }

                return anyChanges
            }

            // If the result type matches our context type, strip it off the base name.
            val resultTypeMatchesContext =
                returnsSelf || resultType == contextType
            if (resultTypeMatchesContext) {
                // The context prefix is stripped first, so the later passes match against the
                // shortened base name.
                val newBaseName = omitNeedlessWordsFromPrefix(baseName.get(), contextType)
                if (newBaseName != baseName.get()) {
                    baseName.set(newBaseName)
                    anyChanges = true
                }
            }

            // Omit needless words from the base name based on the context.
            if (!isProperty) {
                val oldBaseName = baseName.get()
                val newBaseName = omitNeedlessWords(
                    baseName, contextType,
                    NameRole.BaseNameSelf, allPropertyNames
                )
                // The callee may already have written a pruned value into the Ref before falling
                // back to the original. The returned string, not the Ref's current value, is the
                // one to keep. The same holds in the label loop below.
                if (newBaseName != oldBaseName) {
                    anyChanges = true
                }
                baseName.set(newBaseName)
            }

            // Omit needless words from the argument labels.
            if (paramTypes.isEmpty()) {
                // If the result type matches our context type, strip it off.
                if (resultTypeMatchesContext) {
                    // resultTypeMatchesContext means either returnsSelf or equal types, so with
                    // returnsSelf the context type is used in place of resultType.
                    val oldBaseName = baseName.get()
                    val newBaseName = omitNeedlessWords(
                        baseName, if (returnsSelf) contextType else resultType,
                        NameRole.Property, allPropertyNames
                    )
                    if (newBaseName != oldBaseName) {
                        anyChanges = true
                    }
                    baseName.set(newBaseName)
                }

                // With no parameters nothing is split or labelled, and only initialisms are
                // lowercased.
                return lowercaseAcronymsForReturn()
            }

            // If this method starts with "set", transform it into a property.
            if (getFirstWord(baseName.get()) == "set") {
                // A "set" base name is pruned as a property against the context type, and
                // splitBaseName never splits it.
                val oldBaseName = baseName.get()
                val newBaseName = omitNeedlessWords(
                    baseName, contextType,
                    NameRole.Property, allPropertyNames
                )
                if (newBaseName != oldBaseName) {
                    anyChanges = true
                }
                baseName.set(newBaseName)
            }

            // Try splitting the base name into a base name and a first argument label.
            if (argNames.isNotEmpty() && splitBaseName(
                    baseName, argNames[0],
                    paramTypes[0],
                    firstParamName
                )
            ) {
                // paramTypes[0] exists here because the empty case returned above.
                anyChanges = true
            }

            // Omit needless words from each of the argument labels.
            for (i in 0..<argNames.size) {
                // Labels beyond the number of parameter types are left as they are.
                if (i >= paramTypes.size) break

                // Only FirstParameter (besides Partial) can be pruned to an empty label. An "init"
                // or defaulted first parameter uses SubsequentParameter, so its label survives a
                // full match. An empty first label means the base name itself is pruned against
                // the first parameter type.
                val role = if (i > 0) {
                    NameRole.SubsequentParameter
                } else if (argNames[0].get().isEmpty()) {
                    NameRole.BaseName
                } else if (baseName.get() == "init") {
                    NameRole.SubsequentParameter
                } else if (paramTypes[0].hasDefaultArgument()) {
                    NameRole.SubsequentParameter
                } else {
                    NameRole.FirstParameter
                }

                // Only the BaseName role prunes the base name and is given the property names;
                // labels get none.
                val name: Ref<String> = if (role == NameRole.BaseName) baseName else argNames[i]
                val oldName = name.get()
                val newName = omitNeedlessWords(
                    name, paramTypes[i],
                    role, if (role == NameRole.BaseName) allPropertyNames else null
                )

                if (oldName != newName) {
                    anyChanges = true
                }
                if (name.get() != newName) {
                    if (role == NameRole.BaseName) {
                        baseName.set(newName)
                    } else {
                        argNames[i].set(newName)
                    }
                }
            }

            return lowercaseAcronymsForReturn()
        }

        /**
         * Pruning that lands on one of these names falls back to the original name, and a split
         * that would start with one needs more words.
         */
        private fun canBeMemberName(identifier: String): Boolean {
            if (identifier == "init" ||
                identifier == "Protocol" ||
                identifier == "self" ||
                identifier == "Type"
            ) {
                return false
            }

            return true
        }

        /**
         * If the type name ends in "Type", "Ref", "Mask", digits followed by "D", or "_t",
         * return the prefix that occurs before that. */
        private fun skipTypeSuffix(typeName: String): String? {
            if (typeName.isEmpty()) return null

            val lastWord = getLastWord(typeName)

            // If the type name ends in "Type", strip that off.
            if (lastWord == "Type" &&
                typeName.length > 4
            ) {
                // The length check keeps a bare "Type" from being stripped to nothing.
                return typeName.drop_back(4)
            }

            // If the type name ends in "Ref", strip that off.
            if (lastWord == "Ref" &&
                typeName.length > 3
            ) {
                return typeName.drop_back(3)
            }

            // If the type name ends in "Mask", strip that off.
            if (lastWord == "Mask" &&
                typeName.length > 4
            ) {
                return typeName.drop_back(4)
            }

            // If the type name ends in digits followed by "D", strip those off.
            if (typeName.last() == 'D' &&
                typeName.length > 1
            ) {
                // Scan left over the digits before the final 'D'. "Point3D" gives firstDigit 5 and
                // returns "Point". "ID" has no digit, so firstDigit stays at the 'D' and nothing
                // is stripped.
                var firstDigit = typeName.length - 1
                while (firstDigit > 0) {
                    if (!typeName[firstDigit - 1].isDigit()) {
                        break
                    }
                    firstDigit -= 1
                }

                if (firstDigit < typeName.length - 1) {
                    return typeName.take(firstDigit)
                }
            }

            // If the type name ends in "_t", strip that off.
            if (typeName.length > 2 && typeName.endsWith("_t")) {
                return typeName.drop_back(2)
            }

            return null
        }

        /**
         * Match a camel-case word of a Swift name to its corresponding word
         * in the type name, which might be some variation of the same word.
         *
         * @param nameWord The word in the name.
         * @param typeWord The word from the type.
         *
         * @returns true if a match was found...
         */
        private fun matchNameWordToTypeWord(nameWord: String, typeWord: String): Boolean {
            // If the name word is longer than the type word, it doesn't match.
            if (nameWord.length > typeWord.length) {
                // So a plural like "Strings" never matches "String" here; plurals go through the
                // collection branch of the pruning loop.
                return false
            }

            // If the word in the type name is longer than the word in the name,
            // the name word may match the end of the type word, or its start
            // when only digits follow.
            if (nameWord.length < typeWord.length) {
                // "ID" matches "UUID": the tail matches ignoring case, it starts at an uppercase
                // letter, and the leading "UU" has no lowercase letter or underscore.
                if (typeWord.endsWith(nameWord, ignoreCase = true) &&
                    !typeWord[typeWord.length - nameWord.length].isLowerCase()
                ) {
                    // Check that none of the leading characters are lowercase or underscores.
                    for (i in nameWord.indices) {
                        if (typeWord[i].isLowerCase() ||
                            typeWord[i] == '_'
                        ) {
                            return false
                        }
                    }
                    return true
                }

                // "Point" matches "Point3", but not "Point3D", since 'D' is not a digit.
                if (typeWord.startsWith(nameWord, ignoreCase = true)) {
                    for (i in nameWord.length..<typeWord.length) {
                        if (!typeWord[i].isDigit()) {
                            return false
                        }
                    }
                    return true
                }
                return false
            }

            // Check whether we have the same word.
            return StringUtil.equalsIgnoreCase(nameWord, typeWord)
        }

        /**
         * Match the leading name words of the given name to the provided
         * type, returning the suffix of the name following the match. */
        fun matchLeadingTypeName(name: String, typeName: OmissionTypeName): String {
            val nameWords = CamelCaseWords(name)
            val typeWords = CamelCaseWords(typeName.name)

            // The first name word is looked up from the end of the type backwards. From that hit,
            // the rest of the type words must match the following name words up to the end of the
            // type. With type "MyString", "stringByAppending" leaves "ByAppending".
            var nameWordIter = nameWords.begin()
            val nameWordIterEnd = nameWords.end()
            var typeWordRevIter = typeWords.rbegin()
            val typeWordRevIterEnd = typeWords.rend()

            // If there are no words in the name, there is nothing to do.
            if (nameWordIter == nameWordIterEnd) {
                return name
            }

            // Scan backwards from the end of the type name, looking for a match.
            while (typeWordRevIter != typeWordRevIterEnd &&
                !matchNameWordToTypeWord(nameWordIter.invoke(), typeWordRevIter.invoke())
            ) {
                typeWordRevIter = typeWordRevIter.inc()
            }

            if (typeWordRevIter == typeWordRevIterEnd) {
                return name // no match
            }

            // Match the remaining words of the type and name.
            var typeWordIter = typeWordRevIter.base()
            val typeWordIterEnd = typeWords.end()
            nameWordIter = nameWordIter.inc()

            while (typeWordIter != typeWordIterEnd &&
                nameWordIter != nameWordIterEnd &&
                matchNameWordToTypeWord(nameWordIter.invoke(), typeWordIter.invoke())
            ) {
                typeWordIter = typeWordIter.inc()
                nameWordIter = nameWordIter.inc()
            }

            // A match that stops before the last type word is rejected, so "stringFoo" against
            // "StringRef" is returned whole.
            if (typeWordIter != typeWordIterEnd) {
                return name // no match
            }

            // Update the position in the name.
            return name.substring(nameWordIter!!.position)
        }

        /**
         * Strip redundant prefix from the name. */
        fun omitNeedlessWordsFromPrefix(name: String, type: OmissionTypeName): String {
            // If there is no type, we're done.
            if (type.empty()) {
                return name
            }

            // Match up the name prefix with the type, leaving any suffix.
            val newName = matchLeadingTypeName(name, type)
            if (newName == name) {
                return name
            }

            // If the name after the match starts with a preposition, use the
            // lowercased rest of the name.
            val firstWord = getFirstWord(newName)
            // The remainder is used only when it starts with a preposition and has more after it.
            // Otherwise the whole name is kept even though the type matched.
            if (PartOfSpeech.get(firstWord) == PartOfSpeech.Preposition &&
                newName.length > firstWord.length
            ) {
                // For "By" followed by a gerund, drop the preposition as well.
                if (firstWord == "By") {
                    // If "By" is a preposition, "stringByAppending" against "MyString" keeps only
                    // the text from "Appending" on.
                    val nextWord = getFirstWord(newName.substring(firstWord.length))
                    if (nextWord.endsWith("ing")) {
                        return toLowercaseWord(newName.substring(firstWord.length))
                    }
                }

                return toLowercaseWord(newName)
            }

            return name
        }

        private fun isVacuousName(name: String): Boolean {
            return name.sameWordIgnoreFirstCase("get") ||
                name.sameWordIgnoreFirstCase("for") ||
                name.sameWordIgnoreFirstCase("set") ||
                name.sameWordIgnoreFirstCase("using") ||
                name.sameWordIgnoreFirstCase("with")
        }

        /**
         * Determine whether the given name is, or ends in, the name of a
         * property of an enclosing context. */
        fun textMatchesPropertyName(
            text: String,
            allPropertyNames: InheritedNameSet?
        ): Boolean {
            // Without property names or text there is nothing to match.
            if (allPropertyNames == null ||
                text.isEmpty()
            ) {
                return false
            }

            // Check the full name
            val name = toLowercaseWord(text)
            if (allPropertyNames.contains(name)) {
                return true
            }

            // Check plural forms of the name, including unusual plurals.
            if (name.last() == 'y') {
                // (plural) babies -> baby
                val s1 = name.substring(0, name.length - 1) + "ies"
                // A name ending in 'y' is checked only in its "ies" form, so "baby" matches a
                // property "babies".
                if (allPropertyNames.contains(s1)) {
                    return true
                }
            } else {
                // (plural) seals -> seal
                val s2 = name + "s"
                // "seal" matches a property "seals".
                if (allPropertyNames.contains(s2)) {
                    return true
                }

                // (plural) buses -> bus
                val s3 = name + "es"
                if (allPropertyNames.contains(s3)) {
                    return true
                }
            }

            return false

        }

        /**
         * Omit needless words from the given name by matching it against the
         * words of the given type name.
         *
         * \param name The name to be pruned; it may be updated in place.
         * \param typeName The type the name is matched against.
         * \param role The semantic role played by the name.
         * \param allPropertyNames All property names defined in the current
         * class, used when we are dealing with member methods.
         *
         * \returns The pruned name.
         */
        private fun omitNeedlessWords(
            name: Ref<String>,
            typeName: OmissionTypeName,
            role: NameRole,
            allPropertyNames: InheritedNameSet?
        ): String {
            // If there is no name or no type name, do nothing.
            if (name.get().isEmpty() || typeName.empty()) {
                return name.get()
            }

            // Split the name into camel-case words.
            val nameWords = CamelCaseWords(name.get())
            var typeWords = CamelCaseWords(typeName.name)

            // Match the camel-case words of the base name against the camel-case
            // words of the type name.
            var nameWordRevIter = nameWords.rbegin()
            var nameWordRevIterBegin = nameWordRevIter
            // This holds the reverse position of the rightmost matched word. Its base position
            // marks the end of the matched span, which BaseNameSelf cuts out of the middle of the
            // name.
            var firstMatchingNameWordRevIter = nameWordRevIter
            val nameWordRevIterEnd = nameWords.rend()
            var typeWordRevIter = typeWords.rbegin()
            var typeWordRevIterEnd = typeWords.rend()
            var anyMatches = false

            // Record the first matching name word.
            fun matched() {
                if (anyMatches) return
                anyMatches = true
                firstMatchingNameWordRevIter = nameWordRevIter
            }

            while (true) {
                if (nameWordRevIter == nameWordRevIterEnd) break

                if (typeWordRevIter == typeWordRevIterEnd) break

                // Match the camel-case words of the type and name.
                if (matchNameWordToTypeWord(nameWordRevIter.invoke(), typeWordRevIter.invoke())) {
                    // We found a match. Go on to the next word.
                    matched()
                    nameWordRevIter = nameWordRevIter.inc()
                    typeWordRevIter = typeWordRevIter.inc()
                    continue
                }

                // If we have something like "Indexes" in a context with'Index',
                // it might still match.
                if ((matchNameWordToTypeWord(nameWordRevIter.invoke(), "Indexes") ||
                            matchNameWordToTypeWord(nameWordRevIter.invoke(), "Indices")) &&
                    typeWordRevIter.invoke() == "Set"
                ) {
                    // A plural "Indexes" or "Indices" name word matches the two type words "Index"
                    // and "Set" together, so both are consumed.
                    var nextTypeWordRevIter = typeWordRevIter
                    nextTypeWordRevIter = nextTypeWordRevIter.inc()
                    if (nextTypeWordRevIter != typeWordRevIterEnd &&
                        matchNameWordToTypeWord("Index", nextTypeWordRevIter.invoke())
                    ) {
                        matched()
                        nameWordRevIter = nameWordRevIter.inc()
                        typeWordRevIter = nextTypeWordRevIter
                        typeWordRevIter = typeWordRevIter.inc()
                        continue
                    }
                }

                // If we have an 'Index' in the name and an 'Int' or 'Integer' in
                // the type, they match.
                if (matchNameWordToTypeWord(nameWordRevIter.invoke(), "Index") &&
                    (matchNameWordToTypeWord("Int", typeWordRevIter.invoke()) ||
                            matchNameWordToTypeWord("Integer", typeWordRevIter.invoke()))
                ) {
                    matched()
                    nameWordRevIter = nameWordRevIter.inc()
                    typeWordRevIter = typeWordRevIter.inc()
                    continue
                }

                // If we have something like "ObjectValue" in the name, try matching
                // it to something like "Object" in the type.
                if (matchNameWordToTypeWord("Object", typeWordRevIter.invoke()) &&
                    matchNameWordToTypeWord(nameWordRevIter.invoke(), "Value")
                ) {
                    // "ObjectValue" in the name matches a single "Object" type word, consuming two
                    // name words and one type word.
                    val nextNameWordRevIter = next(nameWordRevIter)
                    if (nextNameWordRevIter != nameWordRevIterEnd &&
                        matchNameWordToTypeWord(nextNameWordRevIter.invoke(), "Object")
                    ) {
                        matched()
                        nameWordRevIter = nextNameWordRevIter
                        nameWordRevIter = nameWordRevIter.inc()
                        typeWordRevIter = typeWordRevIter.inc()
                        continue
                    }
                }

                // If there is a collection element type, and we have a plural,
                // try to match the singular form.
                if (typeName.collectionElement.isNotEmpty() &&
                    nameWordRevIter.invoke().length > 2 &&
                    nameWordRevIter.invoke().last() == 's' &&
                    role != NameRole.BaseNameSelf) {
                    // The prefix ends one character before the end of the current word, which
                    // drops its trailing "s". In "removeObjects" at "Objects" it is
                    // "removeObject", which is then pruned against the element type alone as a
                    // Partial name.
                    val shortenedNameWord = Ref.create(name.get().substring(0, nameWordRevIter.base()!!.position - 1))
                    var newShortenedNameWord = omitNeedlessWords(
                        shortenedNameWord,
                        OmissionTypeName(typeName.collectionElement),
                        NameRole.Partial, allPropertyNames
                    )

                    // If the name didn't change, this might be a plural word that
                    // doesn't come from a collection. Chop off the 'e', and try again.
                    if (shortenedNameWord.get() == newShortenedNameWord &&
                        shortenedNameWord.get().last() == 'e'
                    ) {
                        // Retry without the final "e", so a plural like "Boxes" is also tried as
                        // "Box".
                        shortenedNameWord.set(shortenedNameWord.get().drop_back())
                        newShortenedNameWord = omitNeedlessWords(
                            shortenedNameWord,
                            OmissionTypeName(typeName.collectionElement),
                            NameRole.Partial, allPropertyNames
                        )
                    }

                    // If the name did change, we found a partial match.
                    if (shortenedNameWord.get() != newShortenedNameWord) {
                        matched()
                        var targetSize = newShortenedNameWord.length

                        // Drop extra words to reflect that we have a partial match.
                        while (nameWordRevIter.base()!!.position > targetSize) {
                            nameWordRevIter = nameWordRevIter.inc()
                        }
                        continue
                    }
                }

                // If we're still at the last word of the name, try dropping a
                // suffix from the type name.
                if (nameWordRevIter == nameWordRevIterBegin) {
                    // Strip a suffix like "Type" or "Ref" from the type name.
                    val withoutSuffix = skipTypeSuffix(typeName.name)
                    if (withoutSuffix != null) {
                        // This assigns to the caller's type object, so the shortened name stays in
                        // effect for any later call given the same object. Here contextType is
                        // reused after the BaseNameSelf pass. After the rescan, the same name word
                        // is tried again against the new type words.
                        typeName.name = withoutSuffix

                        // Split the type name into camel-case words again.
                        typeWords = CamelCaseWords(typeName.name)
                        typeWordRevIter = typeWords.rbegin()
                        typeWordRevIterEnd = typeWords.rend()
                        continue
                    }
                }

                // Suffix-dropping is allowed for self base names until the first match.
                if (role == NameRole.BaseNameSelf && !anyMatches) {
                    // The suffix is different, so drop this word and keep matching.
                    nameWordRevIter = nameWordRevIter.inc()
                    continue
                }

                break
            }

            val origName = name.get()

            // If we matched any words, prune the name.
            if (anyMatches) {
                // If we matched everything, check whether the name is kept.
                if (nameWordRevIter == nameWordRevIterEnd) {
                    // Partial names and first parameters that matched completely
                    // are dropped.
                    if (role == NameRole.Partial || role == NameRole.FirstParameter) {
                        return ""
                    }

                    return name.get()
                }

                // Don't prune when the last name word is "Error".
                if (nameWordRevIter != nameWordRevIterBegin) {
                    // When the matched run is exactly the last word and that word is "Error", the
                    // name is kept whole. The first check keeps prev() from stepping before the
                    // last word.
                    val nameWordPrev = prev(nameWordRevIter)
                    if (nameWordPrev == nameWordRevIterBegin &&
                        nameWordPrev.invoke() == "Error"
                    ) {
                        return name.get()
                    }
                }

                // If the last part of the type name matched a portion of a word in
                // the name, erase that portion of the word.
                when (role) {
                    NameRole.Property -> {
                        // Keep only the words preceding the match.
                        name.set(name.get().substring(0..<(nameWordRevIter.base() as CamelCaseWordIterator).position))
                    }

                    NameRole.BaseNameSelf -> {
                        // If the word before the match is a verb, erase the matched words.
                        when (PartOfSpeech.get(nameWordRevIter.invoke())) {
                            PartOfSpeech.Verb -> {
                                // If the removed text matches a property name, don't
                                // remove anything.
                                val removedText = name.get().substring(
                                    nameWordRevIter.base()!!.position,
                                    firstMatchingNameWordRevIter.base()!!.position
                                )
                                if (textMatchesPropertyName(removedText, allPropertyNames)) {
                                    return name.get()
                                }

                                // Erase the matched words.
                                var newName = name.get().substring(0, nameWordRevIter.base()!!.position)
                                newName += name.get().substring(
                                    firstMatchingNameWordRevIter.base()!!.position
                                )

                                name.set(newName)
                            }

                            else -> {
                                return name.get()
                            }
                        }
                    }

                    else -> {
                        when (PartOfSpeech.get(nameWordRevIter.invoke())) {
                            // Cutting at the end of this word keeps the preposition and drops only
                            // the matched words after it. For example, "withString" against
                            // "String" becomes "with".
                            PartOfSpeech.Preposition -> {
                                // If this is a base name with words before the preposition,
                                // drop the preposition and everything following it.
                                if (role == NameRole.BaseName &&
                                    next(nameWordRevIter) != nameWordRevIterEnd
                                ) {
                                    name.set(name.get().substring(0, nameWordRevIter.base()!!.position))
                                }

                                // A preposition matched, so drop that word and everything
                                // following it.
                                name.set(name.get().substring(0, nameWordRevIter.base()!!.position))
                            }

                            PartOfSpeech.Verb, PartOfSpeech.Gerund -> {
                                // If the removed text matches a property name, don't
                                // remove anything.
                                if (role == NameRole.BaseName  && textMatchesPropertyName(
                                        name.get().substring(nameWordRevIter.base()!!.position),
                                        allPropertyNames
                                    )
                                ) {
                                    return name.get()
                                }

                                // A verb or gerund matched. Drop that word and everything
                                // following it.
                                name.set(name.get().substring(0, nameWordRevIter.base()!!.position))
                            }

                            else -> {
                            }
                        }
                    }
                }


            }

            // Check for vacuous base names.
            when (role) {
                // These checks look at the pruned text but return origName, the text before
                // pruning. If "get" counts as a verb, "getString" against "String" would prune to
                // "get" and be restored here.
                NameRole.BaseName, NameRole.BaseNameSelf, NameRole.Property -> {
                    if (!canBeMemberName(name.get())) {
                        return origName
                    }

                    // Vacuous names like "get" or "with" are not kept on their own.
                    if (isVacuousName(name.get())) {
                        return origName
                    }
                }

                else -> {
                    // No restrictions.
                }
            }

            return name.get()
        }

        /**
         * Whether the word before the preposition conflicts with splitting there.
         */
        private fun wordConflictsBeforePreposition(
            word: String,
            preposition: String
        ): Boolean =
            (preposition.sameWordIgnoreFirstCase("in") &&
                    word.sameWordIgnoreFirstCase("plug"))

        private fun wordConflictsAfterPreposition(
            word: String,
            preposition: String
        ): Boolean {
            // with error:, with no ...
            if (preposition.sameWordIgnoreFirstCase("with") &&
                (word.sameWordIgnoreFirstCase("error") ||
                        word.sameWordIgnoreFirstCase("no"))
            ) {
                // A hit here blocks the split, so a name ending in "WithError" keeps its base name
                // whole.
                return true
            }

            // to visible: to backing:
            if (preposition.sameWordIgnoreFirstCase("to") &&
                (word.sameWordIgnoreFirstCase("visible") ||
                        word.sameWordIgnoreFirstCase("backing"))
            ) {
                return true
            }

            // from backing:
            if (preposition.sameWordIgnoreFirstCase("from") &&
                word.sameWordIgnoreFirstCase("backing")
            ) {
                return true
            }

            // and return:
            if (preposition.sameWordIgnoreFirstCase("and") &&
                word.sameWordIgnoreFirstCase("return")
            ) {
                return true
            }

            return false
        }

        /**
         * Whether we want to move the preposition itself to the first argument label.
         */
        private fun shouldPlacePrepositionOnArgLabel(
            beforePreposition: String,
            preposition: String,
            afterPreposition: String
        ): Boolean {
            // Only a trailing "X", "Y" or "Z" keeps the preposition on the base name; the other
            // arguments are not consulted.
            return (afterPreposition != "X" &&
                    afterPreposition != "Y" &&
                    afterPreposition != "Z")
        }

        /**
         * Returns whether the prior word extends the preposition.
         */
        private fun priorWordExtendsPreposition(
            preceding: String,
            preposition: String
        ): Boolean {
            fun checkExtends(precedingCheck: String, prepositionCheck: String): Boolean =
                preceding.sameWordIgnoreFirstCase(precedingCheck) &&
                        preposition.sameWordIgnoreFirstCase(prepositionCheck)

            // Compatible with:
            if (checkExtends("compatible", "with")) {
                return true
            }

            // Best matching:
            if (checkExtends("best", "matching")) {
                return true
            }

            // According to:
            if (checkExtends("according", "to")) {
                return true
            }

            // Bound by:
            if (checkExtends("bound", "by")) {
                return true
            }

            // Separated by:
            if (checkExtends("separated", "by")) {
                return true
            }

            return false
        }

        /**
         * Determine whether we will drop the preposition.
         */
        private fun isVacuousPreposition(
            beforePreposition: String,
            preposition: String,
            afterPreposition: String,
            paramType: OmissionTypeName
        ): Boolean {
            // Only "with" and "using" can be dropped.
            if (!preposition.sameWordIgnoreFirstCase("with") &&
                !preposition.sameWordIgnoreFirstCase("using")) {
                // Only "with" and "using" can ever be dropped.
                return false
            }

            // Keep "with" when it is followed by "zone".
            if (preposition.sameWordIgnoreFirstCase("with") &&
                getFirstWord(afterPreposition).sameWordIgnoreFirstCase("zone")
            ) {
                return false
            }

            // Any preposition with default arguments can be dropped.
            if (paramType.hasDefaultArgument()) {
                return true
            }

            // Function parameters are treated as vacuous.
            if (paramType.isFunction()) {
                return true
            }

            return false
        }

        private fun findLastPreposition(
            first: ReverseIterator<String, CamelCaseWordIterator>,
            last: ReverseIterator<String, CamelCaseWordIterator>,
            recursive: Boolean = false
        ): ReverseIterator<String, CamelCaseWordIterator> {
            // The search runs from the last word toward the first, so this finds the rightmost
            // preposition.
            val result = findIf(first, last) { word ->
                PartOfSpeech.get(word) == PartOfSpeech.Preposition
            }

            // If we have "of" for a preposition, then we may want something
            // earlier in the sentence.
            if (!recursive &&
                result != last &&
                result.invoke().sameWordIgnoreFirstCase("of")
            ) {
                // When the rightmost preposition is "of", one earlier preposition is looked up,
                // and the recursive flag stops any further step. It is preferred unless it is
                // itself "of" or "for". If both are prepositions, "copyFromIndexOfItem" splits at
                // "From".
                val prevPreposition = findLastPreposition(
                    next(result), last, true)

                if (prevPreposition != last) {
                    if (!prevPreposition.invoke().sameWordIgnoreFirstCase("of") &&
                        !prevPreposition.invoke().sameWordIgnoreFirstCase("for")
                    ) {
                        return prevPreposition
                    }
                }
            }

            return result
        }

        /**
         * Split the base name at the last preposition, if it makes sense to do so.
         */
        private fun splitBaseNameAfterLastPreposition(
            baseName: Ref<String>,
            argName: Ref<String>,
            paramType: OmissionTypeName
        ): Boolean {
            val nameWords = CamelCaseWords(baseName.get())
            val nameWordRevIterBegin = nameWords.rbegin()
            val nameWordRevIterEnd = nameWords.rend()

            var nameWordRevIter = findLastPreposition(
                nameWordRevIterBegin, nameWordRevIterEnd
            )
            if (nameWordRevIter == nameWordRevIterEnd) {
                return false // no prepositions
            }

            // Record the preposition.
            var preposition = nameWordRevIter!!.invoke()

            // Make sure that this preposition does not conflict with the word
            // before it (if any).
            if (next(nameWordRevIter) != nameWordRevIterEnd &&
                wordConflictsBeforePreposition(
                    next(nameWordRevIter).invoke(), preposition
                )
            ) {
                return false
            }

            // Make sure that this preposition does not conflict with the word
            // after it (if any).
            if (nameWordRevIter != nameWordRevIterBegin &&
                wordConflictsAfterPreposition(
                    prev(nameWordRevIter).invoke(), preposition
                )
            ) {
                return false
            }

            // If the word preceding the preposition has other preceding words
            // that extend the phrase meaning, include those words into the
            // preposition.
            val afterPreposition = if (nameWordRevIter != nameWordRevIterBegin)
                nameWordRevIter.base()!!.restOfStr else ""

            if (next(nameWordRevIter) != nameWordRevIterEnd &&
                priorWordExtendsPreposition(next(nameWordRevIter).invoke(), preposition)
            ) {
                // Step back one word so the preceding word becomes part of the preposition, as in
                // "compatibleWith".
                nameWordRevIter = nameWordRevIter.inc()
                preposition = nameWordRevIter.invoke() + preposition
            }

            val beforePreposition = prev(nameWordRevIter.base()).priorStr

            // Determine whether we should omit prepositions.
            val dropPreposition = isVacuousPreposition(
                beforePreposition, preposition, afterPreposition,
                paramType
            )

            // Determine whether the preposition should move onto the argument.
            val prepositionOnArgLabel = shouldPlacePrepositionOnArgLabel(
                beforePreposition, preposition, afterPreposition
            )
            // Moving one word further back puts the split before the preposition, so it starts the
            // label. Otherwise it stays at the end of the base name. If "To" is a preposition,
            // "moveToPoint" splits into "move" and "ToPoint", but "moveToX" into "moveTo" and "X".
            if (prepositionOnArgLabel) {
                nameWordRevIter = nameWordRevIter.inc()
            }

            // Split the name at the point when the argument begins.
            var startOfArgumentLabel = nameWordRevIter.base()!!.position
            var endOfBaseName = startOfArgumentLabel
            // A dropped preposition is cut from the start of the label when it goes there, else
            // from the end of the base name. For example, "fooWithBar" with a vacuous "with" gives
            // "foo" and "Bar".
            if (dropPreposition) {
                if (prepositionOnArgLabel) {
                    startOfArgumentLabel += preposition.length
                } else {
                    endOfBaseName -= preposition.length
                }
            }

            // The preposition was the first word, as in "withFoo", so no base name would remain.
            if (endOfBaseName == 0) {
                return false
            }

            val newBaseName = baseName.get().substring(0, endOfBaseName)

            // Make sure the first word of the base name and argument name are
            // sane.
            val newWords = CamelCaseWords(newBaseName)
            var newWordsIter = newWords.begin()
            // A keyword-like first word needs at least one more word, and a vacuous one needs at
            // least two more. So a new base name "getFoo" is refused, while "getFooBar" is kept.
            val isKeyword = !canBeMemberName(newWordsIter.invoke())
            val isVacuous = isVacuousName(newWordsIter.invoke())
            if (isKeyword ||
                isVacuous
            ) {
                // Non-identifiers, language keywords, and vacuous words are only
                // permitted if followed by another word.
                newWordsIter = newWordsIter.inc()
                if (newWordsIter == newWords.end()) {
                    return false
                }

                // For vacuous words, the following word must not be vacuous.
                newWordsIter = newWordsIter.inc()
                if (newWordsIter == newWords.end() &&
                    isVacuous
                ) {
                    return false
                }
            }

            // Split the base name.
            argName.set(baseName.get().substring(startOfArgumentLabel))
            // The label above is cut from the old base name, so the base name is replaced only
            // after it.
            baseName.set(newBaseName)
            return true
        }

        /**
         * Try to split the base name, moving its tail onto the first argument label.
         *
         * \returns true if a split occurred, false otherwise.
         */
        private fun splitBaseName(
            baseName: Ref<String>,
            argName: Ref<String>,
            paramType: OmissionTypeName,
            paramName: String
        ): Boolean {
            // Only split when the first argument has no label yet.
            if (argName.get().isNotEmpty()) {
                return false
            }

            // Deal with certain special prepositions that occur in Cocoa API names.
            if (paramType.isBoolean()) {
                // foo...Animated:(Bool)...
                if (getLastWord(baseName.get()) == "Animated") {
                    // This runs before the "set" check, so a Bool parameter still splits off
                    // "Animated". For example, "dismissAnimated" becomes "dismiss" with label
                    // "animated".
                    baseName.set(
                        baseName.get().take(baseName.get().length - "Animated".length)
                    )
                    argName.set("animated")
                    return true
                }
            }

            // An initial "set" never splits.
            if (getFirstWord(baseName.get()) == "set") {
                return false
            }

            // If the parameter is named "sender" and the type ends in "Object", do
            // not split.
            if (paramName == "sender" && getLastWord(paramType.name) == "Object") {
                return false
            }

            // Split at the last preposition.
            if (splitBaseNameAfterLastPreposition(baseName, argName, paramType)) {
                return true
            }

            return false
        }
    }
}
