/*
 * Persists, at application level, the last folder used for a new Xcode project and a map of stored
 * values, as an XML element. Booleans are written as boolean entries and every other value as a
 * string through toString, so after a reload each stored value is either a Boolean or a String.
 * getData and setData copy the map in both directions.
 */
package com.jetbrains.cidr.wizard;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.HashMap;

import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(
  name = "XcodeNewProjectMetadata",
  storages = {@Storage(file = "$APP_CONFIG$/new_xcode_project.xml")}
)
public class NewXcodeProjectSettings implements PersistentStateComponent<Element> {
  private String lastUsedFolder;
  // Values keyed by name; after loadState, each one is a Boolean or a String.
  private Map<String, Object> storedValues = new HashMap<String, Object>();

  @NotNull
  public static NewXcodeProjectSettings getSettings() {
    NewXcodeProjectSettings settings = ServiceManager.getService(NewXcodeProjectSettings.class);
    return settings;
  }

  @Nullable
  public String getLastUsedFolder() {
    return lastUsedFolder;
  }

  public void setLastUsedFolder(@Nullable String folder) {
    // nullize with true turns an empty or whitespace-only path into null, so the folder is then
    // left out of the saved state.
    lastUsedFolder = StringUtil.nullize(folder, true);
  }

  public Map<String, Object> getData() {
    // A copy, so changes to the returned map do not reach the stored values.
    return new HashMap<String, Object>(storedValues);
  }

  public void setData(Map<String, Object> data) {
    // Stores a copy, so later changes to the argument map are not seen here.
    this.storedValues = new HashMap<String, Object>(data);
  }

  @Override
  public Element getState() {
    Element element = new Element("map");
    // The lastUsedFolder child is written only when a folder is set.
    if (lastUsedFolder != null) {
      final Element lastUsed = new Element("lastUsedFolder");
      lastUsed.setAttribute("path", lastUsedFolder);

      element.addContent(lastUsed);
    }
    // Example: "swift" mapped to Boolean true is written as boolean key="swift" value="true",
    // while an Integer 3 is written as a string entry with value "3" and reloads as the string
    // "3".
    for (String key : storedValues.keySet()) {
      final Object data = storedValues.get(key);
      if (data instanceof Boolean) {
        final Element child = new Element("boolean");
        child.setAttribute("key", key);
        child.setAttribute("value", data.toString());
        element.addContent(child);
      }
      else {
        final Element child = new Element("string");
        child.setAttribute("key", key);
        child.setAttribute("value", data.toString());
        element.addContent(child);

      }
    }
    return element;
  }

  @Override
  public void loadState(Element state) {
    // Both fields are reset first, so nothing from the previous state survives a load.
    lastUsedFolder = null;
    storedValues.clear();
    Element lastUsed = state.getChild("lastUsedFolder");
    if (lastUsed != null) {
      // Goes through the setter, so a blank path is normalized to null.
      setLastUsedFolder(lastUsed.getAttributeValue("path"));
    }

    for (Object child : state.getChildren("boolean")) {
      if (child instanceof Element) {
        Element currentEntry = (Element)child;
        // Boolean.valueOf yields true only for "true" in any case; a missing value attribute gives
        // false.
        storedValues.put(currentEntry.getAttributeValue("key"), Boolean.valueOf(currentEntry.getAttributeValue("value")));
      }
    }

    // String entries are loaded after booleans, so a key present in both keeps the string value.
    for (Object child : state.getChildren("string")) {
      if (child instanceof Element) {
        Element currentEntry = (Element)child;
        storedValues.put(currentEntry.getAttributeValue("key"), currentEntry.getAttributeValue("value"));
      }
    }
  }
}
