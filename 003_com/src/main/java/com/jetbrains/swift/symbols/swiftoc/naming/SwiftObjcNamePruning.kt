package com.jetbrains.swift.symbols.swiftoc.naming

import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.swift.symbols.swiftoc.ReverseIterator
import com.jetbrains.swift.symbols.swiftoc.findIf
import com.jetbrains.swift.symbols.swiftoc.next
import com.jetbrains.swift.symbols.swiftoc.prev

object SwiftObjcNamePruning {

  /**
   * Returns true if the base name or any argument label changed. Steps run in a fixed order: each
   * one reads the base name the previous step left, so reordering changes results.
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
    allPropertyNames: InheritedNameSet?,
    completionHandlerIndex: Int? = null,
    completionHandlerName: String? = null
  ): Boolean {
    var anyChanges = false

    // Returns the shared anyChanges flag, so earlier changes count even when no initialism is
    // lowered here.
    fun lowercaseAcronymsForReturn(): Boolean {
      // Lowercase initialisms in the base name and the argument names.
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

    // Omit needless words from the base name.
    var newBaseName: String

    // If the result type matches the context type, drop it.
    val resultTypeMatchesContext = returnsSelf || resultType == contextType
    if (resultTypeMatchesContext) {
      newBaseName = omitNeedlessWordsFromPrefix(baseName.get(), contextType)
      if (newBaseName != baseName.get()) {
        baseName.set(newBaseName)
        anyChanges = true
      }
    }

    if (!isProperty) {
      // Omit needless words based on the type of 'self'.
      newBaseName = omitNeedlessWords(
        baseName.get(), contextType, NameRole.BaseNameSelf, allPropertyNames)
      if (newBaseName != baseName.get()) {
        baseName.set(newBaseName)
        anyChanges = true
      }
    }

    // If we don't have parameters, handle the result type.
    if (paramTypes.isEmpty()) {
      if (resultTypeMatchesContext) {
        // Strip 'self' type info if appropriate.
        newBaseName = omitNeedlessWords(
          baseName.get(), if (returnsSelf) contextType else resultType, NameRole.Property, allPropertyNames)
        if (newBaseName != baseName.get()) {
          baseName.set(newBaseName)
          anyChanges = true
        }
      }
      // With no parameters nothing is split and no labels are pruned; only initialisms are
      // lowered.
      return lowercaseAcronymsForReturn()
    }

    // For setters, omit needless words from the base name based on the context type.
    if (getFirstWord(baseName.get()) == "set") {
      newBaseName = omitNeedlessWords(baseName.get(), contextType, NameRole.Property, allPropertyNames)
      if (newBaseName != baseName.get()) {
        baseName.set(newBaseName)
        anyChanges = true
      }
    }

    // Omit the completion handler from the base name if appropriate.
    val isAsync = completionHandlerIndex != null
    if (isAsync) {
      // If the base name starts with 'get', drop it.
      if (getFirstWord(baseName.get()) == "get" &&
        baseName.get().length > 3
      )
      {
        // For example "getData" becomes "Data". The length check keeps a bare "get" from becoming
        // empty.
        baseName.set(baseName.get().drop(3))
        anyChanges = true
      }
    }

    // paramTypes is non-empty here, because the empty case returned above.
    if (!argNames.isEmpty() && splitBaseName(baseName, argNames[0], paramTypes[0], firstParamName)) {
      anyChanges = true
    }

    // The name of the completion handler parameter and the word WithCompletionHandler, if it
    // appears in the base name, need to be dropped from the base name
    if (isAsync && completionHandlerIndex != null &&
      completionHandlerIndex == 0)
    {
      val strippedBaseName = stripWithCompletionHandlerSuffix(baseName.get())
      if (strippedBaseName != null) {
        baseName.set(strippedBaseName)
        anyChanges = true
      }
    }

    // If the base name ends in Asynchronously, drop it
    if (isAsync) {
      if (getLastWord(baseName.get()) == "Asynchronously" &&
        baseName.get().length > 14
      )
      {
        // For example "loadAsynchronously" becomes "load". The length check keeps a bare
        // "Asynchronously" from becoming empty.
        baseName.set(baseName.get().removeSuffix("Asynchronously"))
        anyChanges = true
      }
    }

    // If there's a completion handler with an index of 1 or larger, merge the handler name
    // into the base name
    if (isAsync && completionHandlerIndex != null &&
      completionHandlerIndex >= 1 && completionHandlerName != null
    )
    {
      val extraParamText = stripWithCompletionHandlerSuffix(completionHandlerName)
      if (extraParamText != null) {
        // Appends the handler name's text before its suffix, with its first letter raised, to the
        // base name. A name with no known suffix adds nothing.
        baseName.set(baseName.get() + extraParamText.toSentenceCase())
        anyChanges = true
      }
    }

    for (i in argNames.indices) {
      // Skip argument names that have no corresponding parameter type.
      if (i >= paramTypes.size) continue

      // For the first parameter, an empty label means the type is matched against the base name
      // instead. "init" and a defaulted first parameter are pruned like later parameters and so
      // can never become empty.
      val role = when {
        // The first parameter may be referenced in the base name.
        i > 0 -> NameRole.SubsequentParameter
        argNames[0].get().isEmpty() -> NameRole.BaseName
        baseName.get() == "init" -> NameRole.SubsequentParameter
        paramTypes[0].hasDefaultArgument() -> NameRole.SubsequentParameter
        else -> NameRole.FirstParameter
      }

      val name = if (role == NameRole.BaseName) baseName else argNames[i]
      val newName = omitNeedlessWords(name.get(), paramTypes[i], role,
        if (role == NameRole.BaseName) allPropertyNames else null)
      if (name.get() != newName) {
        anyChanges = true
        if (role == NameRole.BaseName) {
          baseName.set(newName)
        }
        else {
          argNames[i].set(newName)
        }
      }
    }

    return lowercaseAcronymsForReturn()
  }

  private fun canBeMemberName(@NlsSafe identifier: String): Boolean {
    return when (identifier) {
      // These words can't be used as member names on their own.
      "Type",
      "Protocol",

      // "init" is special; we can't eliminate any more words from it.
      "init",

      // "self" is special, because we can't refer to it.
      "self" -> false
      else -> true
    }
  }

  /// Given a type name, produce the name with a common suffix stripped, or null if there is none.
  @NlsSafe private fun skipTypeSuffix(@NlsSafe typeName: String): String? {
    // Empty context means don't skip anything.
    if (typeName.isEmpty()) return null

    // Drop a trailing "Type".
    val lastWord = getLastWord(typeName)
    // Requires more than the suffix, so "Type" alone is kept. Ref and Mask follow the same rule.
    // Any type suffix only shortens the type name.
    if (lastWord == "Type" && typeName.length > 4) {
      return typeName.drop_back(4)
    }

    // Drop a trailing "Ref".
    if (lastWord == "Ref" && typeName.length > 3) {
      return typeName.drop_back(3)
    }

    // Drop a trailing "Mask".
    if (lastWord == "Mask" && typeName.length > 4) {
      return typeName.drop_back(4)
    }

    // Drop a trailing run of digits followed by D.
    if (typeName.last() == 'D' && typeName.length > 1) {
      // Walks back over the digits before the trailing 'D'. For example "Vector3D" gives "Vector".
      // "3D" gives an empty string. "ABD" has no digits and is not stripped.
      var firstDigit = typeName.length - 1
      while (firstDigit > 0 && typeName[firstDigit - 1].isDigit()) {
        --firstDigit
      }

      if (firstDigit < typeName.length - 1) {
        return typeName.substring(0, firstDigit)
      }
    }

    // Drop a trailing _t.
    if (typeName.length > 2 && typeName.endsWith("_t")) {
      // For example "size_t" gives "size".
      return typeName.drop_back(2)
    }

    return null
  }

  /// Determine whether one word matches another.
  ///
  /// \param nameWord A word in the name.
  ///
  /// \param typeWord A word in the type name that we're matching against.
  ///
  /// \returns true if the words match.
  private fun matchNameWordToTypeWord(nameWord: String, typeWord: String): Boolean {
    // If the name is larger, we don't match.
    if (nameWord.length > typeWord.length) return false

    // If they are the same size, we match only if they are equal ignoring
    // case.
    if (nameWord.length == typeWord.length) {
      // For example "string" matches "String".
      return StringUtil.equalsIgnoreCase(nameWord, typeWord)
    }

    // If the name word ends the type word (case-insensitive), match.
    if (typeWord.endsWith(nameWord, ignoreCase = true) &&
        !typeWord[typeWord.length - nameWord.length].isLowerCase()
    )
    {
      // Only match if the leading characters of the type word are neither lowercase nor underscores.
      for (i in 0 until nameWord.length) {
        // Checks the first nameWord.length characters of the type word.
        if (typeWord[i].isLowerCase() || typeWord[i] == '_') return false
      }

      return true
    }

    // If the name word starts the type word, then match if we're
    // followed by digits.
    if (typeWord.startsWith(nameWord, ignoreCase = true)) {
      // For example "Int" matches "Int32" but not "Integer".
      for (i in nameWord.length until typeWord.length) {
        if (!typeWord[i].isDigit()) return false
      }

      return true
    }
    return false
  }

  fun matchLeadingTypeName(name: String, typeName: OmissionTypeName): String {
    // Split the words of the name and the type.
    val nameWords = CamelCaseWords(name)
    val typeWords = CamelCaseWords(typeName.name)

    var nameWordIter = nameWords.begin()
    val nameWordIterEnd = nameWords.end()
    var typeWordRevIter = typeWords.rbegin()
    val typeWordRevIterEnd = typeWords.rend()

    // If there are no words in the name, we're done.
    if (nameWordIter == nameWordIterEnd) return name

    // Find the starting position within the type name words where
    // the name words match.
    while (typeWordRevIter != typeWordRevIterEnd &&
      !matchNameWordToTypeWord(nameWordIter(), typeWordRevIter()))
    {
      typeWordRevIter = typeWordRevIter.inc()
    }


    // If there was no match, there is nothing to strip.
    if (typeWordRevIter == typeWordRevIterEnd) return name

    // Match the rest of the words.
    var typeWordIter = typeWordRevIter.base()
    val typeWordIterEnd = typeWords.end()
      // Moves past the first name word, which has already matched.
      nameWordIter = nameWordIter.inc()
    while (typeWordIter != typeWordIterEnd && nameWordIter != nameWordIterEnd &&
      matchNameWordToTypeWord(nameWordIter(), typeWordIter())) {
        typeWordIter = typeWordIter.inc()
        nameWordIter = nameWordIter.inc()
    }

    // If we didn't match all of the type words, we're done.
    if (typeWordIter != typeWordIterEnd) return name

    // Return the remainder of the name.
    return name.substring(nameWordIter.position)
  }

  /// Omit leading type names from the given string.
  fun omitNeedlessWordsFromPrefix(name: String, type: OmissionTypeName): String {
    // An empty type never strips anything.
    if (type.empty()) return name

    val newName = matchLeadingTypeName(name, type)
    if (newName == name) return name

    val firstWord = getFirstWord(newName)
    // The stripped prefix is only kept if what remains starts with a preposition that has more
    // text after it. Otherwise the original name is returned unchanged.
    if (PartOfSpeech.get(firstWord) == PartOfSpeech.Preposition && newName.length > firstWord.length) {
      // Special case: drop a leading "By" when it is followed by a gerund.
      if (firstWord == "By") {
        val nextWord = getFirstWord(newName.substring(firstWord.length))
        if (nextWord.endsWith("ing")) {
          // "By" followed by a word ending in "ing" is dropped too, so "ByAdding" becomes
          // "adding".
          return toLowercaseWord(newName.substring(firstWord.length))
        }
      }

      return toLowercaseWord(newName)
    }

    return name
  }

  private fun isVacuousName(name: String): Boolean {
    return sameWordIgnoreFirstCase(name, "get") ||
           sameWordIgnoreFirstCase(name, "for") ||
           sameWordIgnoreFirstCase(name, "set") ||
           sameWordIgnoreFirstCase(name, "using") ||
           sameWordIgnoreFirstCase(name, "with")
  }

  fun textMatchesPropertyName(text: String, allPropertyNames: InheritedNameSet?): Boolean {
    // Without a set of property names, do nothing.
    if (allPropertyNames == null || text.isEmpty()) return false

    val name = toLowercaseWord(text)
    if (allPropertyNames.contains(name)) return true

    if (name.last() == 'y') {
      // Accepts a plural property name. For example "category" also matches "categories". Other
      // words also try an added "s" or "es".
      return allPropertyNames.contains(name.substring(0, name.length - 1) + "ies")
    }
    else {
      if (allPropertyNames.contains("${name}s")) return true
      return allPropertyNames.contains("${name}es")
    }
  }

  private fun omitNeedlessWords(
    name: String,
    typeName: OmissionTypeName,
    role: NameRole,
    allPropertyNames: InheritedNameSet?
  ): String {
    // Nothing to omit from an empty name or with an empty type.
    val origName = name
    if (name.isEmpty() || typeName.empty()) return name

    var result = name
    // Split the words of the name and the type.
    val nameWords = CamelCaseWords(result)
    val nameWordRevIterBegin = nameWords.rbegin()
    val nameWordRevIterEnd = nameWords.rend()
    var nameWordRevIter = nameWordRevIterBegin
    // Records where matching began (the last matched word) so the BaseNameSelf role can cut out
    // just the matched run.
    var firstMatchingNameWordRevIter = nameWordRevIterBegin

    var typeWords = CamelCaseWords(typeName.name)

    var anyMatches = false
    var typeWordRevIter = typeWords.rbegin()
    var typeWordRevIterEnd = typeWords.rend()
    val matched = {
      if (!anyMatches) {
        anyMatches = true
        firstMatchingNameWordRevIter = nameWordRevIter
      }
    }
    // Walks the name words and the type words backwards together. Each special case below consumes
    // words and continues; anything else ends the scan.
    while (nameWordRevIter != nameWordRevIterEnd && typeWordRevIter != typeWordRevIterEnd) {
      val nameWord = nameWordRevIter()

      // If the name and type match, strip the type name.
      if (matchNameWordToTypeWord(nameWord, typeWordRevIter())) {
        matched()
        nameWordRevIter = nameWordRevIter.inc()
        typeWordRevIter = typeWordRevIter.inc()
        continue
      }

      // Special case: allow the name to end in "Indexes" or "Indices" if
      // the type ends in "IndexSet".
      if ((matchNameWordToTypeWord(nameWord, "Indexes") ||
          matchNameWordToTypeWord(nameWord, "Indices")) &&
          typeWordRevIter() == "Set")
      {
        var nextTypeWordRevIter = typeWordRevIter
        nextTypeWordRevIter = nextTypeWordRevIter.inc()
        if (nextTypeWordRevIter != typeWordRevIterEnd &&
          matchNameWordToTypeWord("Index", nextTypeWordRevIter())
        )
        {
          matched()
          nameWordRevIter = nameWordRevIter.inc()
          typeWordRevIter = nextTypeWordRevIter
          typeWordRevIter = typeWordRevIter.inc()
          continue
        }
      }

      // Special case: allow the name to end in "Index" if the type
      // ends in "Int" or "Integer".
      if (matchNameWordToTypeWord(nameWord, "Index") &&
          (matchNameWordToTypeWord("Int", typeWordRevIter()) ||
              matchNameWordToTypeWord("Integer", typeWordRevIter())))
      {
        matched()
        nameWordRevIter = nameWordRevIter.inc()
        typeWordRevIter = typeWordRevIter.inc()
        continue
      }

      // Special case: allow a name ending in "ObjectValue" to match a type
      // ending in "Object".
      if (matchNameWordToTypeWord("Object", typeWordRevIter()) &&
          matchNameWordToTypeWord(nameWord, "Value"))
      {
        val nextNameWordRevIter = nameWordRevIter.next()
        if (nextNameWordRevIter != nameWordRevIterEnd &&
          matchNameWordToTypeWord(nextNameWordRevIter(), "Object"))
        {
          matched()
          nameWordRevIter = nextNameWordRevIter
          nameWordRevIter = nameWordRevIter.inc()
          typeWordRevIter = typeWordRevIter.inc()
          continue
        }
      }

      // Special case: allow the name to end in "s" or "es" if the
      // collection element type matches the rest of the name.
      if (typeName.collectionElement.isNotEmpty() &&
        nameWord.length > 2 &&
        nameWord.last() == 's' &&
        role != NameRole.BaseNameSelf
      )
      {
        // Try to the match the element name.
        var shortenedNameWord = result.substring(0, (nameWordRevIter.base().position - 1))
        val donorElemTypeName = typeName.collectionElement
        var newShortenedNameWord = omitNeedlessWords(
          shortenedNameWord, OmissionTypeName(donorElemTypeName), NameRole.Partial, allPropertyNames)
        if (shortenedNameWord == newShortenedNameWord) {
          // Retries without the 'e' too, so "boxes" is tried as "box".
          if (shortenedNameWord.last() == 'e') {
            shortenedNameWord = shortenedNameWord.drop_back()
            newShortenedNameWord = omitNeedlessWords(
              shortenedNameWord, OmissionTypeName(donorElemTypeName), NameRole.Partial,
              allPropertyNames)
          }
        }
        if (shortenedNameWord != newShortenedNameWord) {
          // Strip off the rest of the name.
          matched()
          val targetSize = newShortenedNameWord.length
          // Skips back over every name word the recursive call stripped.
          while ((nameWordRevIter.base().position) > targetSize)
            nameWordRevIter = nameWordRevIter.inc()
          continue
        }
      }

      // On the first time through the loop, check whether the type name
      // has a common suffix we can skip.
      if (nameWordRevIter == nameWordRevIterBegin) {
        // Only before any name word is consumed. The shortened name is written back into typeName,
        // which the caller also holds. Because the loop restarts, suffixes can stack: "FooRefType"
        // becomes "FooRef", then "Foo".
        val newTypeName = skipTypeSuffix(typeName.name)
        if (newTypeName != null) {
          typeName.Name = newTypeName

          typeWords = CamelCaseWords(typeName.name)
          typeWordRevIter = typeWords.rbegin()
          typeWordRevIterEnd = typeWords.rend()
          continue
        }
      }

      // For the base name based on 'self', skip name words until
      // something matches.
      if (role == NameRole.BaseNameSelf && !anyMatches) {
        // Trailing words that don't match are kept for this role. Once one word has matched, a
        // mismatch ends the scan.
        nameWordRevIter = nameWordRevIter.inc()
        continue
      }
      break
    }

    // If we matched any type names, deal with it now.
    if (anyMatches) {
      // If we matched the whole name, only partial names and first
      // parameters may become empty.
      if (nameWordRevIter == nameWordRevIterEnd) {
        // A fully matched name may only become empty for partial names and first parameters. Every
        // other role keeps the whole name.
        return if (role == NameRole.Partial || role == NameRole.FirstParameter) "" else result
      }

      // Don't strip a trailing "Error".
      if (nameWordRevIter != nameWordRevIterBegin &&
          nameWordRevIter.prev() == nameWordRevIterBegin && nameWordRevIter.prev()() == "Error")
      {
        return result
      }

      // Strip the matched words according to the role.
      when (role) {
        // Keeps everything up to and including the first word that didn't match.
        NameRole.Property -> result = result.substring(0, nameWordRevIter.base().position)
        NameRole.BaseNameSelf -> {
          // Only strip the matched type words when they follow a verb.
          val partOfSpeech = PartOfSpeech.get(nameWordRevIter())
          when (partOfSpeech) {
            PartOfSpeech.Verb -> {
              // If we'd be stripping the name of a property, then stop
              // here.
              val removedText = result.substring(
                nameWordRevIter.base().position,
                firstMatchingNameWordRevIter.base().position)
              if (textMatchesPropertyName(removedText, allPropertyNames)) return result

              // Cuts out only the matched run between the verb and the kept trailing words. For
              // example "makeFooWithBar" against "Foo" becomes "makeWithBar", provided "make"
              // counts as a verb.
              result = result.substring(0, nameWordRevIter.base().position) +
                result.substring(firstMatchingNameWordRevIter.base().position)
            }
            else -> return result
          }
        }

        NameRole.BaseName,
        NameRole.FirstParameter,
        NameRole.SubsequentParameter,
        NameRole.Partial -> {
          val partOfSpeech = PartOfSpeech.get(nameWordRevIter())
          if (partOfSpeech == PartOfSpeech.Preposition ||
            partOfSpeech == PartOfSpeech.Verb ||
            partOfSpeech == PartOfSpeech.Gerund)
          {
            // A preposition only trims a base name when it is not the first word. The preposition
            // itself is kept.
            if (partOfSpeech == PartOfSpeech.Preposition && role == NameRole.BaseName) {
              if (nameWordRevIter.next() != nameWordRevIterEnd) {
                result = result.substring(0, nameWordRevIter.base().position)
              }
            } else {
              // If we'd be stripping the name of a property, then stop
              // here.
              if (role == NameRole.BaseName) {
                // Keeps the name if the text to be stripped names a known property.
                if (textMatchesPropertyName(result.substring(nameWordRevIter.base().position), allPropertyNames)) return result
              }

              result = result.substring(0, nameWordRevIter.base().position)
            }
          }
        }

        else -> {}
      }
    }

    // Don't strip the names of keywords.
    when  {
      role == NameRole.Property
        ||
        role == NameRole.BaseNameSelf
        ||
        role == NameRole.BaseName -> {
      // Falls back to the original name, not a partly pruned one.
      if (!canBeMemberName(result)) return origName
      }
    }
    // Don't allow vacuous words like "get" as the name of a member.
    when {
      role == NameRole.Property
        ||
        role == NameRole.BaseNameSelf
        ||
        role == NameRole.BaseName -> {
      if (isVacuousName(result)) return origName
      }
    }

    return result
  }

  private fun wordConflictsBeforePreposition(word: String, preposition: String): Boolean {
    // "in" conflicts with "plugin".
    return sameWordIgnoreFirstCase(preposition, "in") && sameWordIgnoreFirstCase(word, "plug")
  }

  private fun wordConflictsAfterPreposition(word: String, preposition: String): Boolean {
    // "with error" conflicts with "withErrorCode".
    if (sameWordIgnoreFirstCase(preposition, "with")) {
      if (sameWordIgnoreFirstCase(word, "error") ||
        sameWordIgnoreFirstCase(word, "no"))
      {
        return true
      }
    }

    // "to visible" conflicts with "toVisibleOnly".
    if (sameWordIgnoreFirstCase(preposition, "to")) {
      if (sameWordIgnoreFirstCase(word, "visible") ||
        sameWordIgnoreFirstCase(word, "backing"))
      {
        return true
      }
    }

    // "from backing" conflicts with "fromBackingStore"
    if (sameWordIgnoreFirstCase(preposition, "from")) {
      if (sameWordIgnoreFirstCase(word, "backing")) return true
    }

    // "and return" conflicts with "andReturnError".
    if (sameWordIgnoreFirstCase(preposition, "and")) {
      if (sameWordIgnoreFirstCase(word, "return")) return true
    }

    // No other cases.
    return false
  }

  private fun shouldPlacePrepositionOnArgLabel(
    @NlsSafe beforePreposition: String,
    @NlsSafe preposition: String,
    @NlsSafe afterPreposition: String
  ): Boolean {
    // Coordinate names like "X" keep the preposition on the base name.
    when (afterPreposition) {
      "X", "Y", "Z" -> return false
    }

    return true
  }

  private fun priorWordExtendsPreposition(@NlsSafe preceding: String, @NlsSafe preposition: String): Boolean {
    // "compatible with".
    fun checkExtends(precedingCheck: String, prepositionCheck: String): Boolean {
      return sameWordIgnoreFirstCase(preceding, precedingCheck) &&
        sameWordIgnoreFirstCase(preposition, prepositionCheck)
    }

    if (checkExtends("compatible", "with")) return true

    // "best matching"
    if (checkExtends("best", "matching")) return true

    // "according to"
    if (checkExtends("according", "to")) return true

    // "bound by"
    if (checkExtends("bound", "by")) return true

    // "separated by"
    if (checkExtends("separated", "by")) return true

    // No other cases.
    return false
  }

  private fun isVacuousPreposition(
    @NlsSafe beforePreposition: String,
    @NlsSafe preposition: String,
    @NlsSafe afterPreposition: String,
    paramType: OmissionTypeName
  ): Boolean {
    // Only drop prepositions like "with" and "using".
    if (!sameWordIgnoreFirstCase(preposition, "with") &&
      !sameWordIgnoreFirstCase(preposition, "using"))
    {
      return false
    }

    // Don't drop "with" from "withZone".
    if (sameWordIgnoreFirstCase(preposition, "with")) {
      val afterPrepositionWord = getFirstWord(afterPreposition)
      if (sameWordIgnoreFirstCase(afterPrepositionWord, "zone")) {
        return false
      }
    }

    // Drop argument labels that have default arguments.
    if (paramType.hasDefaultArgument()) {
      return true
    }

    // Drop argument labels for function types.
    if (paramType.isFunction()) {
      return true
    }

    // No other cases.
    return false
  }

  private fun findLastPreposition(
    first: ReverseIterator<String, CamelCaseWordIterator>,
    last: ReverseIterator<String, CamelCaseWordIterator>,
    recursive: Boolean = false
  ): ReverseIterator<String, CamelCaseWordIterator> {
    // Searches backwards, so this is the last preposition in forward order.
    val result = findIf(first, last) {word: String -> PartOfSpeech.get(word) == PartOfSpeech.Preposition}

    // If the preposition we found was "of", see if we can find another one.
    if (!recursive && result != last && sameWordIgnoreFirstCase(result(), "of")){
      // One level of recursion only. A preposition found before "of" is used unless it is "of" or
      // "for" itself.
      val prevPreposition = findLastPreposition(result.next(), last, true)

      // If we found a different preposition before the "of", use that instead.
      if (prevPreposition != last &&
        !sameWordIgnoreFirstCase(prevPreposition(), "of") &&
        !sameWordIgnoreFirstCase(prevPreposition(), "for"))
        return prevPreposition
    }

    return result
  }

  // Attempt to split the base name into two pieces, base name and first argument
// name, at the last preposition.
  private fun splitBaseNameAfterLastPreposition(
    baseName: Ref<String>,
    argName: Ref<String>,
    paramType: OmissionTypeName
  ): Boolean {
    // Find the last preposition in the name. This is where the split will occur.

    val nameWords = CamelCaseWords(baseName.get())

    val nameWordRevIterBegin = nameWords.rbegin()
    val nameWordRevIterEnd = nameWords.rend()
    var nameWordRevIter = findLastPreposition(nameWordRevIterBegin, nameWordRevIterEnd)


    // If we didn't find a preposition, there are no worries.
    if (nameWordRevIter == nameWordRevIterEnd) return false

    // Check whether the preposition conflicts with another word.
    var preposition = nameWordRevIter()
    // The word before the preposition.
    if (nameWordRevIter.next() != nameWordRevIterEnd &&
        wordConflictsBeforePreposition(nameWordRevIter.next()(), preposition)
    ) return false

    // The word after the preposition.
    if (nameWordRevIter != nameWordRevIterBegin &&
        wordConflictsAfterPreposition(nameWordRevIter.prev()(), preposition)
    ) return false

    val afterPreposition = if (nameWordRevIter != nameWordRevIterBegin) nameWordRevIter.base().restOfStr else ""

    // See if we need to include the previous word in the preposition.
    if (nameWordRevIter.next() != nameWordRevIterEnd &&
        priorWordExtendsPreposition(nameWordRevIter.next()(), preposition)
    ) {
      nameWordRevIter = nameWordRevIter.inc()
      // The preceding word joins the preposition, so the split and any dropped text cover both
      // words, as in "compatibleWith".
      preposition = nameWordRevIter() + preposition
    }

    // Split at the preposition.
    val beforePreposition = nameWordRevIter.base().prev().priorStr

    // Determine whether we should drop the preposition.
    val shouldRenameArg = isVacuousPreposition(beforePreposition, preposition, afterPreposition, paramType)

    // Determine whether the preposition belongs on the first argument label.
    val prepositionOnArgLabel =
        shouldPlacePrepositionOnArgLabel(beforePreposition, preposition, afterPreposition);
    if (prepositionOnArgLabel)
      // Moves one word earlier, so the split position becomes the start of the preposition and the
      // label begins with it.
      nameWordRevIter = nameWordRevIter.inc()


    var startOfArgumentLabel = nameWordRevIter.base().position
    var endOfBaseName = startOfArgumentLabel
    // If the preposition is vacuous, just drop it.
    if (shouldRenameArg) {
      // Omit the preposition.
      if (prepositionOnArgLabel) startOfArgumentLabel += preposition.length
      else endOfBaseName -= preposition.length
    }


    // Can't introduce an empty base name.
    if (endOfBaseName == 0) return false

    // Don't leave a base name that consists only of a keyword or a vacuous word.
    val newBaseName = baseName.get().substring(0, endOfBaseName)
    val newWords = CamelCaseWords(newBaseName)
    var newWordsIter = newWords.begin()
    val isKeyword = !canBeMemberName(newWordsIter())
    val isVacuous = isVacuousName(newWordsIter())
    // A base name starting with a keyword needs at least two words. One starting with a vacuous
    // word needs at least three.
    if (isKeyword || isVacuous)
    {
      newWordsIter = newWordsIter.inc()
      if (newWordsIter == newWords.end()) return false
      newWordsIter = newWordsIter.inc()
      if (newWordsIter == newWords.end() && isVacuous) return false
    }
    //  Compose the new base name and argument name.
    argName.set(baseName.get().substring(startOfArgumentLabel))
    baseName.set(newBaseName)
    return true
  }


// Attempt to split the base name into two pieces, base name and first argument
// name.
  private fun splitBaseName(
    baseName: Ref<String>,
    argName: Ref<String>,
    paramType: OmissionTypeName,
    paramName: String
  ): Boolean {
    // Already formed an argument name.
    if (argName.get().isNotEmpty()) return false

    // Determine whether there's a prefix we should strip off.
    if (paramType.isBoolean()) {
      if (getLastWord(baseName.get()) == "Animated") {
        // Removes the 8 characters of "Animated". For example "scrollAnimated" gives base name
        // "scroll" and label "animated".
        baseName.set(baseName.get().substring(0, baseName.get().length - 8))
        argName.set("animated")
        return true
      }
    }

    // Don't strip the argument away for setters.
    if (getFirstWord(baseName.get()) == "set") return false

    // Special case: never split the base name of "sender" arguments to action selectors.
    if (paramName == "sender" &&
      getLastWord(paramType.name) == "Object")
    {
      return false
    }

    // Find the last preposition in the name. This is where the split will occur.
    return splitBaseNameAfterLastPreposition(baseName, argName, paramType)
  }

  private fun stripWithCompletionHandlerSuffix(name: String): String? {
    for (suffix in SwiftObjcAsyncInfo.COMPLETION_HANDLER_SUFFIXES) {
      // Suffixes are tried in list order and the first match wins. Returns null when none matches.
      if (name.endsWith(suffix)) return name.removeSuffix(suffix)
    }
    return null
  }

  private fun String.toSentenceCase(): String {
    // Only the first character changes, and only if it is lowercase.
    return if (this.isNotEmpty() && isLowerCase_clang(this[0])) {
      this[0].uppercaseChar() + this.substring(1)
    }
    else {
      this
    }
  }
}
