/*
 * Draws a text inlay with the SWIFT_TYPE_HINT scheme colors: an optional translucent rounded
 * background, then the text in the plain editor font, dimmed when actualNotVisibleText is set.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorCustomElementRenderer
import com.intellij.openapi.editor.colors.EditorFontType
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.util.ui.GraphicsUtil
import java.awt.Color
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Rectangle
import kotlin.math.max

internal class Renderer(
  val text: String,
  val actualNotVisibleText: String? = null
) : EditorCustomElementRenderer {

  /**
   * Measured with the same plain font that paint uses; the floor of 1 pixel keeps an empty text
   * from giving a zero-width element.
   */
  override fun calcWidthInPixels(editor: Editor) =
    max(1, editor.contentComponent.getFontMetrics(editor.colorsScheme.getFont(EditorFontType.PLAIN)).stringWidth(text))

  override fun paint(editor: Editor, graphics: Graphics, r: Rectangle) {
    val attributes = editor.colorsScheme.getAttributes(SwiftHighlighterColors.SWIFT_TYPE_HINT) ?: return
    (graphics.create() as Graphics2D).apply {
      attributes.backgroundColor?.let {
        // Antialiasing is switched on only for the rounded fill and restored before the text is
        // drawn.
        GraphicsUtil.setupAAPainting(this).let { config ->
          GraphicsUtil.paintWithAlpha(this, BACKGROUND_ALPHA)
          color = it
          fillRoundRect(r.x, r.y, r.width, r.height, CORNER_RADIUS, CORNER_RADIUS)
          config.restore()
        }
      }
      val font = editor.colorsScheme.getFont(EditorFontType.PLAIN)

      attributes.foregroundColor.let {
        if (actualNotVisibleText != null) {
          // Keeps the foreground RGB but sets alpha to 64 of 255, about quarter opacity.
          color = Color(it.red, it.green, it.blue, OBSOLETE_ALPHA)
        }
        else {
          color = it
        }
      }
      setFont(font)
      // The baseline sits one font ascent below the top of the inlay rectangle.
      drawString(text, r.x, r.y + (editor as EditorImpl).ascent)
    }
  }

  override fun getContextMenuGroupId(): String? = "Swift.TypeHintsPopup"

  companion object {
    private const val BACKGROUND_ALPHA = 0.55F

    private const val OBSOLETE_ALPHA = 64

    private const val CORNER_RADIUS = 8
  }
}
