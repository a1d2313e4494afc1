/*
 * Runs the Swift extract-method and extract-closure refactoring on a fragment around `place`.
 * `extract` drives the flow: it validates the fragment, gets the signature from a dialog, builds
 * the declaration text, and inserts it inside one write command. It then fills in the body,
 * adjusts the parameters and inserts the call. Subclasses supply the fragment analysis, body
 * preparation, call insertion, return type and suggested name through abstract hooks. The project,
 * PSI factory and code style settings are captured when the processor is built and shared by every
 * step.
 */
package com.jetbrains.swift.refactoring.extractMethod

import com.intellij.application.options.CodeStyle
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.NlsContexts
import com.intellij.psi.PsiElement
import com.intellij.refactoring.rename.RenameUtil
import com.intellij.refactoring.util.CommonRefactoringUtil
import com.intellij.usageView.UsageInfo
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftClosureSignature
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftParameter
import com.jetbrains.swift.psi.SwiftParameterClause
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.refactoring.changeInfo.SwiftCallableBodyBuilder
import com.jetbrains.swift.refactoring.changeInfo.SwiftChangeMethodInfo
import com.jetbrains.swift.refactoring.changeInfo.SwiftChangeParameterInfo
import com.jetbrains.swift.refactoring.rename.SwiftRenameUtils
import com.jetbrains.swift.settings.SwiftCodeStyleSettings
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftGenericParametersInfo

import java.util.EnumSet
import com.jetbrains.swift.codeinsight.codestyle.addExplicitSelfToReferences

/**
 * Base for one extraction from `place` in `editor`; a new instance reads the code style settings
 * once, at construction.
 */
abstract class SwiftExtractMethodProcessor(
  protected val place: PsiElement,
  val editor: Editor
) {
  protected val project = place.project
  protected val swiftPsiElementFactory = SwiftPsiElementFactory.getInstance(project)
  /**
   * The `!!` makes construction throw if the editor yields no language settings.
   */
  protected val commonCodeStyleSettings = CodeStyle.getLanguageSettings(editor)!!
  protected val swiftCodeStyleSettings = CodeStyle.getSettings(editor).getCustomSettings(SwiftCodeStyleSettings::class.java)

  /** Creates code fragment info representing extractable fragment if possible */
  abstract fun createCodeFragmentInfo(isClosure: Boolean): SwiftCodeFragmentInfo?

  /** Prepare body of extracted closure or method */
  abstract fun prepareFunctionBody(extractInfo: SwiftExtractMethodInfo,
                                   codeBlock: SwiftStatementOwner,
                                   isClosure: Boolean)

  /** Insert call statement and other code that may be necessary to connect
   * previous method with the new call */
  abstract fun insertCallStatement(extractInfo: SwiftExtractMethodInfo)

  /** Returns the return type of the extracted method */
  abstract fun getReturnType(fragmentInfo: SwiftCodeFragmentInfo): SwiftType

  /**
   * Returns null after showing an error when no fragment can be built or when `checkFragmentInfo`
   * rejects it, so callers only need to stop.
   */
  private fun getFragmentInfo(isClosure: Boolean): SwiftCodeFragmentInfo? {
    val fragmentInfo: SwiftCodeFragmentInfo? = createCodeFragmentInfo(isClosure)
    if (fragmentInfo == null) {
      val errorText: @NlsContexts.DialogMessage String = SwiftBundle.message("extract.method.error.fragment.should.be.inside.code.block")
      showError(errorText)
      return null
    }

    if (!checkFragmentInfo(fragmentInfo)) {
      return null
    }

    return fragmentInfo
  }

  /**
   * The checks run in a fixed order, and the first failure shows its message and returns false, so
   * the user sees only one reason. Subclasses may override this to add or relax rules.
   */
  open fun checkFragmentInfo(fragmentInfo: SwiftCodeFragmentInfo): Boolean {
    if (fragmentInfo.hasJumpsOutside) {
      val errorMessage = SwiftBundle.message("extract.method.error.multiple.exit.points")
      showError(errorMessage)
      return false
    }
    if (fragmentInfo.hasReturns) {
      val errorMessage = SwiftBundle.message("extract.method.error.cannot.extract.with.returns")
      showError(errorMessage)
      return false
    }
    if (fragmentInfo.hasDeclarations) {
      val errorMessage = SwiftBundle.message("extract.method.error.should.represent.expr.or.statements")
      showError(errorMessage)
      return false
    }

    // Any single parameter whose type resolves to `SwiftType.UNKNOWN` blocks the extraction,
    // because no valid signature could be written for it.
    val unknownParameters = fragmentInfo.createExtractParameterInfo().filter { it.type == SwiftType.UNKNOWN }
    if (unknownParameters.isNotEmpty()) {
      val errorMessage = SwiftBundle.message("extract.method.error.cannot.determine.parameters.type")
      showError(errorMessage)
      return false
    }

    return true
  }

  /**
   * Each call returns a fresh builder; `obtainExtractInfo` and `extract` each create their own. A
   * static fragment gets the `STATIC` specifier and otherwise the set is empty. Generic parameter
   * info is delegated to `createGenericInfo`.
   */
  private fun createBodyBuilder(fragmentInfo: SwiftCodeFragmentInfo): SwiftCallableBodyBuilder {
    val specifier = if (fragmentInfo.isStatic) EnumSet.of(SwiftDeclarationSpecifiers.STATIC) else EnumSet.noneOf(SwiftDeclarationSpecifiers::class.java)

    return object : SwiftCallableBodyBuilder(
      fragmentInfo.isClosure,
      SwiftDeclarationKind.method,
      fragmentInfo.containingType,
      specifier,
      commonCodeStyleSettings,
      /* addExtractedExpression = */ true
    ) {
      override fun getGenericInfo(context: PsiElement, changeInfo: SwiftChangeMethodInfo): SwiftGenericParametersInfo {
        return createGenericInfo(context, changeInfo)
      }
    }
  }

  /**
   * Reads the option from the settings of the containing file, not from the editor settings
   * captured in the fields.
   */
  protected fun isUseExplicitReturn(): Boolean {
    return CodeStyle.getCustomSettings(place.containingFile, SwiftCodeStyleSettings::class.java).PREFER_EXPLICIT_RETURN
  }

  /**
   * Returns without changes if validation fails or the dialog yields no change info. Generating
   * the declaration text happens outside the write command, and only the PSI edits run inside it.
   */
  fun extract(isClosure: Boolean) {
    val fragmentInfo = getFragmentInfo(isClosure) ?: return

    val extractInfo = obtainExtractInfo(fragmentInfo) ?: return
    val anchor = extractInfo.anchor

    val newCall = createBodyBuilder(fragmentInfo).createBody(extractInfo.methodInfo, anchor, false)

    // The parent of the anchor receives the new declaration.
    val declaration: PsiElement = anchor.parent
    WriteCommandAction.runWriteCommandAction(project, Runnable {
      val newDeclaration = swiftPsiElementFactory.createStatement(newCall, anchor)
      val newAnchor: PsiElement
      // Anchoring on the previous sibling puts the new declaration in front of the anchor. A
      // closure held in a variable, and top-level code in a main file, must be declared before the
      // call that uses it. Other methods go after the anchor.
      if (isClosure || declaration is SwiftFile && SwiftFile.isMain(declaration)) {
        newAnchor = anchor.prevSibling
      } else {
        newAnchor = anchor
      }
      // Statement owners get `addStatementAfter` so the insertion follows their statement layout;
      // any other parent uses plain `addAfter`.
      val newElem = if (declaration is SwiftStatementOwner) {
        declaration.addStatementAfter(newDeclaration, newAnchor)
      } else {
        declaration.addAfter(newDeclaration, newAnchor)
      }

      // The casts rely on the builder producing a variable declaration for closures and a function
      // declaration otherwise; a mismatch throws `ClassCastException`.
      if (isClosure) {
        prepareClosure(extractInfo, newElem as SwiftVariableDeclaration)
      } else {
        prepareMethod(extractInfo, newElem as SwiftFunctionDeclaration)
      }
      // The call is inserted last, after the new declaration's body and parameters are final.
      insertCallStatement(extractInfo)
    })
  }

  /**
   * Assumes the generated function has both a code block and a parameter clause; the `!!` throws
   * otherwise.
   */
  private fun prepareMethod(extractInfo: SwiftExtractMethodInfo, function: SwiftFunctionDeclaration) {
    val body = function.codeBlock!!
    prepareFunctionBody(extractInfo, body, false)

    val parameterClause: SwiftParameterClause = function.parameterClause!!
    processParameters(
      parameterClause = parameterClause,
      statements = function.codeBlock!!.statements,
      extractInfo = extractInfo
    )
  }

  /**
   * The closure's body is prepared even when it has no parameter clause. In that case the early
   * returns below skip parameter processing, since there is nothing to rename.
   */
  private fun prepareClosure(extractInfo: SwiftExtractMethodInfo, variable: SwiftVariableDeclaration) {
    // closure is the initializer of the first PatternInitializer
    val patternInitializer = variable.patternInitializerList.first()
    val closureExpression = patternInitializer.initializer!!.expression!! as SwiftClosureExpression

    // statements of closure body are inside closure container
    val body = closureExpression
    prepareFunctionBody(extractInfo, body, true)

    // add explicit self to references if extracted closure is inside a type
    extractInfo.containingType?.let { containingType ->
      addExplicitSelfToReferences(containingType, variable)
    }

    val closureSignature: SwiftClosureSignature = closureExpression.closureSignature ?: return
    val closureParameterClause = closureSignature.closureParameterClause ?: return
    val parameterClause: SwiftParameterClause = closureParameterClause

    processParameters(
      parameterClause = parameterClause,
      statements = closureExpression.statements,
      extractInfo = extractInfo
    )
  }

  /**
   * Shows a hint in the editor rather than a modal dialog; it is open so subclasses can route
   * errors elsewhere.
   */
  open fun showError(message: @NlsContexts.DialogMessage String) {
    CommonRefactoringUtil.showErrorHint(project, editor, message, EXTRACT_METHOD_DIALOG_TITLE, "refactoring.extractMethod")
  }

  /**
   * A null result means the dialog produced no change info, and `extract` then does nothing.
   */
  open fun obtainExtractInfo(fragmentInfo: SwiftCodeFragmentInfo): SwiftExtractMethodInfo? {
    val returnType = getReturnType(fragmentInfo)
    val dialog = SwiftExtractMethodDialog(suggestName(), fragmentInfo, returnType, createBodyBuilder(fragmentInfo))
    val changeInfo = dialog.showAndGetChangeInfo() ?: return null
    return SwiftExtractMethodInfo(changeInfo, fragmentInfo)
  }

  abstract fun suggestName(): String?

  /**
   * Processes parameters for the new method/closure
   * Adds local var initialization for var params if necessary
   * Also renames parameters according to their user names
   */
  private fun processParameters(
    parameterClause: SwiftParameterClause,
    statements: List<SwiftStatement>,
    extractInfo: SwiftExtractMethodInfo
  ) {
    // The parameters in the clause are matched by position to the change infos marked available;
    // the assert checks only that the counts agree, and only when JVM assertions are on.
    val parameters: List<SwiftParameter> = parameterClause.parameterList

    val parameterCount = parameters.count()
    val isAvailableParameterInfo = { p: SwiftChangeParameterInfo -> p.isAvailable }
    val availableParameterInfos: List<SwiftChangeParameterInfo> = extractInfo.methodInfo.parameters.filter(isAvailableParameterInfo)
    assert(availableParameterInfos.size == parameterCount)

    // Assumes a non-empty body; an empty statement list throws here.
    val firstStatement = statements[0]
    val statementOwner = firstStatement.parent as SwiftStatementOwner

    // find usages of all parameters before renaming any of them
    val allUsages: ArrayList<Array<UsageInfo>> = ArrayList(parameterCount)

    // A parameter whose local name is empty gets an empty usage array, because it is not renamed
    // below.
    for (index in 0 until parameterCount) {
      val oldParameter = parameters[index]
      val name: String = availableParameterInfos[index].localName
      val usages: Array<UsageInfo> = if (name.isNotEmpty()) RenameUtil.findUsages(
        /* element = */ oldParameter.nameIdentifier,
        /* newName = */ name,
        /* searchInStringsAndComments = */ false,
        /* searchForTextOccurrences = */ false,
        /* allRenames = */ mapOf(oldParameter to name)
      ) else arrayOf()

      allUsages.add(usages)
    }

    for (index in 0 until parameterCount) {
      val oldParameter = parameters[index]
      val parameterInfo = availableParameterInfos[index]
      val name = parameterInfo.localName
      // An empty local name removes the parameter's identifier and skips renaming and the `var`
      // copy for that parameter.
      if (name.isEmpty()) {
        oldParameter.nameIdentifier.delete()
        continue
      }
      // A rename happens only when the name changed, and it uses the usages collected before any
      // rename took effect.
      if (parameterInfo.originalName != name) {
        RenameUtil.doRename(oldParameter.nameIdentifier, name, allUsages[index], project, null)
        SwiftRenameUtils.doPostRenameCleanup(oldParameter.nameIdentifier)
      }
      // Swift parameters are immutable, so a parameter marked `var` gets a shadowing local copy at
      // the start of the body; for example, parameter `count` gets `var count = count`.
      if (parameterInfo.isVar) {
        val localVar: SwiftStatement = swiftPsiElementFactory.createStatement("var $name = $name", statementOwner)
        statementOwner.addStatementAfter(localVar, firstStatement.prevSibling)
      }
    }
  }
}
