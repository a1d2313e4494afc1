// Stand-in for the IDE platform: the table of the SDKs the host knows, as the platform keeps it in the config folder
// (options/jdk.table.xml: `<jdk>` entries with `<name value>`, `<type value>`, `<homePath value>`), read anew when
// that file changes.
package com.intellij.openapi.projectRoots;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.util.InvalidDataException;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProjectJdkTable {
  private static final ProjectJdkTable INSTANCE = new ProjectJdkTable();
  private final List<Sdk> mySdks = new ArrayList<>();
  private String myReadFrom;
  private long myReadStamp;

  public static ProjectJdkTable getInstance() {
    return INSTANCE;
  }

  private synchronized List<Sdk> sdks() {
    File file = new File(PathManager.getConfigPath(), "options/jdk.table.xml");
    if (file.getPath().equals(myReadFrom) && file.lastModified() == myReadStamp) return mySdks;
    myReadFrom = file.getPath();
    myReadStamp = file.lastModified();
    mySdks.clear();
    if (!file.isFile()) return mySdks;
    try {
      for (Object o : new SAXBuilder().build(file).getRootElement().getChildren("component")) {
        Element component = (Element)o;
        if (!"ProjectJdkTable".equals(component.getAttributeValue("name"))) continue;
        for (Object j : component.getChildren("jdk")) {
          Element jdk = (Element)j;
          Element entry = new Element("jdk");
          for (String field : new String[]{"name", "type", "homePath"}) {
            Element child = jdk.getChild(field);
            if (child != null && child.getAttributeValue("value") != null) entry.setAttribute(field, child.getAttributeValue("value"));
          }
          ProjectJdkImpl sdk = new ProjectJdkImpl(null, null);
          sdk.readExternal(entry);
          mySdks.add(sdk);
        }
      }
    }
    catch (InvalidDataException | org.jdom.JDOMException | java.io.IOException e) {
      throw new IllegalStateException("Cannot read the SDK table " + file + ": " + e.getMessage(), e);
    }
    return mySdks;
  }

  /** The SDK of that name and kind; null where the table has none. */
  public Sdk findJdk(String name, String type) {
    for (Sdk each : sdks()) {
      if (each.getName().equals(name) && each.getSdkType() != null && each.getSdkType().getName().equals(type)) return each;
    }
    return null;
  }

  /** Adds an SDK for this run (the table file is not written). */
  public synchronized void addJdk(Sdk sdk) {
    sdks().add(sdk);
  }

  public synchronized void removeJdk(Sdk sdk) {
    sdks().remove(sdk);
  }

  public Sdk[] getAllJdks() {
    return sdks().toArray(new Sdk[0]);
  }

  public List<Sdk> getSdksOfType(SdkTypeId type) {
    List<Sdk> result = new ArrayList<>();
    for (Sdk each : sdks()) if (each.getSdkType() != null && each.getSdkType().getName().equals(type.getName())) result.add(each);
    return result;
  }
}
