package com.jetbrains.cidr.xcode.frameworks.buildSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One build setting a build system declares (an "Options"/"Properties" entry of its specification): its name,
 * value type, UI type, category and default value.
 */
public class BuildSettingSpecification {
  public enum Type {
    STRING, BOOLEAN, STRING_LIST, PATH, PATH_LIST, ENUM
  }

  @NotNull private final Type myType;
  @NotNull private final String myName;
  @Nullable private final String myUiType;
  @Nullable private final String myCategory;
  @Nullable private final Object myDefaultValue;

  public BuildSettingSpecification(@NotNull Type type,
                                   @NotNull String name,
                                   @Nullable String uiType,
                                   @Nullable String category,
                                   @Nullable Object defaultValue) {
    myType = type;
    myName = name;
    myUiType = uiType;
    myCategory = category;
    myDefaultValue = defaultValue;
  }

  @NotNull
  public Type getType() {
    return myType;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @Nullable
  public String getUiType() {
    return myUiType;
  }

  @Nullable
  public String getCategory() {
    return myCategory;
  }

  @Nullable
  public Object getDefaultValue() {
    return myDefaultValue;
  }

  /** The setting that names the SDK ({@code SDKROOT}). */
  public boolean isSDKSetting() {
    return BuildSettingNames.SDKROOT.equals(myName);
  }

  /** A setting whose value is a list of architectures ({@code ARCHS}, {@code VALID_ARCHS}). */
  public boolean isArchitecturesSetting() {
    return BuildSettingNames.ARCHS.equals(myName) || BuildSettingNames.VALID_ARCHS.equals(myName);
  }

  @Override
  public String toString() {
    return myName + ": " + myType + (myDefaultValue == null ? "" : " = " + myDefaultValue);
  }
}
