// Stand-in for the IDE platform: common icons of the platform (blank placeholders here).
package com.intellij.util;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public interface PlatformIcons {
  Icon DIRECTORY_CLOSED_ICON = IconLoader.getIcon("/nodes/folder.svg", PlatformIcons.class);
  Icon PUBLIC_ICON = IconLoader.getIcon("/nodes/c_public.svg", PlatformIcons.class);
  Icon PRIVATE_ICON = IconLoader.getIcon("/nodes/c_private.svg", PlatformIcons.class);
  Icon PROTECTED_ICON = IconLoader.getIcon("/nodes/c_protected.svg", PlatformIcons.class);
  Icon PACKAGE_LOCAL_ICON = IconLoader.getIcon("/nodes/c_plocal.svg", PlatformIcons.class);
  Icon ANNOTATION_TYPE_ICON = IconLoader.getIcon("/nodes/annotationtype.svg", PlatformIcons.class);
  Icon CLASS_ICON = IconLoader.getIcon("/nodes/class.svg", PlatformIcons.class);
  Icon METHOD_ICON = IconLoader.getIcon("/nodes/method.svg", PlatformIcons.class);
  Icon FIELD_ICON = IconLoader.getIcon("/nodes/field.svg", PlatformIcons.class);
  Icon VARIABLE_ICON = IconLoader.getIcon("/nodes/variable.svg", PlatformIcons.class);
  Icon PARAMETER_ICON = IconLoader.getIcon("/nodes/parameter.svg", PlatformIcons.class);
  Icon PROPERTY_ICON = IconLoader.getIcon("/nodes/property.svg", PlatformIcons.class);
  Icon FUNCTION_ICON = IconLoader.getIcon("/nodes/function.svg", PlatformIcons.class);
}
