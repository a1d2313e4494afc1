/*
 * Builds an IntelliJ editor color scheme from an Xcode color theme file, which is a property list
 * of colors and font descriptions. The constructor clones the default scheme, names it after the
 * file and parses the plist. readScheme then fills the shared scheme field in a fixed order:
 * fonts, editor colors, syntax colors, then a dark-theme pass. Colors come in as space-separated
 * float components, and syntax keys with no Xcode entry copy a related key. When the resulting
 * background is dark, colors of known keys that the theme did not set have their luma inverted in
 * YIQ space, so default colors stay readable.
 */
package com.jetbrains.cidr.xcode.settings;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.HighlighterColors;
import com.intellij.openapi.editor.colors.CodeInsightColors;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.FontPreferences;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.options.colors.AttributesDescriptor;
import com.intellij.openapi.options.colors.ColorSettingsPage;
import com.intellij.openapi.options.colors.pages.ANSIColoredConsoleColorsPage;
import com.intellij.openapi.options.colors.pages.CustomColorsPage;
import com.intellij.openapi.options.colors.pages.DefaultLanguageColorsPage;
import com.intellij.openapi.options.colors.pages.GeneralColorsPage;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xdebugger.impl.ui.DebuggerColorsPage;
import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.XCLog;
import com.jetbrains.cidr.xcode.plist.Plist;
import com.jetbrains.cidr.xcode.plist.PlistDriver;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.editor.colors.OCHighlightingKeys;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.intellij.lang.annotations.JdkConstants;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"FieldCanBeLocal", "StaticVariableUsedBeforeInitialization"})
public class DVTColorThemeReader {
  // Keys whose attributes are written from the theme, either by setupTextAttributes or by
  // assignAttributes. setupTextAttributes asserts that its key is listed here, and
  // adjustForDarkTheme skips every key in this set so that theme colors are never inverted.
  private static final Set<TextAttributesKey> handledKeys = new HashSet<TextAttributesKey>(Arrays.asList(
    HighlighterColors.TEXT,
    ConsoleViewContentType.USER_INPUT_KEY,
    ConsoleViewContentType.NORMAL_OUTPUT_KEY,
    DefaultLanguageHighlighterColors.LINE_COMMENT,
    DefaultLanguageHighlighterColors.BLOCK_COMMENT,
    DefaultLanguageHighlighterColors.DOC_COMMENT,
    DefaultLanguageHighlighterColors.DOC_COMMENT_TAG,
    DefaultLanguageHighlighterColors.STRING,
    DefaultLanguageHighlighterColors.NUMBER,
    DefaultLanguageHighlighterColors.KEYWORD,
    CodeInsightColors.HYPERLINK_ATTRIBUTES,
    CodeInsightColors.FOLLOWED_HYPERLINK_ATTRIBUTES,
    OCHighlightingKeys.OC_DIRECTIVE,
    OCHighlightingKeys.CLASS_REFERENCE,
    OCHighlightingKeys.FUNCTION,
    OCHighlightingKeys.ENUM_CONST,
    OCHighlightingKeys.TYPEDEF,
    OCHighlightingKeys.INSTANCE_VARIABLE,
    OCHighlightingKeys.MACRONAME,
    OCHighlightingKeys.MACRO_PARAMETER,
    OCHighlightingKeys.LOCAL_VARIABLE,
    OCHighlightingKeys.GLOBAL_VARIABLE,
    OCHighlightingKeys.LABEL,
    OCHighlightingKeys.PROTOCOL_REFERENCE,
    OCHighlightingKeys.MESSAGE_ARGUMENT,
    OCHighlightingKeys.STRUCT_FIELD,
    OCHighlightingKeys.STRUCT_LIKE,
    OCHighlightingKeys.NAMESPACE_LIKE,
    OCHighlightingKeys.CONDITIONALLY_NOT_COMPILED,
    OCHighlightingKeys.MACRO_PARAMETER));

  // Every key offered by the listed color settings pages, plus the general page's extra
  // highlighting tags, collected once when the class loads; these are the candidates for
  // dark-theme inversion.
  private static final Set<TextAttributesKey> attributeKeys = new HashSet<TextAttributesKey>();

  static {
    // The tag map can be null, so it is checked before its keys are added.
    Map<String, TextAttributesKey> tagToDescriptor = new GeneralColorsPage().getAdditionalHighlightingTagToDescriptorMap();
    if (tagToDescriptor !=null) {
      attributeKeys.addAll(tagToDescriptor.values());
    }
    // Each page contributes its descriptors' keys; the HashSet drops repeats, so a key shown on
    // several pages is inverted at most once.
    for (final ColorSettingsPage colorSettingsPage : Arrays.asList(
      new GeneralColorsPage(),
      new DefaultLanguageColorsPage(),
      new DefaultLanguageColorsPage(),
      new ANSIColoredConsoleColorsPage(),
      new CustomColorsPage(),
      new DebuggerColorsPage())) {
      attributeKeys.addAll(ContainerUtil.map(colorSettingsPage.getAttributeDescriptors(), new Function<AttributesDescriptor, TextAttributesKey>() {
        @Override
        public TextAttributesKey fun(AttributesDescriptor attributesDescriptor) {
          return attributesDescriptor.getKey();
        }
      }));
    }
  }

  // A color in YIQ space: luma is brightness, from 0 to 1 for normal RGB input, and inphase and
  // quadrature carry the hue. Changing only luma darkens, lightens or inverts a color while
  // keeping its tint.
  private static class YIQ {
    private float luma;
    private float inphase;
    private float quadrature;

    private YIQ(float luma, float inphase, float quadrature) {
      this.luma = luma;
      this.inphase = inphase;
      this.quadrature = quadrature;
    }

    private YIQ(Color color) {
      // Channels are scaled to 0..1 first. For white (255, 255, 255), Y = 0.299 + 0.587 + 0.114 =
      // 1.0, I = 0.596 - 0.274 - 0.322 = 0 and Q = 0.211 - 0.522 + 0.311 = 0.
      float Y = (float)(0.299 * color.getRed() / 255.0 + 0.587 * color.getGreen() / 255.0 + 0.114 * color.getBlue() / 255.0);
      float I = (float)(0.596 * color.getRed() / 255.0 + (-0.274) * color.getGreen() / 255.0 + (-0.322) * color.getBlue() / 255.0);
      float Q = (float)(0.211 * color.getRed() / 255.0 + (-0.522) * color.getGreen() / 255.0 + 0.311 * color.getBlue() / 255.0);

      luma = Y;
      inphase = I;
      quadrature = Q;
    }

    @SuppressWarnings("UseJBColor")
    private Color toColor() {
      // Inverse transform. After luma has been changed the results can leave 0..1, so each channel
      // is clamped below, because the float Color constructor rejects out-of-range components.
      float r = (float)(luma + 0.956 * inphase + 0.623 * quadrature);
      float g = (float)(luma + (-0.272) * inphase + (-0.648) * quadrature);
      float b = (float)(luma + (-1.105) * inphase + 1.705 * quadrature);
  
      if (r < 0) {
        r = 0;
      } else if (r > 1) {
        r = 1;
      }
      
      if (g < 0) {
        g = 0;
      } else if (g > 1) {
        g = 1;
      }
      
      if (b < 0) {
        b = 0;
      } else if (b > 1) {
        b = 1;
      }

      return new Color(r, g, b);
    }

    private Color toInvertedColor() {
      return invertLuma(false);
    }
    
    /**
     * Mirrors luma around 0.5. With correctWhiteColor, a result below 0.5 is raised by 0.15: a
     * white background with luma 1 becomes 0, then 0.15, giving a dark gray instead of pure black.
     */
    private Color invertLuma(boolean correctWhiteColor) {
      float newLuma = 1 - luma;
      if (correctWhiteColor && newLuma < 0.5) newLuma += 0.15;
      final YIQ inverted = new YIQ(newLuma, inphase, quadrature);
      return inverted.toColor();
    }
  }

  // File extension; the constructor strips ".dvtcolortheme" from the file name to build the scheme
  // name.
  public static final String DVTCOLORTHEME = "dvtcolortheme";

  // Selection color used when the theme has neither selection key.
  private static final Color defaultSelectionColor = new Color(187, 197, 210);

  // Group 1 is the family name, matched lazily. Group 2 is an optional style word after a hyphen
  // or space, group 4 is the whole part of the size and group 6 its fraction. "Menlo-Regular -
  // 11.0" gives "Menlo", "-Regular", "11" and "0".
  private static final Pattern fontPattern = Pattern.compile("(.*?)((-| )\\w+)? - (\\d*)(\\.(\\d+))?");

  // Null when the file could not be read; readScheme then returns null.
  private Plist plist;
  // Scheme under construction, changed in place by each apply step and returned by readScheme.
  private EditorColorsScheme scheme;
  private File file;

  public DVTColorThemeReader(File file) {
    this.file = file;
    // Works on a clone so the shared default scheme is left unchanged; keys the theme does not
    // mention keep the default's attributes.
    scheme = (EditorColorsScheme)EditorColorsManager.getInstance().getScheme(EditorColorsManager.DEFAULT_SCHEME_NAME).clone();
    scheme.setName("Xcode - " + this.file.getName().replace("." + DVTCOLORTHEME, ""));
    plist = PlistDriver.readAnyFormatSafe(this.file);
  }

  @Nullable
  public EditorColorsScheme readScheme() {
    if (plist == null) return null;

    // Order matters. applyFonts must run first, because when there is no console font it copies
    // the editor font it has just set. applySyntaxColors sets the TEXT background that
    // adjustForDarkTheme tests, and its copy steps read keys it has already set.
    applyFonts();
    applyEditorColors();
    applySyntaxColors();
    adjustForDarkTheme();

    return scheme;
  }

  private void applySyntaxColors() {
    final Dictionary colors = plist.getDictionary("DVTSourceTextSyntaxColors", null);
    final Dictionary fonts = plist.getDictionary("DVTSourceTextSyntaxFonts", null);

    // Console keys read both color and font from the top level of the plist and run even without a
    // syntax section; output starts from bold, input from plain.
    setupTextAttributes(plist, plist, ConsoleViewContentType.USER_INPUT_KEY, "DVTConsoleExectuableInputTextColor", "DVTConsoleExectuableInputTextFont", null, Font.PLAIN);
    setupTextAttributes(plist, plist, ConsoleViewContentType.NORMAL_OUTPUT_KEY, "DVTConsoleExectuableOutputTextColor", "DVTConsoleExectuableOutputTextFont", null, Font.BOLD);

    if (colors != null) {
      // Plain text background tries DVTSourceTextBackgroundColor, then DVTSourceTextBackground,
      // else null.
      setupTextAttributes(colors, fonts, HighlighterColors.TEXT, "xcode.syntax.plain", "xcode.syntax.plain", getColor(plist, "DVTSourceTextBackgroundColor", getColor(plist, "DVTSourceTextBackground")), Font.PLAIN);

      setupTextAttributes(colors, fonts, DefaultLanguageHighlighterColors.LINE_COMMENT, "xcode.syntax.comment");
      setupTextAttributes(colors, fonts, DefaultLanguageHighlighterColors.DOC_COMMENT, "xcode.syntax.comment.doc");
      setupTextAttributes(colors, fonts, DefaultLanguageHighlighterColors.DOC_COMMENT_TAG, "xcode.syntax.comment.doc.keyword");
      setupTextAttributes(colors, fonts, DefaultLanguageHighlighterColors.STRING, "xcode.syntax.string");
      setupTextAttributes(colors, fonts, DefaultLanguageHighlighterColors.NUMBER, "xcode.syntax.number");
      setupTextAttributes(colors, fonts, DefaultLanguageHighlighterColors.KEYWORD, "xcode.syntax.keyword");

      setupTextAttributes(colors, fonts, CodeInsightColors.HYPERLINK_ATTRIBUTES, "xcode.syntax.url");

      setupTextAttributes(colors, fonts, OCHighlightingKeys.OC_DIRECTIVE, "xcode.syntax.preprocessor");
      setupTextAttributes(colors, fonts, OCHighlightingKeys.CLASS_REFERENCE, "xcode.syntax.identifier.class");
      setupTextAttributes(colors, fonts, OCHighlightingKeys.FUNCTION, "xcode.syntax.identifier.function");
      setupTextAttributes(colors, fonts, OCHighlightingKeys.ENUM_CONST, "xcode.syntax.identifier.constant.system");
      setupTextAttributes(colors, fonts, OCHighlightingKeys.TYPEDEF, "xcode.syntax.identifier.type");
      setupTextAttributes(colors, fonts, OCHighlightingKeys.INSTANCE_VARIABLE, "xcode.syntax.identifier.variable");
      setupTextAttributes(colors, fonts, OCHighlightingKeys.MACRONAME, "xcode.syntax.identifier.macro.system");
    }
    else {
      // Without this section TEXT keeps the default scheme's attributes, so the dark-theme check
      // tests the default background.
      XCLog.LOG.info("Scheme file does not seem to contain the syntax colors section: " + file);
    }

    // Keys with no Xcode entry copy a related key with its background removed. BLOCK_COMMENT must
    // be set before CONDITIONALLY_NOT_COMPILED, which copies it.
    assignAttributes(DefaultLanguageHighlighterColors.BLOCK_COMMENT, DefaultLanguageHighlighterColors.LINE_COMMENT);
    assignAttributes(CodeInsightColors.FOLLOWED_HYPERLINK_ATTRIBUTES, CodeInsightColors.HYPERLINK_ATTRIBUTES);
    assignAttributes(OCHighlightingKeys.LOCAL_VARIABLE, OCHighlightingKeys.INSTANCE_VARIABLE);
    assignAttributes(OCHighlightingKeys.GLOBAL_VARIABLE, OCHighlightingKeys.INSTANCE_VARIABLE);
    assignAttributes(OCHighlightingKeys.LABEL, DefaultLanguageHighlighterColors.KEYWORD);
    assignAttributes(OCHighlightingKeys.PROTOCOL_REFERENCE, OCHighlightingKeys.CLASS_REFERENCE);
    assignAttributes(OCHighlightingKeys.MESSAGE_ARGUMENT, OCHighlightingKeys.FUNCTION);
    assignAttributes(OCHighlightingKeys.STRUCT_FIELD, OCHighlightingKeys.INSTANCE_VARIABLE);
    assignAttributes(OCHighlightingKeys.STRUCT_LIKE, OCHighlightingKeys.CLASS_REFERENCE);
    assignAttributes(OCHighlightingKeys.NAMESPACE_LIKE, OCHighlightingKeys.TYPEDEF);
    assignAttributes(OCHighlightingKeys.CONDITIONALLY_NOT_COMPILED, DefaultLanguageHighlighterColors.BLOCK_COMMENT);
    assignAttributes(OCHighlightingKeys.MACRO_PARAMETER, HighlighterColors.TEXT);
  }

  private void adjustForDarkTheme() {
    // Luma below 0.5 counts as dark. A near-black background such as (30, 30, 30) has luma about
    // 0.12, so the loop runs; white has 1.0 and returns here.
    Color backgroundColor = scheme.getAttributes(HighlighterColors.TEXT).getBackgroundColor();
    if (backgroundColor == null) return;
    YIQ yiq = new YIQ(backgroundColor);
    if (yiq.luma >= 0.5) return; // Light theme

    for (TextAttributesKey key : attributeKeys) {
      if (handledKeys.contains(key)) continue;

      TextAttributes schemeAttributes = scheme.getAttributes(key);
      if (schemeAttributes != null) {
        // Changes go to a clone, so an attributes object shared with other keys is not altered.
        TextAttributes attributes = schemeAttributes.clone();
        Color foregroundColor = attributes.getForegroundColor();
        // The foreground is inverted when the key has no fallback key or its foreground differs
        // from its fallback's; a foreground equal to the fallback's is left as is.
        if (foregroundColor != null && (key.getFallbackAttributeKey() == null || !foregroundColor.equals(scheme.getAttributes(key.getFallbackAttributeKey()).getForegroundColor()))) {
          attributes.setForegroundColor(new YIQ(foregroundColor).toInvertedColor());
          scheme.setAttributes(key, attributes);
        }
        
        Color bgColor = attributes.getBackgroundColor();
        if (bgColor != null && (key.getFallbackAttributeKey() == null || !bgColor.equals(scheme.getAttributes(key.getFallbackAttributeKey()).getBackgroundColor()))) {
          // The white correction applies only when the key has no foreground, so a background-only
          // highlight ends up as a lighter gray rather than near black. At this point attributes
          // may already hold the inverted foreground, and both are stored together.
          attributes.setBackgroundColor(new YIQ(bgColor).invertLuma(foregroundColor == null));
          scheme.setAttributes(key, attributes);
        }
      }
    }
  }

  // The source's attributes object is cloned only when its background must be cleared; otherwise
  // both keys share the same TextAttributes object.
  private void assignAttributes(@NotNull TextAttributesKey to, @NotNull TextAttributesKey from) {
    TextAttributes attributes = scheme.getAttributes(from);
    if (attributes.getBackgroundColor() != null) {
      attributes = attributes.clone();
      attributes.setBackgroundColor(null);
    }
    scheme.setAttributes(to, attributes);
  }

  private void applyEditorColors() {
    // Fallback chain: DVTSourceTextSelectionColor, then DVTSourceTextSelection, then the built-in
    // default, so the selection color is never null here.
    Color selectionColor = getColor(plist, "DVTSourceTextSelectionColor", getColor(plist, "DVTSourceTextSelection", defaultSelectionColor));
    scheme.setColor(EditorColors.CARET_COLOR, getColor(plist, "DVTSourceTextInsertionPointColor", getColor(plist, "DVTSourceTextInsertionPoint")));
    scheme.setColor(EditorColors.SELECTION_BACKGROUND_COLOR, selectionColor);
    // Caret row is derived from the selection. The default selection (187, 197, 210) has luma
    // about 0.77, is lifted by 0.2 to about 0.97 and becomes almost white.
    scheme.setColor(EditorColors.CARET_ROW_COLOR, shiftBrightness(selectionColor));
    scheme.setColor(ConsoleViewContentType.CONSOLE_BACKGROUND_KEY, getColor(plist, "DVTConsoleTextBackgroundColor", getColor(plist, "DVTSourceTextBackground")));
    scheme.setColor(EditorColors.GUTTER_BACKGROUND, getColor(plist, "DVTSourceTextBackgroundColor", getColor(plist, "DVTSourceTextBackground")));
    // Whitespace marks and indent guides share the invisibles color; both are null if the key is
    // missing.
    scheme.setColor(EditorColors.WHITESPACES_COLOR, getColor(plist, "DVTSourceTextInvisiblesColor"));
    scheme.setColor(EditorColors.INDENT_GUIDE_COLOR, getColor(plist, "DVTSourceTextInvisiblesColor"));
  }

  private void applyFonts() {
    final Dictionary fonts = plist.getDictionary("DVTSourceTextSyntaxFonts", null);
    if (fonts != null) {
      // A missing plain font gives null, which getFontPreferences turns into Menlo at 11.
      String plain = fonts.getString("xcode.syntax.plain");
      FontPreferences fontPreferences = getFontPreferences(plain);
      scheme.setFontPreferences(fontPreferences);
      scheme.setLineSpacing(0.99f);
    }

    FontPreferences consoleFontPreferences = null;
    
    String executable = plist.getString("DVTConsoleExectuableOutputTextFont");
    if (executable != null) {
      consoleFontPreferences = getFontPreferences(executable);
    }
    else {
      // Without a console font, the console reuses the editor font preferences, either set just
      // above or taken from the default scheme.
      consoleFontPreferences = scheme.getFontPreferences();
    }
    
    scheme.setConsoleFontPreferences(consoleFontPreferences);
    scheme.setConsoleLineSpacing(0.99f);
  }
  
  @NotNull
  private static FontPreferences getFontPreferences(@Nullable String fontDescription) {
    // Defaults apply when the description is null or does not match the pattern.
    String name = "Menlo";
    int size = 11;
    if (fontDescription != null) {
      Matcher matcher = fontPattern.matcher(fontDescription);
      if (matcher.matches()) {
        name = matcher.group(1);
        // The fraction of the size is dropped, so "Menlo-Bold - 12.5" gives Menlo at 12. The size
        // group may be empty, and then the default 11 is kept. Style words are not used here;
        // setupTextAttributes reads bold and italic from the same string.
        size = StringUtil.parseInt(matcher.group(4), size);
      }
    }

    FontPreferences fontPreferences = new FontPreferences();
    fontPreferences.register(name, size);
    return fontPreferences;
  }

  private void setupTextAttributes(@NotNull Dictionary colors,
                                   @Nullable Dictionary fonts,
                                   @NotNull TextAttributesKey textAttributesKey,
                                   @NotNull String key) {
    // Uses the same plist key for color and font, with no background and a plain base style.
    setupTextAttributes(colors, fonts, textAttributesKey, key, key, null, Font.PLAIN);
  }

  private void setupTextAttributes(@NotNull Dictionary colors,
                                   @Nullable Dictionary fonts,
                                   @NotNull TextAttributesKey textAttributesKey,
                                   @NotNull String colorKey,
                                   @NotNull String fontKey,
                                   @Nullable Color backgroundColor,
                                   @JdkConstants.FontStyle int fontType) {
    // Fails when a key is set here but missing from handledKeys, since the dark-theme pass would
    // then invert its theme color.
    OCLog.LOG.assertTrue(handledKeys.contains(textAttributesKey), textAttributesKey + " is going to be processed twice!");

    // Starts from the current attributes so other properties are kept, then overwrites foreground,
    // background and font style; a missing color key leaves the foreground null.
    TextAttributes textAttributes = scheme.getAttributes(textAttributesKey).clone();
    textAttributes.setForegroundColor(getColor(colors, colorKey));
    textAttributes.setBackgroundColor(backgroundColor);
    String font = fonts == null ? null : fonts.getString(fontKey);
    if (font != null) {
      // Style comes from substring checks ORed into the base style. "Menlo-BoldItalic - 11.0"
      // gives BOLD | ITALIC, and console output stays bold whatever its font string says.
      if (font.contains("Bold")) {
        fontType = fontType | Font.BOLD;
      }
      if (font.contains("Italic")) {
        fontType = fontType | Font.ITALIC;
      }
    }
    textAttributes.setFontType(fontType);
    scheme.setAttributes(textAttributesKey, textAttributes);
  }

  @Nullable
  private static Color getColor(@NotNull Dictionary plist, @NotNull String key) {
    return getColor(plist, key, null);
  }

  @Nullable
  private static Color getColor(@NotNull Dictionary plist, @NotNull String key, @Nullable Color defValue) {
    // Values are "r g b" or "r g b a" with floats in 0..1. "0.5 0.25 0 1" gives (128, 64, 0)
    // opaque. Components past the fourth are ignored, and a non-numeric component returns
    // defValue.
    final String value = plist.getString(key);
    if (value != null) {
      String[] rgba = value.split(" ");
      if (rgba.length >= 3) {
        try {
          float alpha = 1f;
          if (rgba.length == 4) {
            alpha = Float.valueOf(rgba[3]);
          }
          return new Color(Float.valueOf(rgba[0]), Float.valueOf(rgba[1]), Float.valueOf(rgba[2]), alpha);
        }
        catch (NumberFormatException ignored) {
        }
      }
    }
    return defValue;
  }

  @SuppressWarnings({"SameParameterValue"})
  @Contract(value = "null -> null", pure = true)
  private static Color shiftBrightness(@Nullable Color color) {
    if (color == null) return null;
    
    YIQ yiq = new YIQ(color);
    // Dark colors have their luma halved, light colors gain 0.2, and toColor clamps the result.
    if (yiq.luma < 0.5) {
      yiq.luma = yiq.luma / 2;
    } else {
      yiq.luma += 0.2;
    }
    return yiq.toColor();
  }
}
