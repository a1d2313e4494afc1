/*
 * Lists every resource completion provider, each pairing a receiver class name and selector with
 * the kind of name it completes: files, nibs, storyboards, sounds, fonts or images. A new list and
 * new providers are created on each call. Each image selector is covered by a composite of three
 * file providers. The first is a directory provider for "imageset". The second uses the image
 * extensions with the extensionInLiteral flag set. The third uses files with the flag off.
 */
package com.jetbrains.cidr.lang.completion;

import com.intellij.openapi.util.NlsSafe;
import com.jetbrains.cidr.lang.resolve.references.CompositeResourceCompletionProvider;
import com.jetbrains.cidr.lang.resolve.references.OCResourceCompletionProvider;
import com.jetbrains.cidr.lang.resolve.references.OCResourceCompletionProviders;

import java.util.Arrays;
import java.util.List;

public class OCXcodeResourceCompletionProviders implements OCResourceCompletionProviders {

  public List<OCResourceCompletionProvider> getProviders() {
    return Arrays.asList(
      new OCFileResourceCompletionProvider("NSBundle", "pathForResource:", 1),
      new OCFileResourceCompletionProvider("NSBundle", "URLForResource:", 1),

      new OCFileResourceCompletionProvider("UIViewController", "initWithNibName:", false, "xib"),
      new OCFileResourceCompletionProvider("NSViewController", "initWithNibName:", false, "xib"),
      new OCFileResourceCompletionProvider("NSBundle", "loadNibNamed:", false, "xib"),
      new OCFileResourceCompletionProvider("NSBundle", "loadNibFile:", false, "xib"),

      new OCFileResourceCompletionProvider("UIStoryboard","storyboardWithName:", false, "storyboard"),

      new OCFileResourceCompletionProvider("NSSound", "soundNamed:", false, EXTENSIONS_NSSound),
      new OCFontResourceCompletionProvider("UIFont", "fontWithName:", false),
      new OCFontResourceCompletionProvider("UIFont", "fontNamesForFamilyName:", true),
      new OCFontResourceCompletionProvider("UIFontDescriptor", "fontDescriptorWithName:", false),
      new OCFontResourceCompletionProvider("NSFont", "fontWithName:", false),
      new OCFontResourceCompletionProvider("NSFontDescriptor", "fontDescriptorWithName:", false),

      new CompositeResourceCompletionProvider(
        new OCFileResourceCompletionProvider("UIImage", "imageNamed:", true, false, "imageset"),
        new OCFileResourceCompletionProvider("UIImage", "imageNamed:", true, EXTENSIONS_UIImage),
        new OCFileResourceCompletionProvider("UIImage", "imageNamed:", false, "png")
      ),
      new CompositeResourceCompletionProvider(
        new OCFileResourceCompletionProvider("NSImage", "imageNamed:", true, false, "imageset"),
        new OCFileResourceCompletionProvider("NSImage", "imageNamed:", true, EXTENSIONS_NSImage),
        new OCFileResourceCompletionProvider("NSImage", "imageNamed:", false, EXTENSIONS_NSImage)
      ),
      new CompositeResourceCompletionProvider(
        new OCFileResourceCompletionProvider("NSBundle", "imageForResource:", true, false, "imageset"),
        new OCFileResourceCompletionProvider("NSBundle", "imageForResource:", true, EXTENSIONS_NSImage),
        new OCFileResourceCompletionProvider("NSBundle", "imageForResource:", false, EXTENSIONS_NSImage)
      ),
      new CompositeResourceCompletionProvider(
        new OCFileResourceCompletionProvider("NSBundle", "pathForImageResource:", true, false, "imageset"),
        new OCFileResourceCompletionProvider("NSBundle", "pathForImageResource:", true, EXTENSIONS_NSImage),
        new OCFileResourceCompletionProvider("NSBundle", "pathForImageResource:", false, EXTENSIONS_NSImage)
      ),
      new CompositeResourceCompletionProvider(
        new OCFileResourceCompletionProvider("NSBundle", "urlForImageResource:", true, false, "imageset"),
        new OCFileResourceCompletionProvider("NSBundle", "urlForImageResource:", true, EXTENSIONS_NSImage),
        new OCFileResourceCompletionProvider("NSBundle", "urlForImageResource:", false, EXTENSIONS_NSImage)
      )
    );
  }

  /**
   * Image extensions used by the UIImage composite; they are turned into a set by the provider
   * constructor.
   */
  @NlsSafe
  public static final String[] EXTENSIONS_UIImage = {"tiff", "tif", "jpg", "jpeg", "gif", "png", "bmp", "bmpf", "ico", "cur", "xbm"};
  /**
   * Image extensions shared by the NSImage and NSBundle image composites, in both their second and
   * third providers.
   */
  @NlsSafe
  public static final String[] EXTENSIONS_NSImage = {"pdf", "pict", "pic", "ps", "epsi", "epsf", "epi", "eps", "xbm", "hdr", "exr",
                                                     "cr2", "dcr", "dng", "srf", "nef", "crw", "raf", "orf", "mrw",
                                                     "icns", "jp2", "qtif", "qti", "qtif", "tga", "rgb", "sgi", "psd", "mac", "pnt", "pntg",
                                                     "fpix", "fpx", "png", "gif", "jpg", "jpeg", "cur", "ico", "bmp", "tiff", "fax", "tif", "bmpf"};
  /**
   * Sound file extensions for the NSSound soundNamed: provider, passed with isDirectory and
   * extensionInLiteral both false.
   */
  @NlsSafe
  public static final String[] EXTENSIONS_NSSound = {"aac", "ac3", "aifc", "aiff", "caf", "mp3", "mp4", "m4a", "snd", "au", "sd2", "wav"};
}
