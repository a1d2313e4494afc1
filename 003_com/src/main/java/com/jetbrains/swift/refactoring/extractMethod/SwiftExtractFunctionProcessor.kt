package com.jetbrains.swift.refactoring.extractMethod

import com.intellij.application.options.CodeStyle
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.intellij.psi.PsiElement
import com.intellij.refactoring.rename.RenameUtil
import com.intellij.refactoring.util.CommonRefactoringUtil
import com.intellij.usageView.UsageInfo
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftParameter
import com.jetbrains.swift.psi.SwiftParameterClause
import com.jetbrains.swift.psi.SwiftPatternInitializer
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.refactoring.changeInfo.SwiftCallableBodyBuilder
import com.jetbrains.swift.refactoring.changeInfo.SwiftChangeMethodInfo
import com.jetbrains.swift.refactoring.rename.SwiftRenameUtils
import com.jetbrains.swift.settings.SwiftCodeStyleSettings
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftGenericParametersInfo
import java.util.EnumSet
import com.jetbrains.swift.codeinsight.codestyle.addExplicitSelfToReferences

/**
 * Base class for processing the extraction of a function or a closure.
 */
abstract class SwiftExtractFunctionProcessor(
  // Anchor element for creation of the function. May be used for searching for
  // the parent element to which the extracting function should be added.
  protected val place: PsiElement,
  val editor: Editor
) {
  protected val project: Project = place.project
  protected val swiftPsiElementFactory = SwiftPsiElementFactory.getInstance(project)
  /**
   * Throws if the editor has no language-specific code style settings.
   */
  protected val commonCodeStyleSettings = CodeStyle.getLanguageSettings(editor)!!
  protected val swiftCodeStyleSettings =
    CodeStyle.getSettings(editor).getCustomSettings(
      SwiftCodeStyleSettings::class.java)

  /**
   * Creates the info about the code fragment that should be extracted.
   *
   * @param isClosure Specifies whether the extracting element should be a closure.
   * @return The fragment info for function/closure extraction or null in case of any error.
   */
  abstract fun createCodeFragmentInfo(isClosure: Boolean): SwiftCodeFragmentInfo?

  /**
   * Creates a new function/closure with the given signature and body.
   *
   * @param extractInfo The info about extracting function/closure.
   * @param codeBlock The body element of the extracting function/closure.
   * @param isClosure Specifies whether the extracting element is a closure.
   */
  abstract fun prepareFunctionBody(extractInfo: SwiftExtractFunctionInfo,
                                   codeBlock: SwiftStatementOwner,
                                   isClosure: Boolean)

  /**
   * Inserts statement with a call of the function/closure into the user code at the anchor element.
   *
   * @param extractInfo The info with details about the extracting function/closure.
   */
  abstract fun insertCallStatement(extractInfo: SwiftExtractFunctionInfo)

  /**
   * Gets the return type for the given code fragment. Used in the extraction dialog as the default
   * function's return type.
   *
   * @param fragmentInfo The code fragment which should be extracted.
   * @return The return type of the extracted fragment.
   */
  abstract fun getReturnType(fragmentInfo: SwiftCodeFragmentInfo): SwiftType

  /**
   * Analyzes the code fragment and returns its info for extraction.
   *
   * @param isClosure Specifies whether the extraction should be a closure.
   * @return The extraction info or null in case of any error.
   */
  private fun getFragmentInfo(isClosure: Boolean): SwiftCodeFragmentInfo? {
    val fragmentInfo = createCodeFragmentInfo(isClosure) ?: return null
    return if (!checkFragmentInfo(fragmentInfo)) {
      null
    } else fragmentInfo
  }

  /**
   * Verifies the fragment info and shows error messages in case of usage errors.
   *
   * @param fragmentInfo The fragment info to check.
   * @return True if the info has passed the test, false otherwise.
   */
  open fun checkFragmentInfo(fragmentInfo: SwiftCodeFragmentInfo): Boolean {
    if (fragmentInfo.hasJumpsOutside) {
      val message = SwiftBundle.message("extract.method.error.multiple.exit.points")
      showError(message)
      return false
    }
    // Code containing return statements can be extracted only when the extraction kind is not
    // Other.
    if (fragmentInfo.returnType != null &&
        fragmentInfo.extractionKind === SwiftCodeFragmentInfo.ExtractionKind.Other) {
      val message = SwiftBundle.message("extract.method.error.cannot.extract.with.returns")
      showError(message)
      return false
    }
    if (fragmentInfo.hasDeclarations) {
      val message = SwiftBundle.message("extract.method.error.should.represent.expr.or.statements")
      showError(message)
      return false
    }

    // The first parameter whose type is unknown aborts the extraction with one error.
    val parameters = fragmentInfo.createExtractParameterInfo()
    for (parameter in parameters) {
      if (parameter.type == SwiftType.UNKNOWN) {
        val message = SwiftBundle.message("extract.method.error.cannot.determine.parameters.type")
        showError(message)
        return false
      }
    }
    return true
  }

  /**
   * Creates the body builder from the code fragment info.
   *
   * @param fragmentInfo The code fragment which is going to be extracted.
   * @return The newly created body builder for the signature and body of the extracting
   * function/closure.
   */
  private fun createBodyBuilder(fragmentInfo: SwiftCodeFragmentInfo): SwiftCallableBodyBuilder {
    // Specifiers start empty and gain only static, nonisolated and mutating, as the fragment
    // requires.
    val specifiers = EnumSet.noneOf(SwiftDeclarationSpecifiers::class.java)
    if (fragmentInfo.isStatic) {
      specifiers.add(SwiftDeclarationSpecifiers.STATIC)
    }
    if (fragmentInfo.needsNonisolatedSpecifier) {
      specifiers.add(SwiftDeclarationSpecifiers.NONISOLATED)
    }
    if (fragmentInfo.isMutating) {
      specifiers.add(SwiftDeclarationSpecifiers.MUTATING)
    }

    return object : SwiftCallableBodyBuilder(
      fragmentInfo.isClosure,
      SwiftDeclarationKind.method,
      fragmentInfo.containingType,
      specifiers,
      commonCodeStyleSettings,
      true) {

      override fun getGenericInfo(
        context: PsiElement,
        changeInfo: SwiftChangeMethodInfo
      ): SwiftGenericParametersInfo {
        return createGenericInfo(context, changeInfo)
      }
    }
  }

  /**
   * Performs the whole extraction process.
   *
   * @param isClosure Specifies whether the extraction should be a closure
   */
  fun extract(isClosure: Boolean) {
    // Null from either step ends silently: an error has already been shown, or the dialog was
    // cancelled.
    val fragmentInfo = getFragmentInfo(isClosure) ?: return
    val extractInfo = obtainExtractInfo(fragmentInfo) ?: return

    val anchor = extractInfo.anchor
    val builder = createBodyBuilder(fragmentInfo)
    // The declaration text is built from the dialog result outside the write action. It is parsed
    // into PSI only inside the command.
    val body =
      builder.createDeclaration(extractInfo.methodInfo, anchor, false)
    val anchorParent = anchor.parent
    // All PSI edits run in one write command, so the extraction undoes as a single step.
    WriteCommandAction.runWriteCommandAction(
      project,
      SwiftBundle.message("command.name.extract.function"),
      "swift.extract.function.group.id",
      Runnable {
        val fragment = swiftPsiElementFactory.createStatement(body, anchor)
        // A closure is a variable, so it must be declared before the call that uses it, and
        // top-level code in a main file runs in order. In both cases the declaration goes after
        // the anchor's previous sibling, that is, ahead of the anchor; otherwise it goes after the
        // anchor.
        val targetAnchor = if (isClosure || anchorParent is SwiftFile &&
                               SwiftFile.isMain(anchorParent)) anchor.prevSibling
        else anchor
        var preparedAnchor: PsiElement?
        if (anchorParent is SwiftStatementOwner) {
          preparedAnchor = anchorParent.addStatementAfter(fragment, targetAnchor)
        } else {
          preparedAnchor = anchorParent.addAfter(fragment, targetAnchor)
        }
        // The casts rely on the generated text: a variable declaration for a closure, a function
        // declaration otherwise. Anything else throws ClassCastException.
        if (isClosure) {
          prepareClosure(extractInfo, preparedAnchor as SwiftVariableDeclaration)
        } else {
          prepareMethod(extractInfo, preparedAnchor as SwiftFunctionDeclaration)
        }

        // The call is inserted last, after the new declaration's body and parameters are final.
        insertCallStatement(extractInfo)
      })
  }

  /**
   * Prepares the extracting function and its body for an anchor element if the extraction is not
   * a closure.
   *
   * @param extractInfo The info with details about the extracting function.
   * @param function The function which should be extracted.
   */
  private fun prepareMethod(
    extractInfo: SwiftExtractFunctionInfo,
    function: SwiftFunctionDeclaration
  ) {
    prepareFunctionBody(extractInfo, function.codeBlock!!, false)

    val parameterClause = function.parameterClause!!
    val statements = function.codeBlock!!.statements
    processParameters(parameterClause, statements, extractInfo)
  }

  /**
   * Prepares the extracting closure and its body for an anchor element if the extraction is a
   * closure.
   *
   * @param extractInfo The info with details about the extracting closure.
   * @param variable The variable which contains the closure.
   */
  private fun prepareClosure(
    extractInfo: SwiftExtractFunctionInfo,
    variable: SwiftVariableDeclaration
  ) {
    val initializerList = variable.patternInitializerList
    // Expects exactly the shape the builder emits, a first pattern initializer holding a closure
    // expression. The !! and the cast throw on anything else.
    val patternInitializer = initializerList.first() as SwiftPatternInitializer
    val closureExpression = patternInitializer.initializer!!
      .expression!! as SwiftClosureExpression
    prepareFunctionBody(extractInfo, closureExpression, true)
    // Member references inside a closure need an explicit self in Swift, so this runs only when
    // there is a containing type.
    extractInfo.containingType?.let {
      addExplicitSelfToReferences(it, variable)
    }

    val signature = closureExpression.closureSignature
    // A closure with no signature or no parameter clause has no parameters to rename.
    if (signature != null) {
      val parameterClause = signature.closureParameterClause
      if (parameterClause != null) {
        val statements = closureExpression.statements
        processParameters(parameterClause, statements, extractInfo)
      }
    }
  }

  /**
   * Shows error message to the user.
   */
  open fun showError(@NlsContexts.DialogMessage message: String) {
    CommonRefactoringUtil.showErrorHint(project, editor, message,
                                        SwiftBundle.message("extract.method.title.method"),
                                        "refactoring.extractMethod")
  }

  /**
   * Obtains function info for a given fragment info from the extraction dialog, which is
   * initialized with the suggested name and return type.
   *
   * @param fragmentInfo The info about which information is gathered.
   * @return The function info. Returns null if user does not accept it.
   */
  open fun obtainExtractInfo(fragmentInfo: SwiftCodeFragmentInfo): SwiftExtractFunctionInfo? {
    val type = getReturnType(fragmentInfo)
    // The dialog gets its own body builder; extract creates a separate one for the actual
    // insertion.
    val dialog =
      SwiftExtractFunctionDialog(suggestName(), fragmentInfo, type, createBodyBuilder(fragmentInfo))
    val info = dialog.showAndGetChangeInfo() ?: return null
    return SwiftExtractFunctionInfo(info, fragmentInfo)
  }

  /**
   * Suggests the default name for extracting function. It may be obtained, for example, from
   * elements that are being extracted.
   *
   * @return Suggested method name or null.
   */
  abstract fun suggestName(): String?

  /**
   * Process the parameters and renames them if user changed their names in the dialog.
   *
   * @param parameterClause The parameter clause of the extracting function.
   * @param statements The body statements of the extracting function.
   * @param extractInfo The info with details about the extracting function/closure.
   */
  private fun processParameters(parameterClause: SwiftParameterClause,
                                statements: List<SwiftStatement>,
                                extractInfo: SwiftExtractFunctionInfo) {
    val parameters = parameterClause.parameterList
    val size = parameters.size
    val parameterInfos =
      extractInfo.methodInfo.parameters.filter { it.isAvailable }
    // Only available parameter infos appear in the generated clause, so the filtered list must
    // match the clause index for index. The check runs only when JVM assertions are enabled.
    assert(parameterInfos.size == size)

    // Requires a non-empty body; an empty statement list throws here.
    val statementParent = statements[0].parent as SwiftStatementOwner
    // Usages for every parameter are collected before any rename, so each search runs against the
    // unedited body. A rename done first could change the text the later searches see.
    val allUsages = ArrayList<Array<UsageInfo>>(size)
    for (i in 0 until size) {
      val parameter = parameters[i] as SwiftParameter
      val localName = parameterInfos[i].localName
      val nameIdentifier = parameter.nameIdentifier_2
      var usages: Array<UsageInfo>
      if (localName.length > 0 && nameIdentifier != null) {
        val allRenames = mapOf(parameter to localName)
        usages = RenameUtil.findUsages(nameIdentifier, localName, false, false,
                                       allRenames)
      } else {
        // An empty array keeps allUsages aligned by index with the parameters, even when nothing
        // will be renamed.
        usages = arrayOf()
      }
      allUsages.add(usages)
    }

    // Process parameter names.
    for (i in 0 until size) {
      val parameter = parameters[i] as SwiftParameter
      val parameterInfo = parameterInfos[i]
      val localName = parameterInfo.localName
      // An empty local name drops the parameter's name identifier instead of renaming it.
      if (localName.length == 0) {
        parameter.nameIdentifier_2?.delete()
      } else {
        val nameIdentifier = parameter.nameIdentifier_2
        // The rename happens only if the dialog changed the name, and it uses the usages found
        // before any edits.
        if (parameterInfo.originalName != localName && nameIdentifier != null) {
          RenameUtil.doRename(nameIdentifier,
                              localName,
                              allUsages[i],
                              project,
                              null)

          SwiftRenameUtils.doPostRenameCleanup(nameIdentifier)
        }
        if (parameterInfo.isVar) {
          // Swift parameters are immutable, so a var parameter gets a mutable local copy that
          // shadows it under the same name. It is placed ahead of the first original statement.
          val declarationStatement = swiftPsiElementFactory.createStatement(
            "var $localName = $localName", statementParent)
          statementParent.addStatementAfter(declarationStatement, statements[0].prevSibling)
        }
      }
    }
  }

  // Whether the code style prefers an explicit `return` in extracted bodies.
  protected val isUseExplicitReturn: Boolean
    get() = CodeStyle.getCustomSettings(place.containingFile,
                                        SwiftCodeStyleSettings::class.java).PREFER_EXPLICIT_RETURN
}
