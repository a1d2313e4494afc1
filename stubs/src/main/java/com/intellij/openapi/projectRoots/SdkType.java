// Stand-in for the IDE platform: a kind of SDK (registered as sdkType): where its home is, its version, name and roots.
package com.intellij.openapi.projectRoots;

import com.intellij.idea.PluginRegistry;
import org.jdom.Element;

public abstract class SdkType implements SdkTypeId {
  private final String myName;

  protected SdkType(String name) {
    myName = name;
  }

  /** The registered instance of the SDK type class. */
  public static <T extends SdkType> T findInstance(Class<T> sdkTypeClass) {
    for (com.intellij.idea.ExtensionBean bean : PluginRegistry.INSTANCE.beans("com.intellij.sdkType")) {
      if (sdkTypeClass.getName().equals(bean.getClassName())) return sdkTypeClass.cast(PluginRegistry.INSTANCE.instance(bean));
    }
    throw new IllegalStateException("No SDK type " + sdkTypeClass.getName() + " is registered");
  }

  @Override
  public String getName() {
    return myName;
  }

  public abstract String suggestHomePath();

  public abstract boolean isValidSdkHome(String path);

  public String getVersionString(String sdkHome) {
    return null;
  }

  public abstract String suggestSdkName(String currentSdkName, String sdkHome);

  public void setupSdkPaths(Sdk sdk) {
  }

  public abstract AdditionalDataConfigurable createAdditionalDataConfigurable(SdkModel sdkModel, SdkModificator sdkModificator);

  public abstract void saveAdditionalData(SdkAdditionalData additionalData, Element additional);

  public abstract String getPresentableName();
}
