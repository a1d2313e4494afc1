/*
 * Holds the application-wide Ruby SDK chosen for CocoaPods and saves it to an XML file in the
 * application config directory. getState writes the SDK under a GemSDK child element. loadState
 * reads that element into a temporary SDK, then keeps the entry of the SDK table that has the same
 * name and type, not the deserialized copy. Every call to setGemSdk that counts as a change
 * notifies listeners through CocoaPodsUtils.fireSDKChanged.
 */
package com.jetbrains.cidr.cocoapods;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;

@State(name = "CocoaPodsSettings",
       storages = {@Storage(file = "$APP_CONFIG$/cocoapods.xml")}
)
public class CocoaPodsSettings implements PersistentStateComponent<Element> {
  public static final String GEM_SDK = "GemSDK";

  @NotNull
  public static CocoaPodsSettings getInstance() {
    return ServiceManager.getService(CocoaPodsSettings.class);
  }

  public static final Logger LOG = Logger.getInstance("com.jetbrains.cidr.cocoapods.CocoaPodsSettings");

  // Declared volatile so other threads read the latest value. Only ProjectJdkImpl instances are
  // kept here.
  @Nullable
  private volatile ProjectJdkImpl gemSdk;

  @Nullable
  public ProjectJdkImpl getGemSdk() {
    return gemSdk;
  }

  public void setGemSdk(@Nullable final Sdk gemSdk) {
    // Identity is compared with the argument before the cast. An Sdk that is not a ProjectJdkImpl
    // therefore counts as a change, and null is stored.
    final boolean changed = (this.gemSdk != gemSdk);
    this.gemSdk = gemSdk instanceof ProjectJdkImpl ? (ProjectJdkImpl)gemSdk : null;
    if (changed) CocoaPodsUtils.fireSDKChanged();
  }

  @Nullable
  @Override
  public Element getState() {
    final Element element = new Element("CocoaPodsSettings");

    // The volatile field is read once, so the null check and the write use the same SDK.
    final ProjectJdkImpl sdk = gemSdk;
    if (sdk != null) {
      final Element sdkElem = new Element(GEM_SDK);
      try {
        sdk.writeExternal(sdkElem);
        element.addContent(sdkElem);
      }
      catch (WriteExternalException e) {
        LOG.error(e);
      }
    }
    return element;
  }

  @Override
  public void loadState(final Element state) {
    // Clearing first means an unreadable or non-Ruby entry leaves no SDK selected. It also fires
    // the change notification when an SDK was set before.
    setGemSdk(null);
    final Element sdkElem = state.getChild(GEM_SDK);
    if (sdkElem != null) {
      // This throwaway SDK is only used to read the stored name and type.
      final ProjectJdkImpl sdk = new ProjectJdkImpl(null, null);
      try {
        sdk.readExternal(sdkElem);
      }
      catch (InvalidDataException e) {
        LOG.warn(e);
        return;
      }
      // Only Ruby SDKs are restored. findJdk returns null when no SDK with that name and type is
      // registered, and that leaves the setting empty.
      if (RubySdkType.getInstance().equals(sdk.getSdkType())) {
        setGemSdk(ProjectJdkTable.getInstance().findJdk(sdk.getName(), sdk.getSdkType().getName()));
      }
    }
  }
}
