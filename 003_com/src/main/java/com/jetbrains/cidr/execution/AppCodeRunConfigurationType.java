/*
 * Base for Xcode run configuration types. The constructor registers one factory that applies only
 * to Xcode projects; its template configurations are built by the subclass and then extended by
 * the run-configuration extension manager. Subclasses choose which targets they accept through
 * selectTargets, which getTargets and isCompatibleWith rely on, and the static helpers list every
 * registered type of this kind.
 */
package com.jetbrains.cidr.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeBase;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NotNullFactory;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AppCodeRunConfigurationType extends ConfigurationTypeBase {
  protected AppCodeRunConfigurationType(@NotNull @NonNls String id,
                                        @NotNull @NonNls final String defaultFactoryId,
                                        @NotNull @Nls String name,
                                        @NotNull @Nls String description,
                                        @NotNull NotNullFactory<Icon> icon) {
    // The icon factory is wrapped so the icon is created lazily.
    super(id, name, description, NotNullLazyValue.createValue(icon));
    addFactory(new ConfigurationFactory(this) {
      @Override
      public boolean isApplicable(@NotNull Project project) {
        return XcodeMetaData.isXcodeProject(project);
      }

      @Override
      @NotNull
      public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
        // Inside the anonymous factory, this is the factory itself, which is passed to the
        // subclass.
        final AppCodeRunConfiguration result = AppCodeRunConfigurationType.this.createRunConfiguration(project, this);
        AppCodeRunConfigurationExtensionManager.Companion.getInstance().extendTemplateConfiguration(result);
        return result;
      }

      @NotNull
      @NonNls
      @Override
      public String getId() {
        // The factory id comes from the constructor argument.
        return defaultFactoryId;
      }

      @Override
      public boolean isEditableInDumbMode() {
        // Defers to the type's own overridable method, which returns false unless a subclass
        // changes it.
        return AppCodeRunConfigurationType.this.isEditableInDumbMode();
      }

    });
  }

  protected boolean isEditableInDumbMode() {
    return false;
  }

  @NotNull
  protected abstract AppCodeRunConfiguration createRunConfiguration(@NotNull Project project, @NotNull ConfigurationFactory factory);

  public abstract SettingsEditor<? extends AppCodeRunConfiguration> createEditor(@NotNull Project project);

  /**
   * A null target is never compatible; otherwise the target must be among those selected for its
   * own project.
   */
  public boolean isCompatibleWith(@Nullable PBXTarget target) {
    return target != null && getTargets(target.getFile().getProject()).contains(target);
  }

  @NotNull
  public List<PBXTarget> getTargets(@NotNull Project project) {
    final XcodeMetaData xcodeMetaData = XcodeMetaData.getInstanceIfCreated(project);
    // When no metadata instance is returned, the result is an empty list.
    return xcodeMetaData != null ? selectTargets(xcodeMetaData.getTargets(null)) : Collections.emptyList();
  }

  @NotNull
  protected abstract List<PBXTarget> selectTargets(@NotNull List<PBXTarget> targets);

  /**
   * Every destination is accepted here; subclasses can narrow this.
   */
  public boolean isCompatibleWith(@NotNull BuildDestination each) {
    return true;
  }

  @NotNull
  public AppCodeBuildConfigurationHelper getHelper(@NotNull Project project) {
    return new AppCodeBuildConfigurationHelper(this, project);
  }

  public ConfigurationFactory getFactory() {
    // The factory added in the constructor is the first registered one.
    return getConfigurationFactories()[0];
  }

  @NotNull
  public static List<AppCodeRunConfigurationType> getConfigurationTypes(@NotNull Project project) {
    return getConfigurationTypes();
  }

  @NotNull
  public static List<AppCodeRunConfigurationType> getConfigurationTypes() {
    // mapNotNull drops every registered type that is not an AppCodeRunConfigurationType.
    return ContainerUtil.mapNotNull(
      ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList(),
      configurationType -> configurationType instanceof AppCodeRunConfigurationType ? (AppCodeRunConfigurationType)configurationType : null
    );
  }
}
