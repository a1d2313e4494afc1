// Stand-in for the IDE platform: an SDK stored as an XML element (name, type, home path).
package com.intellij.openapi.projectRoots.impl;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkTypeId;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import org.jdom.Element;

/**
 * Unlike the platform's SDK, this one keeps its name, kind and home path as attributes of one
 * element rather than as child elements with a value attribute, and the kind it reads back is a
 * bare name, not a registered SDK type.
 */
public class ProjectJdkImpl implements Sdk {
  private String myName;
  private SdkTypeId myType;
  private String myHomePath;

  public ProjectJdkImpl(String name, SdkTypeId type) {
    myName = name;
    myType = type;
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public SdkTypeId getSdkType() {
    return myType;
  }

  @Override
  public String getHomePath() {
    return myHomePath;
  }

  private final java.util.Map<com.intellij.openapi.roots.OrderRootType, java.util.List<com.intellij.openapi.vfs.VirtualFile>> myRoots =
    new java.util.LinkedHashMap<>();

  @Override
  public com.intellij.openapi.projectRoots.SdkModificator getSdkModificator() {
    java.util.Map<com.intellij.openapi.roots.OrderRootType, java.util.List<com.intellij.openapi.vfs.VirtualFile>> pending = new java.util.LinkedHashMap<>();
    return new com.intellij.openapi.projectRoots.SdkModificator() {
      @Override
      public void addRoot(com.intellij.openapi.vfs.VirtualFile root, com.intellij.openapi.roots.OrderRootType rootType) {
        pending.computeIfAbsent(rootType, t -> new java.util.ArrayList<>()).add(root);
      }

      @Override
      public void commitChanges() {
        pending.forEach((type, roots) -> myRoots.computeIfAbsent(type, t -> new java.util.ArrayList<>()).addAll(roots));
        pending.clear();
      }
    };
  }

  @Override
  public String toString() {
    return myName;
  }

  public void writeExternal(Element element) throws WriteExternalException {
    element.setAttribute("name", myName == null ? "" : myName);
    if (myType != null) element.setAttribute("type", myType.getName());
    if (myHomePath != null) element.setAttribute("homePath", myHomePath);
  }

  /** Reads the name, kind and home path; an element without a name is invalid. */
  public void readExternal(Element element) throws InvalidDataException {
    String name = element.getAttributeValue("name");
    if (name == null) throw new InvalidDataException("SDK without a name");
    myName = name;
    String type = element.getAttributeValue("type");
    myType = type == null ? null : () -> type;
    myHomePath = element.getAttributeValue("homePath");
  }
}
