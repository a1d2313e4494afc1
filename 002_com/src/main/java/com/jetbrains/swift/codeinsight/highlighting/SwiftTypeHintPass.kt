/*
 * Shows inferred Swift types as inline hints after variables and closure parameters that have no
 * written type. doCollectInformation walks the PSI and fills `annotations` with hint text keyed by
 * each name's end offset. doApplyInformationToEditor then matches existing hint inlays against
 * that map, consuming entries as it goes, and adds inlays for the entries left over. On a caret's
 * line before the caret, a changed hint keeps its shown text and carries the new text as pending,
 * which updateObsoleteHints later makes visible. The FORCE_FULL_UPDATE and PREVIOUS_RUN editor
 * keys are shared with the pass factory.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.codeHighlighting.EditorBoundHighlightingPass
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleSettingsManager
import com.jetbrains.swift.SwiftLanguage
import com.jetbrains.swift.presentation.SwiftPresentationUtil
import com.jetbrains.swift.psi.SwiftClosureParameter
import com.jetbrains.swift.psi.SwiftRecursiveVisitor
import com.jetbrains.swift.psi.SwiftTypeAnnotatedPattern
import com.jetbrains.swift.psi.SwiftVariable
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.settings.SwiftCodeStyleSettings

internal class SwiftTypeHintPass(val file: PsiFile, val editor: Editor, val isEnabled: Boolean)
  : EditorBoundHighlightingPass(editor, file, true) {

  private val forceUpdate: Boolean

  init {
    // Read once here, so the clearing of the key in doApplyInformationToEditor does not affect
    // this pass.
    forceUpdate = editor.getUserData(FORCE_FULL_UPDATE) ?: false
  }

  /**
   * One entry per offset, so a later variable ending at the same offset overwrites an earlier one.
   */
  private val annotations = mutableMapOf<Int, String>()

  override fun doCollectInformation(progress: ProgressIndicator) {
    doCollectInformation()
  }

  private fun doCollectInformation() {
    annotations.clear()
    // With an empty map, apply finds no text for any hint inlay and disposes all of them.
    if (!isEnabled)
      return
    val settings = CodeStyleSettingsManager.getInstance(file.project).
        currentSettings.getCustomSettings(SwiftCodeStyleSettings::class.java)
    // For example, with both spaces on the prefix is " : ", and with only the space after it is ":
    // ".
    val prefix = (if (settings.SPACE_BEFORE_TYPE_COLON) " " else "") +
        ":" +
        (if (settings.SPACE_AFTER_TYPE_COLON) " " else "")
    val resolve = { type: SwiftType -> prefix + SwiftPresentationUtil.trimWithEllipsis(type.presentableText, MAX_LENGTH) }
    file.accept(object : SwiftRecursiveVisitor() {

      override fun visitVariableDeclaration(variableDeclaration: SwiftVariableDeclaration) {
        super.visitVariableDeclaration(variableDeclaration)
        for (variable in variableDeclaration.variables) {
          // A variable inside a type-annotated pattern already has a written type, so it gets no
          // hint.
          if (variable.parent !is SwiftTypeAnnotatedPattern) {
            addAnnotation(variable)
          }
        }
      }

      override fun visitClosureParameter(psi: SwiftClosureParameter) {
        super.visitClosureParameter(psi)
        if (psi.parameterTypeAnnotation == null) {
          addAnnotation(psi)
        }
      }

      private fun addAnnotation(variable: SwiftVariable) {
        val type = variable.swiftType
        val offset = variable.textRange.endOffset
        // Unknown, soft and nil types store the BLACKLISTED marker, which removes or suppresses a
        // hint at that offset.
        val newText = if (type.isBlacklisted()) BLACKLISTED else resolve(type)
        annotations.put(offset, newText)
      }
    })

  }

  override fun doApplyInformationToEditor() {
    editor.putUserData(FORCE_FULL_UPDATE, null)
    for (it in editor.inlayModel.getInlineElementsInRange(0, editor.document.textLength)) {
      val renderer = it.renderer as? Renderer
      if (renderer != null) {
        val offset = it.offset
        // Removing the entry keeps the second loop from adding a duplicate inlay at an offset that
        // already has one.
        val newText = annotations.remove(offset)
        if (newText != renderer.text) {
          // Inside the caret zone the visible text stays; the new text goes into the second
          // Renderer argument, and the inlay is rebuilt only when that pending text actually
          // changes.
          if (skipOffset(offset) && newText != null) {
            if (newText != renderer.actualNotVisibleText) {
              replaceInlay(it, Renderer(renderer.text, newText))
            }
          }
          else {
            if (newText != null && newText != BLACKLISTED) {
              replaceInlay(it, Renderer(newText))
            }
            else {
              // There is no hint for this offset, or its type is blacklisted.
              it.dispose()
            }
          }
        }
        else if (renderer.actualNotVisibleText != null) {
          // The text matches again, so the inlay is rebuilt without pending text and stops
          // counting as obsolete.
          replaceInlay(it, Renderer(renderer.text))
        }
      }
    }
    for ((offset, text) in annotations) {
      // Leftover entries had no inlay; new hints are not inserted before a caret or for
      // blacklisted types.
      if (!skipOffset(offset) && text != BLACKLISTED) {
        editor.inlayModel.addInlineElement(offset, Renderer(text))
      }
    }

    // Lets the factory skip the next pass when the PSI modification count has not changed.
    editor.putUserData(PREVIOUS_RUN, file.manager.modificationTracker.modificationCount)
  }

  /**
   * The renderer is not swapped in place; the old inlay is disposed and a new one is added at the
   * same offset.
   */
  private fun replaceInlay(inlay: Inlay<*>, renderer: Renderer) {
    inlay.dispose()
    editor.inlayModel.addInlineElement(inlay.offset, renderer)
  }

  // Offsets on a caret's line before the caret keep their current hint
  private fun skipOffset(offset: Int): Boolean {
    // For example, with a caret at offset 50 on a line starting at 40, offsets 40 to 49 are
    // skipped and offset 50 is not.
    return isEnabled && !forceUpdate &&
        editor.caretModel.allCarets.any { it.visualLineStart <= offset && offset < it.offset }
  }

  companion object {
    private val MAX_LENGTH = 35

    val ENABLED_FOR_EDITOR = Key<Boolean>("SwiftTypeHintPass.EnabledForEditor")
    val FORCE_FULL_UPDATE = Key<Boolean>("SwiftTypeHintPass.ForceFullUpdate")
    val PREVIOUS_RUN = Key<Long>("SwiftTypeHintPass.PreviousRun")
    private val BLACKLISTED = ""

    /**
     * Disposes every hint that has pending text and re-adds it showing that text, unless the
     * pending value is the BLACKLISTED marker.
     */
    fun updateObsoleteHints(editor: Editor) {
      editor.inlayModel.getInlineElementsInRange(0, editor.document.textLength).forEach { elem ->
        val renderer = elem.renderer as? Renderer
        if (renderer != null) {
          val actualNotVisibleText = renderer.actualNotVisibleText
          if (actualNotVisibleText != null) {
            val offset = elem.offset
            elem.dispose()
            if (actualNotVisibleText != BLACKLISTED) {
              editor.inlayModel.addInlineElement(offset, Renderer(actualNotVisibleText))
            }
          }
        }
      }
    }

    /**
     * Disposes only type-hint inlays at exactly this offset and leaves other inlays alone.
     */
    fun removeHint(editor: Editor, offset: Int) {
      editor.inlayModel.getInlineElementsInRange(offset, offset).forEach { elem ->
        val renderer = elem.renderer as? Renderer
        if (renderer != null) {
          elem.dispose()
        }
      }
    }

    fun quickUpdate(file: PsiFile, editor: Editor, isEnabled: Boolean) {
      // Nothing runs while indexing is in progress or for non-Swift files.
      if (!DumbService.isDumb(file.project) && file.language == SwiftLanguage) {
        val pass = SwiftTypeHintPass(file, editor, isEnabled)
        // Both phases run synchronously in this call, without a progress indicator.
        pass.doCollectInformation()
        pass.applyInformationToEditor()
      }
    }
  }
}
