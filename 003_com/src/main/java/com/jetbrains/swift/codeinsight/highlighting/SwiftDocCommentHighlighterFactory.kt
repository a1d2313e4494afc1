/*
 * Highlights Swift documentation comments in the editor. The factory registers itself and creates
 * a pass only for Swift files. During collection the pass walks the whole file with an anonymous
 * visitor that marks doc comments, their tag names and the parameter names after parameter tags.
 * It copies the visitor's result into a list, which the apply phase then pushes to the editor for
 * the entire document.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.codeHighlighting.TextEditorHighlightingPass
import com.intellij.codeHighlighting.TextEditorHighlightingPassFactory
import com.intellij.codeHighlighting.TextEditorHighlightingPassFactoryRegistrar
import com.intellij.codeHighlighting.TextEditorHighlightingPassRegistrar
import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.codeInsight.daemon.impl.UpdateHighlightersUtil
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.documentation.SwiftBuiltinDocumentationTags
import com.jetbrains.swift.psi.SwiftComment
import com.jetbrains.swift.psi.SwiftCommentTag
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftMultilineParameterItem
import com.jetbrains.swift.psi.SwiftMultilineParametersTag
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftSingleLineParameter
import com.jetbrains.swift.psi.impl.CommentUtil

class SwiftDocCommentHighlighterFactory : TextEditorHighlightingPassFactory, TextEditorHighlightingPassFactoryRegistrar, DumbAware {
  override fun createHighlightingPass(file: PsiFile, editor: Editor): TextEditorHighlightingPass? {
    // Non-Swift files get no pass, so this highlighting is skipped for them.
    if (file !is SwiftFile) return null
    return SwiftDocCommentHighlighter(file, editor)
  }

  override fun registerHighlightingPassFactory(registrar: TextEditorHighlightingPassRegistrar, project: Project) {
    // Null arrays mean the pass does not wait for any other pass to finish or start, and -1 lets
    // the registrar assign the pass id.
    registrar.registerTextEditorHighlightingPass(this, null, null, false, -1)
  }

  class SwiftDocCommentHighlighter(private val file: PsiFile, editor: Editor)
    : TextEditorHighlightingPass(file.project, editor.document, false),
      DumbAware {

    /**
     * Filled by doCollectInformation and read by doApplyInformationToEditor, so collection must
     * run first.
     */
    private val highlightInfos: MutableList<HighlightInfo> = arrayListOf()

    override fun doCollectInformation(progress: ProgressIndicator) {
      val highlighterVisitor = object : SwiftHighlighterVisitor() {
        override fun visitComment(o: SwiftComment) {
          // Ordinary comments are neither colored nor descended into, so tags inside them never
          // get highlighted.
          if (CommentUtil.isDocComment(o)) {
            addInfo(o, SwiftHighlighterColors.DOC_COMMENT)
            super.visitComment(o)
          }
        }

        override fun visitCommentTag(o: SwiftCommentTag) {
          super.visitCommentTag(o)
          // Each built-in tag name is tried against this element's children.
          highlightDocCommentTags(o, SwiftBuiltinDocumentationTags.allTags)
        }

        override fun visitSingleLineParameter(o: SwiftSingleLineParameter) {
          super.visitSingleLineParameter(o)
          highlightDocCommentTags(o, SwiftBuiltinDocumentationTags.parameterTags)
          // The referenced parameter name gets the tag-value color, apart from the tag keyword
          // itself.
          highlightChild(o, SwiftParserTypes.REFERENCE_EXPRESSION, SwiftHighlighterColors.DOC_COMMENT_TAG_VALUE)
        }

        override fun visitMultilineParametersTag(o: SwiftMultilineParametersTag) {
          super.visitMultilineParametersTag(o)
          highlightDocCommentTags(o, SwiftBuiltinDocumentationTags.parameterTags)
        }

        override fun visitMultilineParameterItem(o: SwiftMultilineParameterItem) {
          super.visitMultilineParameterItem(o)
          highlightChild(o, SwiftParserTypes.REFERENCE_EXPRESSION, SwiftHighlighterColors.DOC_COMMENT_TAG_VALUE)
        }

        private fun highlightDocCommentTags(element: SwiftPsiElement, tags: List<String>) {
          tags.forEach { highlightChild(element, it, SwiftHighlighterColors.DOC_COMMENT_TAG) }
        }
      }
      file.accept(highlighterVisitor)
      highlightInfos.addAll(highlighterVisitor.result)
    }

    override fun doApplyInformationToEditor() {
      // The range spans offset 0 to the file's length, so highlighters this pass set earlier
      // anywhere in the document are replaced.
      UpdateHighlightersUtil.setHighlightersToEditor(file.project, document, 0, file.textLength, highlightInfos, colorsScheme, id)
    }
  }
}
