// Stand-in for the C-family engine's Apple SDK layer: the application's SDK list, implemented by the plug-in
// (an application service registered for this class).
package com.jetbrains.apple.sdk;

import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public abstract class AppleSdkManagerBase {
  @NotNull
  public static AppleSdkManagerBase getInstance() {
    return ApplicationManager.getApplication().getService(AppleSdkManagerBase.class);
  }

  @Nullable
  public abstract AppleSdkBase findSdk(@NotNull String name);

  @Nullable
  public abstract AppleSdkBase findSdkByPath(@Nullable String path);

  /** The SDKs Swift packages build for. */
  @NotNull
  public abstract List<? extends AppleSdkBase> getSwiftSdks();

  /** The SDK of the machine itself. */
  @Nullable
  public abstract AppleSdkBase getHostSwiftSdk();
}
