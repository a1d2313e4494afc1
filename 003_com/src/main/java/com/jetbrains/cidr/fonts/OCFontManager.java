/*
 * Collects the font names and font family names available for an Apple SDK, and caches them per
 * SDK. getFonts picks a source by platform. A simulator SDK is read from its font plist, or its
 * font files are scanned when that plist is missing. A device iOS SDK borrows the fonts of a
 * matching or newest simulator SDK. macOS queries NSFontManager on the running machine through
 * Foundation. The cache is a plain HashMap filled on the first request for each SDK, and it stores
 * null results too, so a failed or unsupported lookup is never retried.
 */
package com.jetbrains.cidr.fonts;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.mac.foundation.Foundation;
import com.intellij.ui.mac.foundation.ID;
import com.intellij.util.ArrayUtil;
import com.intellij.util.text.VersionComparatorUtil;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.frameworks.AppleSdkManager;
import com.jetbrains.cidr.xcode.plist.Plist;
import com.jetbrains.cidr.xcode.plist.PlistDriver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OCFontManager {
  /**
   * Mutable holder filled only by the enclosing class; both getters hand out the internal lists
   * themselves, so the list a caller receives is the same one kept in the cache.
   */
  public static class Fonts {
    private final List<@NlsSafe String> names;
    private final List<@NlsSafe String> familyNames;

    public Fonts() {
      names = new ArrayList<>();
      familyNames = new ArrayList<>();
    }

    public List<@NotNull @NlsSafe String> getNames() {
      return names;
    }

    public List<@NotNull @NlsSafe String> getFamilyNames() {
      return familyNames;
    }
  }

  /**
   * The manager is an application service, so all callers share one cache; the result is declared
   * nullable and callers check it.
   */
  public static @Nullable OCFontManager getInstance() {
    return ApplicationManager.getApplication().getService(OCFontManager.class);
  }

  /**
   * Uses containsKey rather than a null check so that a cached null (unsupported platform, no
   * simulator SDK, or a failed read) is returned as is. Any platform other than iOS simulator, iOS
   * or macOS caches null. There is no locking around myCache here.
   */
  public @Nullable Fonts getFonts(@NotNull AppleSdk sdk) {
    Fonts fonts = null;
    if (!myCache.containsKey(sdk)) {
      if (sdk.getPlatform().isIOSSimulator()) {
        fonts = getIOSSimulatorFonts(sdk);
      }
      else if (sdk.getPlatform().isIOS()) {
        // A device SDK gets the font list of a simulator SDK; if no simulator SDK exists, fonts
        // stays null and that null is cached.
        AppleSdk simulatorSDK = getCorrespondingSimulatorSDK(sdk);
        if (simulatorSDK != null) {
          fonts = getIOSSimulatorFonts(simulatorSDK);
        }
      }
      else if (sdk.getPlatform().isMacOS()) {
        fonts = getMacOSFonts();
      }
      myCache.put(sdk, fonts);
    }
    else {
      fonts = myCache.get(sdk);
    }
    return fonts;
  }

  /**
   * Keyed by AppleSdk in a HashMap, so lookups depend on AppleSdk's equals and hashCode.
   */
  private final Map<AppleSdk, Fonts> myCache = new HashMap<>();

  /**
   * Returns the first simulator SDK whose version string equals the device SDK's, otherwise the
   * simulator with the highest version. For example, iOS 9.3 with simulators 9.0 and 10.2 yields
   * 10.2. Returns null when there are no simulator SDKs.
   */
  private static @Nullable AppleSdk getCorrespondingSimulatorSDK(@NotNull AppleSdk iosSdk) {
    AppleSdk latest = null;

    for (AppleSdk sdk : AppleSdkManager.getInstance().getSdks()) {
      if (sdk.getPlatform().isIOSSimulator()) {
        if (sdk.getVersionString().equals(iosSdk.getVersionString())) {
          return sdk;
        }
        if (latest == null || VersionComparatorUtil.compare(sdk.getVersionString(), latest.getVersionString()) > 0) {
          latest = sdk;
        }
      }
    }
    return latest;
  }

  private static @Nullable Fonts getIOSSimulatorFonts(@NotNull AppleSdk sdk) {
    // Version 8 or later selects the CGFontCache format. For example, "8.1" compared with "8" is
    // at least 0 and so is true, while "7.1" is false.
    final boolean atLeast8 = StringUtil.compareVersionNumbers(sdk.getVersionString(), "8") >= 0;
    File plistFile = new File(sdk.getRoot().getPath(),
                              atLeast8 ? "/System/Library/Fonts/CGFontCache.plist"
                                       : "/System/Library/Frameworks/CoreText.framework/CTFontInfo.plist");

    try {
      final Fonts fonts = new Fonts();

      if (!plistFile.exists()) {
        // No font info plist in the SDK: collect the fonts directly
        IOSFontProvider.collectFonts(sdk, new FontVisitor() {
          @Override
          public void startFamily(@NotNull String family) {
            // Family and font names beginning with "." are left out of the lists.
            if (family.startsWith(".")) return;
            fonts.familyNames.add(family);
          }

          @Override
          public void font(@NotNull String name, @NotNull String style) {
            if (name.startsWith(".")) return;
            fonts.names.add(name);
          }
        });
        return fonts;
      }

      final Plist plist = PlistDriver.readAnyFormat(plistFile);
      if (atLeast8) {
        // In this format each key of TraitMappings is a family, and every String value in its
        // dictionary is a font name. A missing TraitMappings gives an empty dictionary and
        // therefore empty lists.
        final Set<Map.Entry<String, Object>> entries = plist.getDictionary("TraitMappings", Dictionary.EMPTY_DICTIONARY).entrySet();
        for (Map.Entry<String, Object> entry : entries) {
          final String familyName = entry.getKey();
          if (familyName.startsWith(".")) continue;
          fonts.familyNames.add(familyName);
          if (entry.getValue() instanceof Plist) {
            for (Map.Entry<String, Object> nameEntry : ((Plist)entry.getValue()).entrySet()) {
              if (nameEntry.getValue() instanceof String) {
                final String name = (String)nameEntry.getValue();
                if (!name.startsWith(".")) {
                  fonts.names.add(name);
                }
              }
            }
          }
        }
      }
      else {
        final Set<Map.Entry<String, Object>> entries = plist.getDictionary("Families", Dictionary.EMPTY_DICTIONARY).entrySet();

        // This branch only runs below version 8, so conversion applies to 7.x SDKs; older SDKs
        // keep family keys unchanged. Dot-prefixed names are not filtered in this format.
        final boolean toConvertFamily = StringUtil.compareVersionNumbers(sdk.getVersionString(), "7") >= 0;
        for (Map.Entry<String, Object> entry : entries) {
          fonts.familyNames.add(getFontFamily(entry.getKey(), toConvertFamily));
          if (entry.getValue() instanceof List) {
            for (Object value : (List<Object>)entry.getValue()) {
              if (value instanceof String) {
                fonts.names.add((String)value);
              }
            }
          }
        }
      }

      return fonts;
    }
    catch (Exception e) {
      // Any failure while reading or walking the plist yields null, which getFonts then caches.
      OCLog.LOG.warn("Unable to read fonts", e);
      return null;
    }
  }

  /**
   * Splits on spaces and rewrites each word. "pron" in any case becomes "ProN". Words found in
   * TO_UP after lowercasing are fully uppercased. All other words get their first letter
   * capitalized. For example, "hiragino kaku gothic pron" becomes "Hiragino Kaku Gothic ProN", and
   * "arial mt" becomes "Arial MT".
   */
  private static @NotNull String getFontFamily(@NotNull String family, boolean convert) {
    if (convert) {
      String[] names = ArrayUtil.toStringArray(StringUtil.split(family, " "));

      for (int i = 0, size = names.length; i < size; i++) {
        String name = names[i];
        if (name.equalsIgnoreCase("pron")) {
          name = "ProN";
        }
        else if (ArrayUtil.contains(StringUtil.toLowerCase(name), TO_UP)) {
          name = StringUtil.toUpperCase(name);
        }
        else {
          name = StringUtil.capitalize(name);
        }
        names[i] = name;
      }

      return StringUtil.join(names, " ");
    }
    else {
      return family;
    }
  }

  /**
   * Word list matched against the lowercased word in getFontFamily; entries must stay lowercase to
   * match.
   */
  private static @NonNls final String[] TO_UP = { "let", "mn", "ms", "mt", "sc", "sd", "se", "tc", "ucas" };

  /**
   * Reads the fonts installed on the machine running the IDE, not anything inside an SDK, so every
   * macOS SDK gets the same list.
   */
  private static @NotNull Fonts getMacOSFonts() {
    final Fonts fonts = new Fonts();

    final ID manager = Foundation.invoke("NSFontManager", "sharedFontManager");

    Foundation.NSArray fontArray = new Foundation.NSArray(Foundation.invoke(manager, "availableFonts"));
    Foundation.NSArray familiesArray = new Foundation.NSArray(Foundation.invoke(manager, "availableFontFamilies"));

    int size = fontArray.count();
    for (int i = 0; i < size; i++) {
      final ID nameID = fontArray.at(i);
      // A null conversion or a name beginning with "." is skipped; the same rule is applied to
      // family names below.
      String name = Foundation.toStringViaUTF8(nameID);
      if (name != null && !name.startsWith(".")) {
        fonts.names.add(name);
      }
    }

    size = familiesArray.count();
    for (int i = 0; i < size; i++) {
      final ID nameID = familiesArray.at(i);
      String name = Foundation.toStringViaUTF8(nameID);
      if (name != null && !name.startsWith(".")) {
        fonts.familyNames.add(name);
      }
    }

    return fonts;
  }
}
