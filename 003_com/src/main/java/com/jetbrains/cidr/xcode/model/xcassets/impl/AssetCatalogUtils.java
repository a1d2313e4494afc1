package com.jetbrains.cidr.xcode.model.xcassets.impl;

import com.intellij.json.psi.JsonArray;
import com.intellij.json.psi.JsonBooleanLiteral;
import com.intellij.json.psi.JsonElementGenerator;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.json.psi.JsonValue;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSetType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reading and editing a Contents.json through its JSON PSI.
 */
public final class AssetCatalogUtils {
  private AssetCatalogUtils() {
  }

  /**
   * The images of the file's "images" array, each with its properties by name; null where the file
   * is no JSON file or has no such array.
   */
  @Nullable
  public static List<JsonImageSpec> readSpecs(@NotNull ImageSetType type, @Nullable PsiFile file) {
    if (!(file instanceof JsonFile)) return null;
    JsonValue top = ((JsonFile)file).getTopLevelValue();
    JsonProperty images = top instanceof JsonObject ? ((JsonObject)top).findProperty("images") : null;
    if (images == null || !(images.getValue() instanceof JsonArray)) return null;
    List<JsonImageSpec> result = new ArrayList<>();
    for (JsonValue value : ((JsonArray)images.getValue()).getValueList()) {
      if (!(value instanceof JsonObject)) continue;
      LinkedHashMap<String, JsonProperty> data = new LinkedHashMap<>();
      for (JsonProperty property : ((JsonObject)value).getPropertyList()) {
        data.put(property.getName(), property);
      }
      result.add(new JsonImageSpec(type, data, (JsonObject)value));
    }
    return result;
  }

  /** A string's text; null for any other value. */
  @Nullable
  public static String expressionString(@Nullable JsonValue value) {
    return value instanceof JsonStringLiteral ? ((JsonStringLiteral)value).getValue() : null;
  }

  /** True only for the literal true. */
  public static boolean expressionBool(@Nullable JsonValue value) {
    return value instanceof JsonBooleanLiteral && ((JsonBooleanLiteral)value).getValue();
  }

  /** Removes the object from its array. */
  public static void deleteObject(@NotNull JsonObject object) {
    object.delete();
  }

  /**
   * Sets the property to the value (a string, a boolean), adding it where missing; a null value
   * removes it.
   */
  public static void setProperty(@NotNull JsonObject object, @NotNull String name, @Nullable Object value) {
    JsonProperty existing = object.findProperty(name);
    if (value == null) {
      if (existing != null) existing.delete();
      return;
    }
    String text = value instanceof String ? "\"" + ((String)value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"" : String.valueOf(value);
    JsonProperty property = new JsonElementGenerator(object.getProject()).createProperty(name, text);
    if (existing != null) {
      existing.replace(property);
    }
    else {
      object.add(property);
    }
  }
}
