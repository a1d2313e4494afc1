/*
 * Holds application-level settings for the new Xcode project wizard, stored in
 * new_xcode_project.xml without roaming: the last used folder and a map of boolean or string
 * values. getState writes them as child elements of a "map" element, and loadState reads them
 * back, replacing everything in memory.
 */
package com.jetbrains.cidr.wizard;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.RoamingType;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.util.text.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(name = "XcodeNewProjectMetadata", storages = @Storage(value = "new_xcode_project.xml", roamingType = RoamingType.DISABLED))
public class NewXcodeProjectSettings implements PersistentStateComponent<Element> {

  private String myLastUsedFolder;
  /**
   * getData and setData both copy, so callers cannot change the stored map through their own
   * reference.
   */
  private Map<String, Object> myData = new HashMap<>();

  public static @NotNull NewXcodeProjectSettings getSettings() {
    return ApplicationManager.getApplication().getService(NewXcodeProjectSettings.class);
  }

  public @Nullable String getLastUsedFolder() {
    return myLastUsedFolder;
  }

  public void setLastUsedFolder(@Nullable final String lastUsedFolder) {
    // Blank or whitespace-only input becomes null, so getState then writes no lastUsedFolder
    // element.
    myLastUsedFolder = StringUtil.nullize(lastUsedFolder, true);
  }

  public Map<String, Object> getData() {
    return new HashMap<>(myData);
  }

  public void setData(final Map<String, Object> data) {
    myData = new HashMap<>(data);
  }

  @Override
  public Element getState() {
    final Element map = new Element("map");

    if (myLastUsedFolder != null) {
      final Element entry = new Element("lastUsedFolder");
      entry.setAttribute("path", myLastUsedFolder);
      map.addContent(entry);
    }

    // Booleans are written as "boolean" elements and come back as Boolean. Any other value is
    // written via toString as "string" and comes back as a String, so an Integer 3 reloads as "3".
    for (String key : myData.keySet()) {
      final Object value = myData.get(key);

      if (value instanceof Boolean) {
        final Element entry = new Element("boolean");
        entry.setAttribute("key", key);
        entry.setAttribute("value", value.toString());
        map.addContent(entry);
      }
      else {
        final Element entry = new Element("string");
        entry.setAttribute("key", key);
        entry.setAttribute("value", value.toString());
        map.addContent(entry);
      }
    }

    return map;
  }

  @Override
  public void loadState(@NotNull final Element state) {
    // Reset first, so elements missing from the saved state do not leave old values behind.
    myLastUsedFolder = null;
    myData.clear();

    Element e = state.getChild("lastUsedFolder");
    if (e != null) {
      setLastUsedFolder(e.getAttributeValue("path"));
    }

    // Booleans load before strings, so a key present in both ends up with the string value. Only
    // "true", in any case, parses to true.
    List<Element> ee = (List<Element>)state.getChildren("boolean");
    for (Element entry : ee) {
      myData.put(entry.getAttributeValue("key"), Boolean.valueOf(entry.getAttributeValue("value")));
    }
    ee = (List<Element>)state.getChildren("string");
    for (Element entry : ee) {
      myData.put(entry.getAttributeValue("key"), entry.getAttributeValue("value"));
    }
  }
}
