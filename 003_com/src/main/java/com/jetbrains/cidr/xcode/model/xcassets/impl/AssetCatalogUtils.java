package com.jetbrains.cidr.xcode.model.xcassets.impl;

import com.intellij.json.psi.JsonArray;
import com.intellij.json.psi.JsonBooleanLiteral;
import com.intellij.json.psi.JsonElementGenerator;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.json.psi.JsonValue;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSetType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

  /** The types new image sets can be made of. */
  @NotNull
  public static List<ImageSetType> getSupportedTypes() {
    return Arrays.asList(ImageSetTypeEnum.values());
  }

  /** Removes the object from its array, with the comma and the line break that set it off from its neighbour. */
  public static void deleteObject(@NotNull JsonObject object) {
    deleteWithSeparator(object);
  }

  private static void deleteWithSeparator(@NotNull PsiElement element) {
    PsiElement prev = skipWhiteSpace(element.getPrevSibling(), false);
    PsiElement next = skipWhiteSpace(element.getNextSibling(), true);
    if (isComma(prev)) {
      element.getParent().deleteChildRange(prev, element);
    }
    else if (isComma(next)) {
      PsiElement last = next.getNextSibling() instanceof PsiWhiteSpace ? next.getNextSibling() : next;
      element.getParent().deleteChildRange(element, last);
    }
    else {
      element.delete();
    }
  }

  /**
   * Adds an object of each property map at the end of the array, one a line as Xcode writes Contents.json, indented as
   * the array's last value is (or one step inside the array's line).
   */
  public static void addObjects(@NotNull JsonArray array, @NotNull List<Map<String, String>> objects) {
    JsonElementGenerator generator = new JsonElementGenerator(array.getProject());
    List<JsonValue> values = array.getValueList();
    String indent = values.isEmpty() ? null : lineIndent(values.get(values.size() - 1));
    if (indent == null) {
      String outer = lineIndent(array.getParent() instanceof JsonProperty ? array.getParent() : array);
      indent = (outer == null ? "" : outer) + "  ";
    }
    StringBuilder text = new StringBuilder("[");
    for (JsonValue value : values) {
      text.append(text.length() > 1 ? "," : "").append("\n").append(indent).append(value.getText());
    }
    for (Map<String, String> object : objects) {
      text.append(text.length() > 1 ? "," : "").append("\n").append(indent).append("{");
      String separator = "\n";
      for (Map.Entry<String, String> property : object.entrySet()) {
        text.append(separator).append(indent).append("  \"").append(property.getKey()).append("\" : ").append(quote(property.getValue()));
        separator = ",\n";
      }
      text.append("\n").append(indent).append("}");
    }
    text.append("\n").append(indent, 0, Math.max(0, indent.length() - 2)).append("]");
    array.replace(generator.createValue(text.toString()));
  }

  /** The white space the element's line begins with; null where the element is not the first thing on its line. */
  @Nullable
  private static String lineIndent(@NotNull PsiElement element) {
    String text = element.getContainingFile().getText();
    int offset = element.getTextRange().getStartOffset();
    String before = text.substring(text.lastIndexOf('\n', offset - 1) + 1, offset);
    return before.isBlank() ? before : null;
  }

  @NotNull
  private static String quote(@NotNull String value) {
    return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }

  @Nullable
  private static PsiElement skipWhiteSpace(@Nullable PsiElement element, boolean forward) {
    while (element instanceof PsiWhiteSpace) element = forward ? element.getNextSibling() : element.getPrevSibling();
    return element;
  }

  private static boolean isComma(@Nullable PsiElement element) {
    return element != null && ",".equals(element.getText());
  }

  /**
   * Sets the property to the value (a string, a boolean), adding it where missing; a null value
   * removes it.
   */
  public static void setProperty(@NotNull JsonObject object, @NotNull String name, @Nullable Object value) {
    JsonProperty existing = object.findProperty(name);
    if (value == null) {
      if (existing != null) deleteWithSeparator(existing);
      return;
    }
    String text = value instanceof String ? quote((String)value) : String.valueOf(value);
    JsonElementGenerator generator = new JsonElementGenerator(object.getProject());
    JsonProperty property = generator.createProperty(name, text);
    List<JsonProperty> properties = object.getPropertyList();
    if (existing != null) {
      existing.replace(property);
    }
    else if (properties.isEmpty()) {
      object.addBefore(property, object.getLastChild());
    }
    else {
      // after the last property, a comma and the line break before that property
      JsonProperty last = properties.get(properties.size() - 1);
      PsiElement space = last.getPrevSibling() instanceof PsiWhiteSpace ? last.getPrevSibling() : null;
      PsiElement comma = object.addAfter(generator.createComma(), last);
      object.addAfter(property, space != null ? object.addAfter(space.copy(), comma) : comma);
    }
  }
}
