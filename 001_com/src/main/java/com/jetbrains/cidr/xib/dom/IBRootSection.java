/*
 * A DOM section whose key attribute selects whether its object, array and dictionary children are
 * typed as root objects or as record groups.
 */
package com.jetbrains.cidr.xib.dom;

import com.intellij.util.xml.XmlName;
import com.intellij.util.xml.reflect.DomExtensionsRegistrar;

import org.jetbrains.annotations.Nullable;

public abstract class IBRootSection extends IBObject {
  public enum Role {
    ROOT_OBJECTS,
    OBJECTS
  }

  @Nullable
  public Role getRole() {
    final String key = getKey().getValue();
    // RootObjects is tested first because such a key also contains Objects and would otherwise be
    // taken as OBJECTS.
    if (key.contains("RootObjects")) {
      return Role.ROOT_OBJECTS;
    }
    else if (key.contains("Objects")) {
      return Role.OBJECTS;
    }
    return null;
  }


  @Override
  public void registerExtensions(DomExtensionsRegistrar registrar) {
    super.registerExtensions(registrar);

    final Role role = getRole();
    Class c;
    if (role == Role.ROOT_OBJECTS) {
      c = IBRootObject.class;
    }
    else if (role == Role.OBJECTS) {
      c = IBRecordsGroup.class;
    }
    else {
      // A key matching neither role registers no extra children.
      return;
    }

    XmlName name = new XmlName("object");
    registrar.registerCollectionChildrenExtension(name, c);
    name = new XmlName("array");
    registrar.registerCollectionChildrenExtension(name, c);
    name = new XmlName("dictionary");
    registrar.registerCollectionChildrenExtension(name, c);
  }
}
