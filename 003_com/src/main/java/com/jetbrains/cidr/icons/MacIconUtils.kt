@file:JvmName("MacIconUtils")

package com.jetbrains.cidr.icons

import com.intellij.ui.mac.foundation.Foundation
import com.intellij.ui.mac.foundation.ID
import com.intellij.util.ImageLoader
import com.intellij.util.ui.JBImageIcon
import java.awt.Color
import java.io.ByteArrayInputStream
import java.io.File
import javax.swing.Icon

fun getImageFromFile(file: File, iconSize: Int, minWidth: Int, maxWidth: Int): Icon? {
  // autorelease balances alloc, and the image is released when the current autorelease pool
  // drains.
  val image = alloc("NSImage").invoke("initWithContentsOfFile:", file.path).autorelease()
  return jbIconFromNSImage(image, iconSize, minWidth, maxWidth)
}

/**
 * Create an Icon image that represents a file type
 *
 * @param file        - for example on getting image of project generator, you shall pass it file.xcodeproj or .xcworkspace
 * @param iconSize    the size of the resulting icon we want
 * @param minWidth    min accepted width - we search for the right Image sizes on the fly
 * @param maxWidth    max accepted width - we search for the right Image sizes on the fly
 * @return Icon, or null if no suitable image was found
 */
fun getIconForFileType(file: File, iconSize: Int, minWidth: Int, maxWidth: Int): Icon? = getIconForFileType(file.extension, iconSize, minWidth, maxWidth)

/**
 *  @see getIconForFileType
 */
fun getIconForFileType(extension: String, iconSize: Int, minWidth: Int, maxWidth: Int): Icon? {
  val image = "NSWorkspace".invoke("sharedWorkspace").invoke("iconForFileType:", extension)
  return jbIconFromNSImage(image, iconSize, minWidth, maxWidth)
}

private fun jbIconFromNSImage(image: ID, iconSize: Int, minWidth: Int, maxWidth: Int): Icon? {
  if (image == ID.NIL) return null
  // A null at any step, from no matching size or failed decoding, gives a null icon.
  val pngStream = image.getNativeImageData(minWidth, maxWidth)?.let(::ByteArrayInputStream) ?: return null
  val bufImage = ImageLoader.loadFromStream(pngStream) ?: return null
  // The icon is scaled to iconSize from the chosen width. For example, a 64-pixel image with
  // iconSize 32 uses factor 0.5.
  return JBImageIcon(ImageLoader.scaleImage(bufImage, iconSize.toDouble() / bufImage.getWidth(null)))
}

private fun ID.getNativeImageData(minSize: Int, maxSize: Int): ByteArray? {
  val representations = Foundation.NSArray(invoke("representations"))
  for (rep in representations.asSequence()) {
    val cgImageRef = rep.invoke("CGImageForProposedRect:context:hints:", ID.NIL, ID.NIL, ID.NIL)
    val nsBitmap = alloc("NSBitmapImageRep").invoke("initWithCGImage:", cgImageRef).autorelease()
    val width = nsBitmap.invoke("pixelsWide").toInt()
    // The first representation whose width lies in [minSize, maxSize) wins. The upper bound is
    // exclusive, so a 64-pixel rep is skipped when maxSize is 64.
    if (minSize <= width && width < maxSize) {
      return nsBitmap.getBitmapRepresentationData()
    }
  }
  return null
}

fun ID.getBitmapRepresentationData(): ByteArray? {
  val propertiesPng = 4
  val imageData = invoke("representationUsingType:properties:", propertiesPng, ID.NIL)
  if (imageData == ID.NIL) return null
  val length = imageData.invoke("length").toInt()
  val buf = ByteArray(length)
  imageData.invoke("getBytes:length:", buf, length)
  return buf
}

fun alloc(type: String): ID {
  return Foundation.invoke(type, "alloc")
}

operator fun ID.invoke(selector: String, vararg args: Any): ID = Foundation.safeInvoke(this, selector, *wrapArgs(args))

operator fun String.invoke(selector: String, vararg args: Any): ID = Foundation.safeInvoke(this, selector, *wrapArgs(args))

fun ID.autorelease(): ID = Foundation.autorelease(this)

/**
 * Strings and Colors become NSString and NSColor before the call, and other arguments pass as they
 * are.
 */
private fun wrapArgs(args: Array<out Any>): Array<Any> = args.map {
  when (it) {
    is String -> Foundation.nsString(it)
    is Color -> it.asNsColor()
    else -> it
  }
}.toTypedArray()

/**
 * This maps a 0..255 channel to 0.0..1.0, so 128 gives about 0.502.
 */
private fun Int.asPercentage(): Double {
  return this / 255.0
}

fun Color.asNsColor(): ID {
  return "NSColor".invoke("colorWithCalibratedRed:green:blue:alpha:",
                          red.asPercentage(), green.asPercentage(), blue.asPercentage(), alpha.asPercentage())
}

private fun Foundation.NSArray.asSequence(): Sequence<ID> {
  var counter = 0
  // The sequence ends at the first null that at returns.
  return generateSequence { at(counter++) }
}
