/*
 * Application-wide persisted settings for run configurations, stored in other.xml. getState hands
 * back the instance itself and loadState copies loaded values into it, so the public field is both
 * the live value and the saved state.
 */
package com.jetbrains.cidr.execution;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;

@State(
  name = "OCRunConfigurationsSettings",
  storages = @Storage(file = "$APP_CONFIG$/other.xml")
)
public class AppCodeRunConfigurationsSettings implements PersistentStateComponent<AppCodeRunConfigurationsSettings> {
  /**
   * When true, AppCodeRunner continues on a busy destination without prompting. The default false
   * means the user is asked first.
   */
  public boolean STOP_RUNNING_SESSION_AUTOMATICALLY = false;

  public static @NotNull AppCodeRunConfigurationsSettings getInstance() {
    return ServiceManager.getService(AppCodeRunConfigurationsSettings.class);
  }

  @Override
  public AppCodeRunConfigurationsSettings getState() {
    return this;
  }

  @Override
  public void loadState(AppCodeRunConfigurationsSettings state) {
    XmlSerializerUtil.copyBean(state, this);
  }
}
