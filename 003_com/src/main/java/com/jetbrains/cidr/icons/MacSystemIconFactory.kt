package com.jetbrains.cidr.icons

import com.intellij.openapi.util.SystemInfo
import com.intellij.ui.IconManager
import com.intellij.ui.mac.foundation.Foundation
import com.intellij.ui.mac.foundation.ID
import com.intellij.util.ImageLoader
import com.intellij.util.ui.EmptyIcon
import com.intellij.util.ui.JBImageIcon
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.completion.SwiftSFSymbolsCompletionProvider
import com.jetbrains.cidr.xcode.Xcode
import java.awt.Color
import java.io.ByteArrayInputStream
import javax.swing.Icon

/**
 * One NSImageView and its wrapping view are shared by every render on this instance, so renders on
 * the same instance must not overlap.
 */
class MacSystemIconFactory private constructor(
    private val iconSize: Int,
    padding: Int,
    cornerRadius: Double,
    private val color: Color?,
    backgroundColor: Color?,
) {
    private val imageView: ID
    private val wrappingView: ID
    private val bounds: Foundation.NSRect

    // On mac, "point size" of image defines actual image size (glyph is slightly bigger) so we pass size-padding
    private val pointSize: Int

    init {
        bounds = Foundation.NSRect(0.0, 0.0, iconSize.toDouble(), iconSize.toDouble())
        pointSize = iconSize - padding
        // The image view is inset by padding on every side. For iconSize 16 and padding
        // 2 it sits at (2, 2) as 12x12, and the glyph point size is 14.
        val imageViewFrame = Foundation.NSRect(padding.toDouble(), padding.toDouble(), (iconSize - 2 * padding).toDouble(), (iconSize - 2 * padding).toDouble())
        imageView = alloc("NSImageView").invoke("initWithFrame:", imageViewFrame)
        wrappingView = alloc("NSView").invoke("initWithFrame:", bounds)
        wrappingView.invoke("addSubview:", imageView)
        // NSImageScaleProportionallyUpOrDown
        imageView.invoke("setImageScaling:", 3)
        // A null glyph color falls back to the system accent color.
        imageView.invoke("setContentTintColor:", if (color != null) color else "NSColor".invoke("controlAccentColor"))
        imageView.invoke("setWantsLayer:", true)
        val layer = imageView.invoke("layer")
        // A null background leaves the layer unfilled, so cornerRadius then has nothing visible to
        // round.
        layer.invoke("setBackgroundColor:", backgroundColor ?: ID.NIL)
        layer.invoke("setCornerRadius:", cornerRadius)
        // Masking clips the background fill to the rounded corners.
        layer.invoke("setMasksToBounds:", true)
        wrappingView.invoke("addSubview:", imageView)
    }

    /**
     * Releases the two views retained by alloc/init. This runs only when the instance is garbage
     * collected.
     */
    protected fun finalize() {
        imageView.invoke("release")
        wrappingView.invoke("release")
    }

    /**
     * Shows an empty icon of iconSize until evaluated. Evaluation uses the provider's shared
     * factory rather than this instance, and yields null when that factory is absent.
     */
    fun getDeferredIconForSystemSymbolName(symbolName: String): Icon {
        return IconManager.getInstance().createDeferredIcon(EmptyIcon.create(iconSize), symbolName,
            { _ -> SwiftSFSymbolsCompletionProvider.iconFactory?.getIconForSystemSymbolName(symbolName) })
    }

    fun getIconForSystemSymbolName(symbolName: String): Icon? {
        // NIL is returned for a name the system doesn't know, which becomes a null icon.
        val nsImage = "NSImage".invoke("imageWithPrivateSystemSymbolName:accessibilityDescription:", symbolName, ID.NIL)
        return if (ID.NIL != nsImage) jbIconFromTemplateNSImage(nsImage) else null
    }

    fun getIconForBundleImage(identifier: String?, name: String): Icon? {
        // Only this bundle identifier is handled. Any other, including null, is logged as an error
        // and yields null.
        if ("com.apple.dt.IDEKit" == identifier) {
            val xcodePath: String = Xcode.getInstance().getSubFilePath("../Frameworks/IDEKit.framework")
            val iconBundle = "NSBundle".invoke("bundleWithPath:", xcodePath)
            val nsImage = iconBundle.invoke("imageForResource:", name)
            // A missing resource gives NIL. Messages sent to nil return nil, so the NIL check
            // below turns this into null.
            return jbIconFromTemplateNSImage(nsImage)
        }
        OCLog.LOG.error("Unknown bundle identifier: $identifier")
        return null
    }

    private fun jbIconFromTemplateNSImage(nsImage: ID): Icon? {
        val symbolConf = "NSImageSymbolConfiguration".invoke(
            "configurationWithPointSize:weight:",
            pointSize.toDouble(),
            0.0
        )
        val imageWithConf = nsImage.invoke("imageWithSymbolConfiguration:", symbolConf)
        val imageWithFinalConf =
            if (null != color) {
                // Hierarchical color derives the layer shades from this one color.
                val colorConf = "NSImageSymbolConfiguration".invoke("configurationWithHierarchicalColor:", color.asNsColor())
                imageWithConf.invoke("imageWithSymbolConfiguration:", colorConf)
            } else imageWithConf
        if (ID.NIL == imageWithFinalConf) return null
        imageView.invoke("setImage:", imageWithFinalConf)
        // Snapshots the whole wrapping view, so padding and background are part of the bitmap.
        val rep = wrappingView.invoke("bitmapImageRepForCachingDisplayInRect:", bounds)
        wrappingView.invoke("cacheDisplayInRect:toBitmapImageRep:", bounds, rep)
        val data = rep.getBitmapRepresentationData()
        // Cleared after the snapshot so the shared view doesn't keep the last image.
        imageView.invoke("setImage:", ID.NIL)

        if (data != null) {
            val javaImage = ImageLoader.loadFromStream(ByteArrayInputStream(data))
            return if (javaImage != null) JBImageIcon(javaImage) else null
        }
        return null
    }

    companion object {
        /**
         * Creates an instance able to convert mac system symbol names to JB image icons.
         *
         * @param iconSize size of icon
         * @param padding padding of icon, applied as if it was background/border (rounded, if needed)
         * @param cornerRadius corner radius of icon background, can be applied only if [backgroundColor] is set, otherwise there is nothing to round
         * @param color color of glyph, or null to use default
         * @param backgroundColor color of background, or null to make no background
         * @return null if everything is not suitable (e.g. not on mac), otherwise icon factory
         */
        @JvmStatic
        fun create(
            iconSize: Int,
            padding: Int,
            cornerRadius: Double,
            color: Color?,
            backgroundColor: Color?,
        ): MacSystemIconFactory? {
            // Always null off macOS, so callers must handle a missing factory.
            return if (SystemInfo.isMac) MacSystemIconFactory(iconSize, padding, cornerRadius, color, backgroundColor) else null
        }
    }
}
