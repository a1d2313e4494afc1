package com.jetbrains.swift.symbols.swiftoc

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.OCSymbolKind
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.symbols.swiftoc.naming.SwiftObjcAsyncInfo
import com.jetbrains.swift.symbols.swiftoc.naming.SwiftObjcErrorImportInfo
import com.jetbrains.swift.symbols.swiftoc.naming.SwiftObjcInitializerInfo
import com.jetbrains.swift.symbols.swiftoc.naming.getCommonPluralPrefix
import com.jetbrains.swift.symbols.swiftoc.naming.getCommonWordPrefix
import com.jetbrains.swift.symbols.swiftoc.naming.isUpperCase_clang
import com.jetbrains.swift.symbols.swiftoc.naming.toLowercaseWord

/**
 * Convert Objective-C names to Swift names
 */
interface SwiftObjcNameConverter {
  /**
   * Convert symbol to a corresponding Swift name
   */
  fun convertSymbol(symbol: OCSymbol, context: OCResolveContext): Result {
    return convertSymbol(symbol, context, null)
  }

  /**
   * Convert symbol to a corresponding Swift name
   *
   * @param trimLength manually specifies length to be trimmed for Core Foundation symbols
   */
  fun convertSymbol(symbol: OCSymbol, context: OCResolveContext, trimLength: Int? = null): Result

  /**
   * Convert the name taken from an attribute into a corresponding Swift result
   */
  fun convertFromAttribute(symbol: OCSymbol, context: OCResolveContext, useApinotes: Boolean): Result?

  class Result(
    @NlsSafe val name: String,
    @NlsSafe val argNames: List<String>,
    val changed: Boolean,
    val errorImportInfo: SwiftObjcErrorImportInfo? = null,
    val asyncInfo: SwiftObjcAsyncInfo? = null,
    val context: QualifiedName? = null,
    val importKind: ImportKind? = null,
    val selfIndex: Int = -1,
    val fromAttribute: Boolean = false,
  ) {
    // The default selfIndex of -1 means there is no self parameter.
    val isStatic: Boolean get() = selfIndex < 0
    val isGetter: Boolean get() = importKind == ImportKind.PropertyGetter
    val isSetter: Boolean get() = importKind == ImportKind.PropertySetter
    val isInitializer: Boolean get() = importKind == ImportKind.Initializer || importKind == ImportKind.DesignatedInitializer

    val qualifiedName: QualifiedName get() = QualifiedName(context, name)

    enum class ImportKind {
      PropertyGetter,
      PropertySetter,
      Initializer,
      DesignatedInitializer,
    }
  }

  companion object {
    /**
     * Create name converter appropriate for the Swift version used in [context]
     * See [Swift3ObjcNameConverter]
     */
    fun create(context: PsiFile): SwiftObjcNameConverter {
      return getInstance(context.project)
    }

    /**
     * Create name converter appropriate for the Swift version used in [project] by default
     * See [Swift3ObjcNameConverter]
     */
    fun getInstance(project: Project): SwiftObjcNameConverter {
      // Both factories return the same project service, whatever the file.
      return project.service<Swift3ObjcNameConverter>()
    }

    /**
     * get the base name of an argument from a selector part
     */
    fun getBaseArgumentName(selector: OCMethodSymbol.SelectorPartSymbol,
                            index: Int,
                            initializerInfo: SwiftObjcInitializerInfo?): String {
      val selectorName = selector.selectorName

      // Every selector part after the first is its own label, minus the trailing colon.
      if (index != 0) {
        return selectorName?.trimEnd(':') ?: ""
      }

      // The first part of a non-initializer has no label, because the method base name already
      // carries it.
      if (initializerInfo == null) {
        return ""
      }

      val initializerTrimLength = initializerInfo.prefixLength
      return if (selectorName != null) {
        // This removes the initializer prefix, such as "init", so only the part after it becomes
        // the label.
        var result = selectorName.trimEnd(':').substring(initializerTrimLength)

        // If the second part of the name is the word "with", drop it in the
        // argument label.
        val droppedWith = result.startsWith("With")
        if (droppedWith) {
          result = StringUtil.trimStart(result, "With")
        }

        // Lowercase the first letter of what remains.
        result = toLowercaseWord(result)

        if (droppedWith && !SwiftNameUtil.isValidName(result)) {
          // If that's not a valid identifier, keep the "with".
          result = "with" + selectorName.trimEnd(':').substring(4 + initializerTrimLength)
        }
        result
      }
      else {
        ""
      }
    }

    /**
     * get the base name of a method from a symbol
     */
    fun getBaseMethodName(method: OCMethodSymbol, initializerInfo: SwiftObjcInitializerInfo?): String {
      val selectors = method.selectors

      if (selectors.isEmpty()) {
        return ""
      }

      // Use the init / initWith split instead if this is a constructor.
      if (initializerInfo != null) {
        // Every initializer is named "init", whatever its selector says.
        return "init"
      }

      val selectorName = (selectors[0] as OCMethodSymbol.SelectorPartSymbol).selectorName
      return selectorName?.trimEnd(':') ?: ""
    }

    /**
     * strip the "init" (and a following "With") prefix and decapitalize the rest
     */
    fun trimInitializerStart(@NlsSafe selectorName: String): String {
      // Callers must pass a name starting with "init"; the next line cuts the first four
      // characters without checking.
      assert(selectorName.startsWith("init"))
      val initTrimmed = selectorName.substring(4)
      val with = "With"
      // "With" is dropped only when an uppercase letter follows it. For example, "initWithFrame"
      // gives "frame", while "initWithin" keeps "Within" and gives "within". The length check
      // guarantees index 4 exists.
      if (initTrimmed.startsWith(with) && initTrimmed.length > 4 && initTrimmed[with.length].isUpperCase()) {
        val initWithTrimmed = StringUtil.trimStart(initTrimmed, "With")
        return StringUtil.decapitalize(initWithTrimmed)
      }
      return StringUtil.decapitalize(initTrimmed)
    }

    fun getEnumCommonPrefix(symbol: OCStructSymbol,
                            symbolName: ((OCDeclaratorSymbol) -> String)? = null): String {
      // getCommonWordPrefix records in this whether the prefix ends before a non-identifier
      // character.
      val followedByNonIdentifier = Ref.create(false)
      val commonMemberPrefix = getCommonMemberPrefix(symbol, followedByNonIdentifier, symbolName) ?: return ""

      // Convert the common member prefix and enum prefix each into camel humps.
      // Determine whether the former is a prefix of the latter by comparing humps.
      var checkPrefix = commonMemberPrefix
      // The prefix is never empty here, because an empty common prefix comes back as null. A
      // leading 'k' is dropped only before an uppercase letter, or when "k" is the whole prefix
      // and no non-identifier follows it.
      if (checkPrefix[0] == 'k') {
        val canDropK = if (checkPrefix.length >= 2) {
          isUpperCase_clang(checkPrefix[1])
        } else {
          !followedByNonIdentifier.get()
        }
        if (canDropK) {
          checkPrefix = checkPrefix.substring(1)
        }
      }

      val enumName = symbol.name
      val commonWithEnum = getCommonPluralPrefix(checkPrefix, enumName)
      // delta puts the dropped 'k' back, so the substring is cut from the unmodified member
      // prefix.
      var delta = commonMemberPrefix.length - checkPrefix.length
      if (commonWithEnum.length < checkPrefix.length &&
          checkPrefix[commonWithEnum.length] == '_' &&
          !followedByNonIdentifier.get()) {
        // A '_' right after the part that matches the enum name is also taken into the prefix.
        delta++
      }
      return commonMemberPrefix.substring(0, commonWithEnum.length + delta)
    }

    /**
     * Find the longest common word-boundary-delimited prefix.
     */
    private fun getCommonMemberPrefix(symbol: OCStructSymbol,
                                      followedByNonIdentifier: Ref<Boolean>,
                                      symbolName: ((OCDeclaratorSymbol) -> String)?): String? {
      var commonPrefix: String? = null
      // Returning false stops the scan. Once the common prefix is empty, no later member can make
      // it longer.
      symbol.processMembers(null) { member ->
        if (member !is OCDeclaratorSymbol || member.kind != OCSymbolKind.ENUM_CONST) {
          return@processMembers true
        }
        // Members with an explicit swift_name keep their own name and must not shorten the shared
        // prefix.
        if (member.hasAttribute("swift_name")) {
          return@processMembers true
        }
        val memberName = if (symbolName != null) symbolName.invoke(member) else member.name
        commonPrefix = if (commonPrefix == null) {
          memberName
        }
        else {
          getCommonWordPrefix(commonPrefix!!, memberName, followedByNonIdentifier)
        }

        // Is there a common prefix?
        if (commonPrefix!!.isEmpty()) {
          return@processMembers false
        }
        return@processMembers true
      }


      // This is null when no enum constant qualified or nothing is shared.
      return StringUtil.nullize(commonPrefix)
    }

    fun isErrorEnum(symbol: OCStructSymbol): Boolean {
      // Any non-null parameter list for ns_error_domain marks the enum as an error enum.
      return symbol.getAttributeParameters("ns_error_domain") != null
    }
  }
}
