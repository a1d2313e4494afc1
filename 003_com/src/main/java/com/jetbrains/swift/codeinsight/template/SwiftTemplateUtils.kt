/*
 * Supports Swift code generation in the IDE: it maps declaration kinds to file template names,
 * looks up live templates in the "Swift" group, and fills the property map that file templates
 * read, including compiler version and explicit-return style. It also derives default literal
 * values for a type and lists variables visible at a place, ordered by a weighted offset. To
 * insert text, positionCursor opens an editor at an element and returns it, and startTemplate then
 * runs a template in that editor later inside a named command. The object keeps no state of its
 * own; lookups go through the global TemplateSettings, FileTemplateManager and CodeStyle services.
 */
package com.jetbrains.swift.codeinsight.template

import com.intellij.application.options.CodeStyle
import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateEditingListener
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.impl.TemplateImpl
import com.intellij.codeInsight.template.impl.TemplateSettings
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiUtilCore
import com.intellij.util.SmartList
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.search.scopes.OCSearchScope
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.swift.SwiftCompilerSettings
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames.swiftExpressibleByArrayLiteral
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames.swiftExpressibleByBooleanLiteral
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames.swiftExpressibleByDictionaryLiteral
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames.swiftExpressibleByFloatLiteral
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames.swiftExpressibleByIntegerLiteral
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames.swiftExpressibleByNilLiteral
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames.swiftExpressibleByStringLiteral
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.reference.newResultProcessor
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.impl.types.asFunctionType
import com.jetbrains.swift.psi.impl.types.isAssignableTo
import com.jetbrains.swift.psi.impl.types.isVoidType
import com.jetbrains.swift.psi.impl.types.resolvesToGenericValue
import com.jetbrains.swift.psi.impl.types.unwrapOptional
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftGenerateTypePresentationBuilder
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.settings.SwiftCodeStyleSettings
import com.jetbrains.swift.symbols.SwiftSymbol
import org.jetbrains.annotations.NonNls
import java.util.HashSet
import java.util.LinkedHashMap
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object SwiftTemplateUtils {
  /**
   * Both getTemplate overloads use this group name, so a template stored under any other group is
   * not found.
   */
  const val SWIFT_TEMPLATE_GROUP: String = "Swift"
  const val SWIFT_FILE_TEMPLATE_NAME: String = "Swift File.swift"
  private const val SWIFT_CLASS_TEMPLATE_NAME = "Swift Class.swift"
  private const val SWIFT_ACTOR_TEMPLATE_NAME = "Swift Actor.swift"
  private const val SWIFT_ENUM_TEMPLATE_NAME = "Swift Enum.swift"
  private const val SWIFT_STRUCT_TEMPLATE_NAME = "Swift Struct.swift"
  private const val SWIFT_PROTOCOL_TEMPLATE_NAME = "Swift Protocol.swift"

  /**
   * Template names, unlike the property keys further down, which name values inside a template's
   * property map.
   */
  @JvmField
  val GUARD_LET_ELSE_BODY: String = "Swift Guard Let Else Body.swift"
  @JvmField
  val IMPLEMENTED_INIT_TEMPLATE_NAME: String = "Swift Implemented Initializer Body.swift"
  @JvmField
  val OVERRIDDEN_INIT_TEMPLATE_NAME: String = "Swift Overridden Initializer Body.swift"
  @JvmField
  val IMPLEMENTED_METHOD_TEMPLATE_NAME: String = "Swift Implemented Method Body.swift"
  @JvmField
  val OVERRIDDEN_METHOD_TEMPLATE_NAME: String = "Swift Overridden Method Body.swift"
  @JvmField
  val IMPLEMENTED_SUBSCRIPT_TEMPLATE_NAME: String = "Swift Implemented Subscript Body.swift"
  @JvmField
  val OVERRIDDEN_SUBSCRIPT_TEMPLATE_NAME: String = "Swift Overridden Subscript Body.swift"
  @JvmField
  val IMPLEMENTED_VAR_TEMPLATE_NAME: String = "Swift Implemented Property Body.swift"
  @JvmField
  val OVERRIDDEN_VAR_TEMPLATE_NAME: String = "Swift Overridden Property Body.swift"
  /**
   * Keys for values that a template body can read.
   */
  @JvmField
  val RETURN_TYPE_TEMPLATE_PROPERTY: String = "RETURN_TYPE"
  @JvmField
  val DEFAULT_RETURN_VALUE_TEMPLATE_PROPERTY: String = "DEFAULT_RETURN_VALUE"
  @JvmField
  val CALL_SUPER_TEMPLATE_PROPERTY: String = "CALL_SUPER"

  // Template properties describing the accessors of a generated property
  @JvmField
  val HAS_GET_ONLY: String = "HAS_GET_ONLY"
  @JvmField
  val HAS_GET: String = "HAS_GET"
  @JvmField
  val HAS_SET: String = "HAS_SET"
  @JvmField
  val HAS_SUPER_SET: String = "HAS_SUPER_SET"

  // Template properties for the property observers (willSet/didSet)
  @JvmField
  val HAS_DID_SET: String = "HAS_DID_SET"

  @JvmField
  val HAS_WILL_SET: String = "HAS_WILL_SET"

  @JvmField
  val GETTER_EFFECTS: String = "GETTER_EFFECTS"

  // Attributes copied to the generated accessors
  @JvmField
  val GET_ATTRIBUTES: String = "GET_ATTRIBUTES"
  @JvmField
  val SET_ATTRIBUTES: String = "SET_ATTRIBUTES"

  @JvmField
  val SIGNATURE: String = "SIGNATURE"

  /**
   * Keys under which createDefaultProperties stores the major and minor parts of the configured
   * compiler version.
   */
  private const val COMPILER_VERSION_MAJOR = "COMPILER_VERSION_MAJOR"
  private const val COMPILER_VERSION_MINOR = "COMPILER_VERSION_MINOR"

  @JvmField
  val PREFER_EXPLICIT_RETURN: String = "PREFER_EXPLICIT_RETURN"

  /**
   * Each of these five kinds has its own branch in getTemplateName, so none of them reaches the
   * logged fallback.
   */
  @JvmStatic
  val createTypeOrder: List<SwiftDeclarationKind> = listOf(
    SwiftDeclarationKind.classDeclaration,
    SwiftDeclarationKind.protocolDeclaration,
    SwiftDeclarationKind.structDeclaration,
    SwiftDeclarationKind.actorDeclaration,
    SwiftDeclarationKind.enumDeclaration,
  )

  @NonNls
  @JvmStatic
  fun getTemplateName(declarationKind: SwiftDeclarationKind): String {
    return when (declarationKind) {
      SwiftDeclarationKind.classDeclaration -> SWIFT_CLASS_TEMPLATE_NAME
      SwiftDeclarationKind.actorDeclaration -> SWIFT_ACTOR_TEMPLATE_NAME
      SwiftDeclarationKind.protocolDeclaration -> SWIFT_PROTOCOL_TEMPLATE_NAME
      SwiftDeclarationKind.structDeclaration -> SWIFT_STRUCT_TEMPLATE_NAME
      SwiftDeclarationKind.enumDeclaration -> SWIFT_ENUM_TEMPLATE_NAME
      else -> {
        OCLog.LOG.error("No template for $declarationKind")
        SWIFT_CLASS_TEMPLATE_NAME
      }
    }
  }

  @JvmStatic
  fun getTemplate(key: String): TemplateImpl? {
    // Returns null when the "Swift" group has no template with this key.
    return TemplateSettings.getInstance().getTemplate(key, SWIFT_TEMPLATE_GROUP)
  }

  /**
   * The non-null assertion throws if the mapped template is missing from the settings.
   */
  fun getTemplate(declarationKind: SwiftDeclarationKind): TemplateImpl =
    getTemplate(getTemplateName(declarationKind))!!

  @JvmStatic
  fun createDefaultProperties(fileTemplateManager: FileTemplateManager, file: PsiFile): MutableMap<String, Any?> {
    // Insertion order is kept, and the puts after the copy overwrite any default that has the same
    // key.
    val result = LinkedHashMap<String, Any?>()

    // copy the default file template properties
    val defaultProperties = fileTemplateManager.defaultProperties
    for ((key, value) in defaultProperties) {
      // Default property keys are typed Any, so each one is cast to String here.
      result[key as String] = value
    }
    // Added after the defaults, so these values win over a default with the same name.
    SwiftCompilerSettings.getCompilerVersion().let {
      result.put(COMPILER_VERSION_MAJOR, it.major)
      result.put(COMPILER_VERSION_MINOR, it.minor)
    }
    val settings = CodeStyle.getCustomSettings(file, SwiftCodeStyleSettings::class.java)
    result.put(PREFER_EXPLICIT_RETURN, settings.PREFER_EXPLICIT_RETURN)
    return result
  }

  /**
   * Takes the first candidate, so for an optional Int this is "nil"; it is null when no candidate
   * exists, for example for an unknown or generic type.
   */
  @JvmStatic
  fun getDefaultReturnValue(type: SwiftType, context: SwiftContext): String? = getCommonReturnValues(type, context).firstOrNull()

  /**
   * Candidates are returned in a fixed order: "nil" first, then closures for function types, or
   * collection, number, boolean and string literals. For example, Double gives ["0", "0.0"], and
   * Int? gives ["nil", "0"].
   */
  fun getCommonReturnValues(type: SwiftType, context: SwiftContext): List<String> {
    val resolvedType = type.resolveType()
    // Unresolved or generic types yield no candidates, so getDefaultReturnValue returns null for
    // them.
    if (resolvedType === SwiftType.UNKNOWN || resolvedType.resolvesToGenericValue()) return emptyList()
    val result = mutableListOf<String>()
    if (resolvedType.isAssignableTo(swiftExpressibleByNilLiteral, context)) {
      result.add("nil")
    }
    // The literal checks below use the unwrapped type, so an optional still gets the literals of
    // its wrapped type after "nil".
    val unwrappedType = resolvedType.unwrapOptional()
    val functionalType = unwrappedType.asFunctionType()
    // A function type gets closure literals after any "nil"; the list returns here. With parameters (a, b)
    // and an Int result this gives "{a, _ in 0}" when b has no external name; with a Void result
    // it gives "{}".
    if (functionalType != null) {
      val returnType = functionalType.image.resolveType()
      val baseReturnValues = if (returnType.isVoidType()) {
        listOf("")
      }
      else {
        // Recursion makes nested closures for function-returning functions; an empty result here
        // means no closure literal can be built with a body.
        getCommonReturnValues(returnType, context)
      }
      val parameters = functionalType.domain.items
      if (parameters.isEmpty()) {
        // With no parameters and an empty base list, the map adds nothing, so only a possible
        // "nil" is returned.
        return result + baseReturnValues.map { "{$it}" }
      }
      else {
        val arguments = parameters.joinToString { SwiftNameUtil.notNullizeWithWildcard(it.externalName) }
        // With parameters but no known return literal, a closure with an empty body is still
        // offered, e.g. "{a in}".
        if (baseReturnValues.isEmpty()) {
          return result + "{$arguments in}"
        }
        return result + baseReturnValues.map { "{$arguments in $it}" }
      }
    }
    // These checks are independent, so a type that accepts several literal kinds gets one entry
    // for each, in this order.
    if (unwrappedType.isAssignableTo(swiftExpressibleByArrayLiteral, context)) {
      result.add("[]")
    }
    if (unwrappedType.isAssignableTo(swiftExpressibleByDictionaryLiteral, context)) {
      result.add("[:]")
    }
    if (unwrappedType.isAssignableTo(swiftExpressibleByIntegerLiteral, context)) {
      result.add("0")
    }
    if (unwrappedType.isAssignableTo(swiftExpressibleByFloatLiteral, context)) {
      result.add("0.0")
    }
    if (unwrappedType.isAssignableTo(swiftExpressibleByBooleanLiteral, context)) {
      result.add("false")
      result.add("true")
    }
    if (unwrappedType.isAssignableTo(swiftExpressibleByStringLiteral, context)) {
      result.add("\"\"")
    }

    return result
  }

  /**
   * Resolves a dummy reference placed at place to enumerate every symbol in scope, keeps those
   * that pass the filters and the caller's condition, and then sorts them with doCompareStatic.
   */
  fun getVariablesVisibleAt(place: PsiElement,
                            variableSymbolCondition: (SwiftSymbolResult<out SwiftSymbol>) -> Boolean): MutableList<SwiftSymbolResult<out SwiftSymbol>> {
    // Resolve all elements available at place
    val refExpr = SwiftPsiElementFactory.getInstance(place).createReferenceExpressionFromText("dummy", place, false)
    val result = SmartList<SwiftSymbolResult<out SwiftSymbol>>()
    val added: MutableSet<String> = HashSet()
    refExpr.multiResolveReference(newResultProcessor(true, false) { accessibleResults ->
      for (each in accessibleResults) {
        val symbol = each.symbol
        if (!each.isAccessible) continue
        // The name is recorded before the reachability and condition checks, so a skipped symbol
        // still hides later symbols with the same name.
        if (!added.add(symbol.name)) continue
        if (!canBeReferenced(symbol, place)) continue
        if (variableSymbolCondition(each)) {
          result.add(each)
        }
      }
      // Returning true lets resolution keep feeding result batches.
      true
    })

    // All available symbols will be sorted by distance from place
    result.sortWith { s1, s2 ->
      doCompareStatic(s1.symbol, s2.symbol, SwiftContext.of(place))
    }

    return result
  }

  /**
   * Sorts by offset times weight, with the larger product first, since a negative result places s1
   * first. For example, a local at offset 100 scores 300000, a same-file member at 50 scores -50,
   * a project symbol at 10 scores -10000, and a library symbol at 10 scores -30000.
   */
  fun doCompareStatic(s1: SwiftSymbol, s2: SwiftSymbol, context: SwiftContext): Int {
    val s1Offset = s1.offset
    val s2Offset = s2.offset

    val s1Mul = getOffsetWeight(s1, context)
    val s2Mul = getOffsetWeight(s2, context)
    val compare = s2Offset * s2Mul - s1Offset * s1Mul
    return compare
  }

  private fun getOffsetWeight(s: SwiftSymbol, context: SwiftContext): Int {
    val otherFile: VirtualFile? = s.containingFile
    val ourFile: VirtualFile? = context.virtualFile
    // Same-file locals get a large positive weight, so later locals (nearer place, since
    // canBeReferenced drops those after it) sort first.
    if (otherFile != null && otherFile == ourFile) {
      if (s.declarationKind.isLocal()) {
        return 3000
      }
      return -1
    }
    else if (OCSearchScope.isInLibraries(s as OCSymbol, context.project)) {
      return -3000
    }
    return -1000
  }

  internal fun canBeReferenced(symbol: SwiftSymbol, element: PsiElement): Boolean {
    // Symbols in other files always pass; in the same file, only symbols declared before the
    // element's offset pass.
    return !isSameFile(symbol, element) || element.textOffset > symbol.offset
  }

  private fun isSameFile(symbol: SwiftSymbol, element: PsiElement): Boolean {
    // Compares PSI files by identity, not by path.
    return (element.containingFile === symbol.getContainingPsiFile(element.project))
  }

  @JvmOverloads
  fun positionCursor(project: Project,
                     targetFile: PsiFile,
                     element: PsiElement,
                     endOffset: Boolean = false): Editor? {
    val range = element.textRange
    // endOffset selects whether the caret lands after the element or at its start.
    val textOffset = if (endOffset) range.endOffset else range.startOffset

    // Uses the target file's virtual file when present, else the element's; with neither, no
    // editor is opened and null is returned.
    val file: VirtualFile = targetFile.virtualFile ?: PsiUtilCore.getVirtualFile(element) ?: return null
    val descriptor = OpenFileDescriptor(project, file, textOffset)
    return FileEditorManager.getInstance(project).openTextEditor(descriptor, true)
  }

  fun startTemplate(
    editor: Editor,
    template: Template?,
    project: Project,
    listener: TemplateEditingListener?,
    commandName: String,
  ) {
    // Deferred to a later event dispatch, so the project or editor may be closed by then; the
    // disposal check skips the start in that case.
    ApplicationManager.getApplication().invokeLater {
      if (!project.isDisposed && !editor.isDisposed) {
        // Running inside a command groups the template insertion under commandName, which is
        // passed as both name and group id. A null template throws here, inside the deferred call,
        // not at the call site.
        CommandProcessor.getInstance()
          .executeCommand(project,
                          { TemplateManager.getInstance(project).startTemplate(editor, template!!, listener) },
                          commandName,
                          commandName)
      }
    }
  }

  @JvmStatic
  fun getTemplateReturnType(returnType: SwiftType, place: PsiElement): String {
    // Renders returnType as Swift source text relative to place, for use as a template's return
    // type value.
    return SwiftGenerateTypePresentationBuilder(place, true, true).build(returnType)
  }
}
