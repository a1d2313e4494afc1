/*
 * Runs the Swift extract-method refactoring, with subclasses supplying the fragment analysis, the
 * extracted body, the call site and the return type. extractMethod first validates the fragment
 * and gets the user's settings. It then builds the signature text and, in one write command,
 * inserts the new function, fills its body, shortens references and inserts the call. A second
 * write command with the same name and group ID then renames, strips or copies the new function's
 * parameters.
 */
package com.jetbrains.swift.refactoring.extractMethod

import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Version
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.refactoring.rename.RenameUtil
import com.intellij.refactoring.util.CommonRefactoringUtil
import com.intellij.usageView.UsageInfo
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.codeinsight.codestyle.SwiftReferenceAdjuster
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevel
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftParameter
import com.jetbrains.swift.psi.SwiftParameterClause
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.types.SwiftType

abstract class SwiftExtractMethodProcessor(protected val project: Project, val editor: Editor, val swiftVersion: Version) {
  /**
   * Built once from the project and Swift version, and used both for the new function and for the
   * `var` copy statements.
   */
  protected val swiftPsiElementFactory = SwiftPsiElementFactory.getInstance(project, swiftVersion)

  abstract fun createCodeFragmentInfo(): SwiftCodeFragmentInfo?

  abstract fun createFunctionBody(extractInfo: SwiftExtractMethodInfo): List<PsiElement>

  abstract fun insertCallStatement(extractInfo: SwiftExtractMethodInfo)

  abstract fun getReturnType(extractInfo: SwiftExtractMethodInfo): SwiftType


  /**
   * Checks run in this order, and only the first failing check's message is shown before returning
   * false; the type check covers every parameter from createExtractParameterInfo, not just the
   * available ones.
   */
  open fun checkFragmentInfo(fragmentInfo: SwiftCodeFragmentInfo): Boolean {
    if (fragmentInfo.hasJumpsOutside) {
      val message = SwiftBundle.message("extract.method.error.multiple.exit.points")
      showError(message)
      return false
    }

    if (fragmentInfo.hasReturns) {
      val message = SwiftBundle.message("extract.method.error.cannot.extract.with.returns")
      showError(message)
      return false
    }

    if (fragmentInfo.hasDeclarations) {
      val message = SwiftBundle.message("extract.method.error.should.represent.expr.or.statements")
      showError(message)
      return false
    }

    val parameterInfo = fragmentInfo.createExtractParameterInfo()
    if (parameterInfo.any { it.type == SwiftType.UNKNOWN }) {
      val message = SwiftBundle.message("extract.method.error.cannot.determine.parameters.type")
      showError(message)
      return false
    }

    return true
  }

  fun extractMethod() {
    val fragmentInfo = createCodeFragmentInfo()

    if (fragmentInfo == null) {
      val message = SwiftBundle.message("extract.method.error.fragment.should.be.inside.function")
      showError(message)
      return
    }

    if (!checkFragmentInfo(fragmentInfo)) return

    // A null result ends the refactoring before any write command runs.
    val extractInfo = obtainExtractInfo(fragmentInfo) ?: return
    val methodSignature = createMethodSignature(extractInfo, false)
    val anchor = extractInfo.anchor

    val method = WriteCommandAction.writeCommandAction(project)
      .withName(EXTRACT_METHOD_DIALOG_TITLE)
      .withGroupId(EXTRACT_METHOD_GROUP_ID)
      .compute<SwiftFunctionDeclaration, Throwable> {
        val container = anchor.parent
        // The body starts as "{ }" so that codeBlock exists and the extracted statements can be
        // inserted into it.
        val newFunction = swiftPsiElementFactory.createFunction(methodSignature + " { }", anchor)
        // in a main file the new function is placed before the anchor, elsewhere after it
        val addedFunction = if ((container is SwiftFile && SwiftFile.isMain(container))) {
          container.addBefore(newFunction, anchor)
        }
        else {
          container.addAfter(newFunction, anchor)
        }
        val function = addedFunction as SwiftFunctionDeclaration

        val body = createFunctionBody(extractInfo)
        // Each statement goes before the same closing brace, so the body keeps the order of the
        // list.
        val codeBlock = function.codeBlock!!
        val rBracket = codeBlock.lastChild
        body.forEach { codeBlock.addBefore(it, rBracket) }
        SwiftReferenceAdjuster.shortenReferences(function)

        // The call is inserted in the same command as the function.
        insertCallStatement(extractInfo)
        return@compute function
      }

    // Runs only after compute has returned the inserted function.
    processParameters(method, extractInfo)
  }

  /**
   * Shows the message as an editor hint with the extract-method title and help ID.
   */
  open fun showError(message: String) {
    CommonRefactoringUtil.showErrorHint(project, editor, message, EXTRACT_METHOD_DIALOG_TITLE, EXTRACT_METHOD_HELP_ID)
  }

  /**
   * The default gets the settings from a dialog; overriding this skips the dialog.
   */
  open fun obtainExtractInfo(fragmentInfo: SwiftCodeFragmentInfo): SwiftExtractMethodInfo? {
    val dialog = SwiftExtractMethodDialog(project, fragmentInfo, this)
    return dialog.showAndGetExtractInfo()
  }

  /**
   * For example, private visibility, isStatic, name foo, one available parameter, canThrow and
   * return type Int give "private static func foo(<param>) throws -> Int"; INTERNAL is omitted
   * because it is Swift's default access level.
   */
  internal fun createMethodSignature(extractInfo: SwiftExtractMethodInfo,
                                     isPreview: Boolean): String {
    val returnType = getReturnType(extractInfo)
    val genericsInfo = extractInfo.getGenericsInfo(returnType)

    return buildString {
      val accessLevel = extractInfo.visibility
      if (accessLevel != SwiftAccessLevel.INTERNAL) {
        append(accessLevel).append(" ")
      }

      if (extractInfo.isStatic) {
        append("static ")
      }
      append("func ")
      append(SwiftNameUtil.escapeName(extractInfo.functionName, swiftVersion))

      appendGenericClause(genericsInfo, swiftVersion, isPreview, this)

      append("(")
      // Unavailable parameters map to null and are left out of the joined list, which the assert
      // in processParameters relies on.
      StringUtil.join(extractInfo.parameterInfo, { info ->
        if (info.isAvailable) info.signatureString(swiftVersion, isPreview) else null
      }, ", ", this)
      append(")")
      if (extractInfo.canThrow) {
        append(" throws")
      }
      if (returnType != SwiftType.VOID) {
        append(" -> " + textRepresentation(returnType, isPreview))
      }

      // Requirement clauses are added only for Swift 3 and later.
      if (swiftVersion.isOrGreaterThan(3)) {
        appendRequirementClause(this, isPreview, genericsInfo)
      }
    }
  }

  private fun processParameters(function: SwiftFunctionDeclaration, extractInfo: SwiftExtractMethodInfo) {
    WriteCommandAction.writeCommandAction(project)
      .withName(EXTRACT_METHOD_DIALOG_TITLE)
      .withGroupId(EXTRACT_METHOD_GROUP_ID)
      .run<Throwable> {
        // Only the first parameter clause is used, and its parameters are matched by index to the
        // available parameter infos, so both must be in the same order.
        val parameterList = (function.parameterClauseList[0] as SwiftParameterClause).parameterList
        val paramsCount = parameterList.size

        val paramInfo = extractInfo.parameterInfo.filter { it.isAvailable }
        assert(paramInfo.size == paramsCount)
        val codeBlock = function.codeBlock!!
        val lBracket = codeBlock.firstChild
        // usages are collected before any parameter is renamed or removed
        val usagesToRename = arrayListOf<Array<UsageInfo>>()
        for (index in 0..paramsCount - 1) {
          val parameter = parameterList[index] as SwiftParameter
          val newName = paramInfo[index].localName
          // An empty new name gets an empty usage array, since that parameter is deleted rather
          // than renamed.
          val usages = if (newName.isNotEmpty()) {
            RenameUtil.findUsages(parameter.nameIdentifier, newName, false, false, mapOf(parameter to newName))
          }
          else emptyArray()
          usagesToRename.add(usages)
        }

        val isSwift3 = swiftVersion.isOrGreaterThan(3, 0)
        for (index in 0..paramsCount - 1) {
          val parameter = parameterList[index] as SwiftParameter
          val param = paramInfo[index] as ExtractMethodParameterInfo
          val newName = param.localName

          // With no local name, the identifier is deleted and the later rename and `var` steps are
          // skipped.
          if (newName.isEmpty()) {
            parameter.nameIdentifier.delete()
            continue
          }

          param.originalName.let {
            if (it != newName) {
              // Uses the usages found for this index before any rename took place.
              RenameUtil.doRename(parameter.nameIdentifier, newName, usagesToRename[index], project, null)
            }
          }
          // Swift 3 has no `var` parameters, so a mutable local copy is declared instead; each
          // copy goes right after the opening brace, so with var parameters a then b the body
          // starts with "var b = b" and then "var a = a".
          if (isSwift3 && param.isVar) {
            codeBlock.addAfter(swiftPsiElementFactory.createStatement("var $newName = $newName", function), lBracket)
          }
        }
      }
  }
}
