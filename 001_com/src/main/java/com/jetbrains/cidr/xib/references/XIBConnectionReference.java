/*
 * Finds the class holding an outlet or action named in an XIB document. It maps the element to its
 * DOM object, takes a reference number from the enclosing connection through getRef, and looks
 * that number up in the document's data section. Root objects are checked first for an explicit
 * class name. Otherwise the number is mapped to an object ID through the object records, and that
 * ID to a custom class in the flattened properties. Integer.MAX_VALUE means "not found" for both
 * the reference and the object ID.
 */
package com.jetbrains.cidr.xib.references;

import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.GenericAttributeValue;
import com.jetbrains.cidr.xib.dom.IBConnection;
import com.jetbrains.cidr.xib.dom.IBData;
import com.jetbrains.cidr.xib.dom.IBObject;
import com.jetbrains.cidr.xib.dom.IBObjectRecord;
import com.jetbrains.cidr.xib.dom.IBObjectRecordsArray;
import com.jetbrains.cidr.xib.dom.IBRecordsGroup;
import com.jetbrains.cidr.xib.dom.IBRootObject;
import com.jetbrains.cidr.xib.dom.IBRootSection;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class XIBConnectionReference extends IBConnectionReference {
  public XIBConnectionReference(PsiElement element) {
    super(element);
  }

  @Override
  protected String whereToSearchMember() {
    PsiElement psi = getElement();
    // Only XML tags whose DOM element is an IBObject inside a connection are handled; anything
    // else yields null.
    if (!(psi instanceof XmlTag)) return null;

    XmlTag xmlTag = (XmlTag)psi;
    final DomManager domManager = DomManager.getDomManager(psi.getProject());
    DomElement domElement = domManager.getDomElement(xmlTag);
    if (!(domElement instanceof IBObject)) return null;

    IBObject object = (IBObject)domElement;
    IBConnection connection = object.findAncestor(IBConnection.class);
    if (connection == null) return null;
    int ref = getRef(connection);
    // getRef returns MAX_VALUE when the connection has no usable reference.
    if (ref == Integer.MAX_VALUE) return null;
    return figureOutClass(object, ref);
  }

  protected abstract int getRef(IBConnection connection);

  @Nullable
  protected static String figureOutClass(IBObject object, int ref) {
    String className = null;
    final IBData data = object.findAncestor(IBData.class);
    if (data != null) {
      className = findClassNameInRootObjects(ref, data);
      if (className == null) {
        className = findCustomClassInObjects(ref, data);
      }
    }
    return className;
  }

  @Nullable
  private static String findCustomClassInObjects(int ref, IBData data) {
    // Searches only sections with the OBJECTS role and returns the first custom class found for
    // the mapped ID. For example, ref 5 maps through a record to objectID 12, and the
    // flattened-properties entry for 12 supplies the class name.
    final List<IBRootSection> rootSections = data.gatherChildrenOfType(IBRootSection.class);
    for (IBRootSection section : rootSections) {
      if (section.getRole() == IBRootSection.Role.OBJECTS) {
        final List<IBRecordsGroup> groups = section.gatherChildrenOfType(IBRecordsGroup.class);
        int objectID = findObjectIdForRef(ref, groups);
        if (objectID != Integer.MAX_VALUE) {
          for (IBRecordsGroup group : groups) {
            if (group.getRole() == IBRecordsGroup.Role.FLATTEN_PROPERTIES) {
              PsiElement customClassName = group.getCustomClassNamesByObjectIDs().get(objectID);
              if (customClassName != null) return customClassName.getText();
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Only the first records array in each OBJECT_RECORDS group is scanned. When several records
   * share the ref, the last one seen wins, and MAX_VALUE is returned if none match.
   */
  private static int findObjectIdForRef(int ref, List<IBRecordsGroup> groups) {
    int objectID = Integer.MAX_VALUE;
    for (IBRecordsGroup group : groups) {
      if (group.getRole() != IBRecordsGroup.Role.OBJECT_RECORDS) continue;
      final List<IBObjectRecordsArray> arrays = group.gatherChildrenOfType(IBObjectRecordsArray.class);
      if (!arrays.isEmpty()) {
        final IBObjectRecordsArray array = arrays.get(0);
        final List<IBObjectRecord> records = array.gatherChildrenOfType(IBObjectRecord.class);
        for (IBObjectRecord record : records) {
          if (record.getRef() == ref) {
            objectID = record.getObjectID();
          }
        }
      }
    }
    return objectID;
  }

  @Nullable
  private static String findClassNameInRootObjects(int ref, IBData data) {
    final List<IBRootSection> rootSections = data.gatherChildrenOfType(IBRootSection.class);
    for (IBRootSection section : rootSections) {
      if (section.getRole() == IBRootSection.Role.ROOT_OBJECTS) {
        final List<IBRootObject> objects = section.gatherChildrenOfType(IBRootObject.class);
        for (IBRootObject object : objects) {
          final GenericAttributeValue id = object.getId();
          if (id != null) {
            // A root object with a null id value is skipped. The first matching root object that
            // has a class name element supplies the result.
            final Integer value = (Integer)id.getValue();
            if (value != null && value.intValue() == ref) {
              final PsiElement className = object.getClassNamePsiElement();
              if (className != null) return className.getText();
            }
          }
        }
      }
    }
    return null;
  }
}
