/*
 * A DOM group whose key attribute picks one of three roles, and the role decides which wrapper
 * classes its object, array and string children get. For flattened properties it builds a map from
 * object ID to the element holding that object's custom class name, and reports a class reference
 * for any context whose text matches one of those names.
 */
package com.jetbrains.cidr.xib.dom;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomElementVisitor;
import com.intellij.util.xml.XmlName;
import com.intellij.util.xml.reflect.DomExtensionsRegistrar;
import com.jetbrains.cidr.xib.references.XIBClassReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public abstract class IBRecordsGroup extends IBObject {
  public enum Role {
    CONNECTION_RECORDS,
    OBJECT_RECORDS,
    FLATTEN_PROPERTIES
  }

  public Role getRole() {
    Role role = null;
    // Any other key, including a missing one, leaves the role null.
    final String keyAttr = getKey().getValue();
    if ("connectionRecords".equals(keyAttr)) {
      role = Role.CONNECTION_RECORDS;
    }
    else if ("objectRecords".equals(keyAttr)) {
      role = Role.OBJECT_RECORDS;
    }
    else if ("flattenedProperties".equals(keyAttr)) {
      role = Role.FLATTEN_PROPERTIES;
    }
    return role;
  }

  private static final String CUSTOM_CLASS_NAME = "CustomClassName";

  @Override
  public void registerExtensions(DomExtensionsRegistrar registrar) {
    super.registerExtensions(registrar);
    final XmlName objectName = new XmlName("object");
    final Role role = getRole();
    // A group without a role gets only the base string extension.
    if (role != null) {
      switch (role) {
        case CONNECTION_RECORDS:
          registrar.registerCollectionChildrenExtension(objectName, IBConnectionRecord.class);
          break;
        case OBJECT_RECORDS:
          registrar.registerCollectionChildrenExtension(objectName, IBObjectRecordsArray.class);
          registrar.registerCollectionChildrenExtension(new XmlName("array"), IBObjectRecordsArray.class);
          break;
        case FLATTEN_PROPERTIES:
          registrar.registerCollectionChildrenExtension(objectName, IBFlattenPropertiesNSArray.class);
          registrar.registerCollectionChildrenExtension(new XmlName("string"), IBStringWithKey.class);
          break;
      }
    }
  }

  @Override
  public PsiReference getPsiReference(PsiElement context) {
    if (getRole() == Role.FLATTEN_PROPERTIES) {
      // The map is rebuilt on each call; when no name matches, the search continues through the
      // parent chain.
      Map<Integer, PsiElement> classNamesByObjectIDs = getCustomClassNamesByObjectIDs();
      if (classNamesByObjectIDs != null) {
        for (PsiElement element : classNamesByObjectIDs.values()) {
          if (check(context, element)) {
            return new XIBClassReference(context);
          }
        }
      }
    }
    return super.getPsiReference(context);
  }

  @Nullable
  public Map<Integer, PsiElement> getCustomClassNamesByObjectIDs() {
    List<List<PsiElement>> iblistsOfStrings = new ArrayList<>();
    acceptChildren(new DomElementVisitor() {
      @Override
      public void visitDomElement(DomElement e) {
        if (e instanceof IBFlattenPropertiesNSArray) {
          IBFlattenPropertiesNSArray array = (IBFlattenPropertiesNSArray)e;
          iblistsOfStrings.add(array.getStrings());
        }
      }
    });

    Map<Integer, PsiElement> res = new HashMap<>();
    // The pairing needs exactly two arrays of equal length, the first holding keys and the second
    // values: keys ["5.CustomClassName", "5.frame"] with values [MyView, ...] map 5 to the MyView
    // text node. Any other shape skips this step.
    if (iblistsOfStrings.size() == 2 && iblistsOfStrings.get(0).size() == iblistsOfStrings.get(1).size()) {
      for (int i = 0; i < iblistsOfStrings.get(0).size(); i++) {
        PsiElement element = iblistsOfStrings.get(0).get(i);
        if (element != null) {
          Pair<Integer, String> pair = parseKeyPair(element.getText());
          if (pair != null && CUSTOM_CLASS_NAME.equals(pair.second)) {
            PsiElement classNameElement = iblistsOfStrings.get(1).get(i);
            // The value may be null when the matching slot in the second array isn't a string with
            // text.
            res.put(pair.first, classNameElement);
          }
        }
      }
    }

    // Keyed string children are read after the arrays, so for the same object ID their value
    // replaces the paired one.
    final List<IBStringWithKey> strings = gatherChildrenOfType(IBStringWithKey.class);
    for (IBStringWithKey string : strings) {
      PsiElement value = string.getValueElement();
      if (value != null) {
        Pair<Integer, String> pair = parseKeyPair(string.getKey().getValue());
        if (pair != null) {
          if (pair.second.equals(CUSTOM_CLASS_NAME)) {
            res.put(pair.first, value);
          }
        }
      }
    }

    // An empty map means no custom class names were found.
    return res;
  }

  /**
   * Splits a key of the form %d.%s into its number and its name.
   */
  @Nullable
  private static Pair<Integer, String> parseKeyPair(String s) {
    // A key "12.CustomClassName" gives (12, CustomClassName); with more dots only the first two
    // pieces are used, fewer than two pieces gives null, and a non-numeric first piece throws
    // NumberFormatException.
    String[] substrings = s.trim().split("\\.");
    if (substrings.length >= 2) {
      int integer = Integer.parseInt(substrings[0]);
      String referencedClassName = substrings[1];
      return new Pair<>(integer, referencedClassName);
    }
    return null;
  }
}
