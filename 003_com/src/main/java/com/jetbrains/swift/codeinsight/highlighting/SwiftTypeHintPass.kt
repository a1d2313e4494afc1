/*
 * Computes inline type hints for Swift variables written without an explicit type annotation. A
 * recursive PSI visitor fills a map from each variable's end offset to hint text, which is the
 * colon prefix from code style plus the shortened type name. Variables or initializers that are
 * blacklisted get an empty string instead. Applying the pass stores the map and the document's
 * modification stamp on the editor, calls refreshHints and clears the force-full-update flag.
 * quickUpdate runs collection and application synchronously for real Swift editors outside dumb
 * mode.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.application.options.CodeStyle
import com.intellij.codeHighlighting.EditorBoundHighlightingPass
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.ImaginaryEditor
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiFile
import com.jetbrains.swift.SwiftLanguage
import com.jetbrains.swift.psi.SwiftClosureParameter
import com.jetbrains.swift.psi.SwiftForInStatement
import com.jetbrains.swift.psi.SwiftOptionalBindingVariable
import com.jetbrains.swift.psi.SwiftPatternInitializer
import com.jetbrains.swift.psi.SwiftRecursiveVisitor
import com.jetbrains.swift.psi.SwiftTypeAnnotatedPattern
import com.jetbrains.swift.psi.SwiftValueBindingPattern
import com.jetbrains.swift.psi.SwiftVariable
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.settings.SwiftCodeStyleSettings

class SwiftTypeHintPass(val file: PsiFile,
                        val editor: Editor) : EditorBoundHighlightingPass(editor, file, true) {
  /**
   * Keyed by the end offset of each variable's text range. A later variable at the same offset
   * overwrites an earlier one, and the map is cleared at the start of every collection.
   */
  private val annotations = mutableMapOf<Int, String>()

  override fun doCollectInformation(progress: ProgressIndicator) {
    doCollectInformation()
  }

  private fun doCollectInformation() {
    annotations.clear()
    // With hints disabled, the map stays empty, and applying still publishes that empty map.
    if (!editor.typeHintsEnabled) return

    // For example, with both code-style flags set the prefix is " : ", and with only the space
    // after the colon set it is ": ".
    val (spaceBefore, spaceAfter) = CodeStyle.getCustomSettings(file, SwiftCodeStyleSettings::class.java).run {
      (if (SPACE_BEFORE_TYPE_COLON) " " else "") to (if (SPACE_AFTER_TYPE_COLON) " " else "")
    }
    val prefix = "$spaceBefore:$spaceAfter"

    file.accept(object : SwiftRecursiveVisitor() {
      override fun visitVariableDeclaration(o: SwiftVariableDeclaration) {
        // The super call runs first so nested declarations are still visited.
        super.visitVariableDeclaration(o)
        o.patternInitializerList.forEach(::addAnnotation)
      }

      override fun visitClosureParameter(o: SwiftClosureParameter) {
        super.visitClosureParameter(o)
        // Closure parameters get a hint only when they have no explicit type.
        if (o.typeAnnotation == null)
          addAnnotation(o)
      }

      override fun visitForInStatement(o: SwiftForInStatement) {
        super.visitForInStatement(o)
        val pattern = o.pattern
        // An explicitly typed for-in pattern gets no hints for any of its variables.
        if (pattern !is SwiftTypeAnnotatedPattern) {
          pattern?.variables?.forEach { addAnnotation(it) }
        }
      }

      override fun visitOptionalBindingVariable(o: SwiftOptionalBindingVariable) {
        super.visitOptionalBindingVariable(o)

        o.patternInitializer?.let {
          addAnnotation(it)
        }
      }

      override fun visitValueBindingPattern(o: SwiftValueBindingPattern) {
        super.visitValueBindingPattern(o)

        o.pattern?.variables?.forEach { addAnnotation(it) }
      }

      private fun addAnnotation(patternInitializer: SwiftPatternInitializer) {
        // A blacklisted initializer marks every one of its untyped variables as blacklisted,
        // whatever their own types are.
        val initializerBlacklisted = patternInitializer.isBlacklisted()
        patternInitializer.variables.forEach {
          // Variables inside an explicitly typed pattern already show their type, so they are
          // skipped.
          if (it.parent !is SwiftTypeAnnotatedPattern) {
            addAnnotation(it, initializerBlacklisted)
          }
        }
      }

      private fun addAnnotation(variable: SwiftVariable, isBlacklisted: Boolean = false) {
        val type = variable.swiftType
        // A blacklisted entry is stored as an empty string rather than left out of the map.
        annotations[variable.textRange.endOffset] = if (!isBlacklisted && !type.isBlacklisted())
          formatType(prefix, type)
        else BLACKLISTED
      }
    })
  }

  override fun doApplyInformationToEditor() {
    editor.putUserData(HINTS, annotations)
    // Records which document version these hints were computed for.
    editor.putUserData(PREVIOUS_RUN, editor.document.modificationStamp)
    editor.refreshHints()
    editor.putUserData(FORCE_FULL_UPDATE, null)
  }

  /**
   * Only the type text is limited to 35 characters. A longer type is cut to 35 characters ending
   * in an ellipsis, and the prefix is then added in front.
   */
  private fun formatType(prefix: String, type: SwiftType): String = prefix +
                                                                    StringUtil.shortenTextWithEllipsis(
                                                                      type.presentableText, MAX_LENGTH, 0, true)

  companion object {
    val HINTS = Key.create<MutableMap<Int, String>>("SwiftTypeHintPass.Hints")!!
    val ENABLED_FOR_EDITOR = Key.create<Boolean>("SwiftTypeHintPass.EnabledForEditor")!!
    val FORCE_FULL_UPDATE = Key.create<Boolean>("SwiftTypeHintPass.ForceFullUpdate")!!
    val PREVIOUS_RUN = Key.create<Long>("SwiftTypeHintPass.PreviousRun")!!

    private const val MAX_LENGTH = 35

    // Empty hint text stored for blacklisted variables and types
    private const val BLACKLISTED = ""

    fun updateObsoleteHints(editor: Editor) = editor.refreshHints()

    fun removeHint(editor: Editor, offset: Int) {
      // Imaginary editors are skipped here, and quickUpdate skips them as well.
      if (editor is ImaginaryEditor) return
      // Disposes only Renderer inlays that sit exactly at the given offset.
      editor.inlayModel.getInlineElementsInRange(offset, offset, Renderer::class.java)
        .forEach { it.dispose() }
    }

    fun quickUpdate(file: PsiFile, editor: Editor) {
      // Runs only when indexes are available, the file is Swift and the editor is a real one.
      if (!DumbService.isDumb(file.project) && file.language == SwiftLanguage.INSTANCE && editor !is ImaginaryEditor) {
        val pass = SwiftTypeHintPass(file, editor)
        // Calls the private collector directly, with no progress indicator, and then applies the
        // result right away.
        pass.doCollectInformation()
        pass.applyInformationToEditor()
      }
    }
  }
}
