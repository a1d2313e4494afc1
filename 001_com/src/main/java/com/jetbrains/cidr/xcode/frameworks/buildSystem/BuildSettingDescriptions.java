/*
 * Turns strings-file text into two lookup tables of readable text for build settings.
 * StringsParser splits the text into key/value pairs, and each key is tested against keyPattern. A
 * category key goes into the category table. Every other matching key adds to a per-setting
 * BuildSettingDescription: its name, its description or the text for one of its values. Keys that
 * don't match are skipped. After construction the tables are only read, through getDescription and
 * getCategoryDescription.
 */
package com.jetbrains.cidr.xcode.frameworks.buildSystem;

import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.CharsetToolkit;
import com.jetbrains.cidr.xcode.StringsParser;

import gnu.trove.THashMap;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BuildSettingDescriptions {
  /**
   * Accepts [S]-category, [S]-name, [S]-description, [S]-value-[V] and [S]-description-[V]. Group
   * 1 is S, group 2 is a plain property, and groups 3 and 4 are the per-value property and V.
   * Groups 2 and 3 are never set together. For example, "[ARCHS]-value-[x86_64]" gives ARCHS,
   * null, value, x86_64.
   */
  private static final Pattern keyPattern = Pattern.compile("\\[(.*)\\]-(?:(category|name|description)|(?:(value|description)-\\[(.*)\\]))");

  /**
   * Maps the bracketed name of a -category key to its text.
   */
  private THashMap<String, String> categoryDescriptions;
  /**
   * An entry is created by the first name, description or value key for a setting.
   */
  private THashMap<String, BuildSettingDescription> descriptions;

  public BuildSettingDescriptions(@NotNull File file) throws IOException {
    this(readText(file));
  }

  private static String readText(@NotNull File file) throws IOException {
    final byte[] bytes = FileUtil.loadFileBytes(file);
    // The charset comes from the byte-order mark at the start of the file; without one, UTF-8 is assumed.
    final Charset charset = CharsetToolkit.guessFromBOM(bytes);
    return new String(bytes, charset != null ? charset : StandardCharsets.UTF_8);
  }

  public BuildSettingDescriptions(@NotNull String text) {
    categoryDescriptions = new THashMap<String, String>();
    descriptions = new THashMap<String, BuildSettingDescription>();

    // Pairs are applied in order, so a repeated key overwrites the earlier text for the same
    // field.
    for (Couple<String> propertyWithValue : StringsParser.parse(text)) {
      final Matcher matcher = keyPattern.matcher(propertyWithValue.getFirst());
      if (!matcher.matches()) {
        continue;
      }

      final String value = propertyWithValue.getSecond();

      final String settingName = matcher.group(1);
      final String property = matcher.group(2);
      final String fieldProperty = matcher.group(3);
      final String fieldName = matcher.group(4);

      // A category key never creates a BuildSettingDescription, so a setting seen only with
      // -category stays absent from descriptions.
      if ("category".equals(property)) {
        categoryDescriptions.put(settingName, value);
      }
      else {
        BuildSettingDescription description = descriptions.get(settingName);
        if (description == null) {
          description = new BuildSettingDescription();
          descriptions.put(settingName, description);
        }

        if (property != null) {
          if ("name".equals(property)) {
            description.displayName = value;
          }
          else if ("description".equals(property)) {
            description.displayDescription = value;
          }
        }
        else if (fieldProperty != null) {
          // Created on demand, so a setting with no per-value keys keeps valueSpecs null.
          // LinkedHashMap keeps values in the order they first appear.
          if (description.valueSpecs == null) {
            description.valueSpecs = new LinkedHashMap<String, BuildSettingDescription.ValueDescription>();
          }

          // A value's display text and its description come from separate keys, so both fill the
          // same ValueDescription found by fieldName.
          BuildSettingDescription.ValueDescription fieldDescription = description.valueSpecs.get(fieldName);
          if (fieldDescription == null) {
            fieldDescription = new BuildSettingDescription.ValueDescription();
            description.valueSpecs.put(fieldName, fieldDescription);
          }

          if ("value".equals(fieldProperty)) {
            fieldDescription.displayName = value;
          }
          else if ("description".equals(fieldProperty)) {
            fieldDescription.displayDescription = value;
          }
        }
      }
    }

    // Nothing is added after this point, so the tables are shrunk to their final size.
    descriptions.compact();
    categoryDescriptions.compact();
  }

  @Nullable
  public BuildSettingDescription getDescription(@Nullable String settingName) {
    // A null name returns null without a lookup. An unknown name also gives null.
    return settingName == null ? null : descriptions.get(settingName);
  }

  @Nullable
  public String getCategoryDescription(@Nullable String categoryName) {
    return categoryName == null ? null : categoryDescriptions.get(categoryName);
  }
}
