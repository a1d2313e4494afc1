// Stand-in for the C-family engine's icon holder: the C-family engine's code-insight icons (blank placeholders).
package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public final class CidrLangIcons {
  private CidrLangIcons() {
  }

  public static final Icon FileType_c = IconLoader.getIcon("/icons/CidrLangIcons/FileType_c.svg", CidrLangIcons.class);
  public static final Icon FileType_cpp = IconLoader.getIcon("/icons/CidrLangIcons/FileType_cpp.svg", CidrLangIcons.class);
  public static final Icon FileType_h = IconLoader.getIcon("/icons/CidrLangIcons/FileType_h.svg", CidrLangIcons.class);
  public static final Icon FileType_m = IconLoader.getIcon("/icons/CidrLangIcons/FileType_m.svg", CidrLangIcons.class);
  public static final Icon CodeAssistantActor = IconLoader.getIcon("/icons/CidrLangIcons/CodeAssistantActor.svg", CidrLangIcons.class);
  public static final Icon CodeAssistantActorExtension = IconLoader.getIcon("/icons/CidrLangIcons/CodeAssistantActorExtension.svg", CidrLangIcons.class);
  public static final Icon CodeAssistantClass = IconLoader.getIcon("/icons/CidrLangIcons/CodeAssistantClass.svg", CidrLangIcons.class);
  public static final Icon CodeAssistantClassExtension = IconLoader.getIcon("/icons/CidrLangIcons/CodeAssistantClassExtension.svg", CidrLangIcons.class);
  public static final Icon CodeAssistantEnum = IconLoader.getIcon("/icons/CidrLangIcons/CodeAssistantEnum.svg", CidrLangIcons.class);
  public static final Icon CodeAssistantEnumConst = IconLoader.getIcon("/icons/CidrLangIcons/CodeAssistantEnumConst.svg", CidrLangIcons.class);
  public static final Icon CodeAssistantEnumExtension = IconLoader.getIcon("/icons/CidrLangIcons/CodeAssistantEnumExtension.svg", CidrLangIcons.class);
  public static final Icon CodeAssistantField = IconLoader.getIcon("/icons/CidrLangIcons/CodeAssistantField.svg", CidrLangIcons.class);
  public static final Icon CodeAssistantFieldOptional = IconLoader.getIcon("/icons/CidrLangIcons/CodeAssistantFieldOptional.svg", CidrLangIcons.class);
  public static final Icon CodeAssistantFunction = IconLoader.getIcon("/icons/CidrLangIcons/CodeAssistantFunction.svg", CidrLangIcons.class);
  public static final Icon CodeAssistantGlobal = IconLoader.getIcon("/icons/CidrLangIcons/CodeAssistantGlobal.svg", CidrLangIcons.class);
  public static final Icon CodeAssistantLocal = IconLoader.getIcon("/icons/CidrLangIcons/CodeAssistantLocal.svg", CidrLangIcons.class);
  public static final Icon CodeAssistantMember = IconLoader.getIcon("/icons/CidrLangIcons/CodeAssistantMember.svg", CidrLangIcons.class);
  public static final Icon CodeAssistantMemberOptional = IconLoader.getIcon("/icons/CidrLangIcons/CodeAssistantMemberOptional.svg", CidrLangIcons.class);
  public static final Icon CodeAssistantOperator = IconLoader.getIcon("/icons/CidrLangIcons/CodeAssistantOperator.svg", CidrLangIcons.class);
  public static final Icon CodeAssistantParameter = IconLoader.getIcon("/icons/CidrLangIcons/CodeAssistantParameter.svg", CidrLangIcons.class);
  public static final Icon CodeAssistantProperty = IconLoader.getIcon("/icons/CidrLangIcons/CodeAssistantProperty.svg", CidrLangIcons.class);
  public static final Icon CodeAssistantPropertyOptional = IconLoader.getIcon("/icons/CidrLangIcons/CodeAssistantPropertyOptional.svg", CidrLangIcons.class);
  public static final Icon CodeAssistantProtocol = IconLoader.getIcon("/icons/CidrLangIcons/CodeAssistantProtocol.svg", CidrLangIcons.class);
  public static final Icon CodeAssistantProtocolExtension = IconLoader.getIcon("/icons/CidrLangIcons/CodeAssistantProtocolExtension.svg", CidrLangIcons.class);
  public static final Icon CodeAssistantStruct = IconLoader.getIcon("/icons/CidrLangIcons/CodeAssistantStruct.svg", CidrLangIcons.class);
  public static final Icon CodeAssistantStructExtension = IconLoader.getIcon("/icons/CidrLangIcons/CodeAssistantStructExtension.svg", CidrLangIcons.class);
  public static final Icon CodeAssistantType = IconLoader.getIcon("/icons/CidrLangIcons/CodeAssistantType.svg", CidrLangIcons.class);
  public static final Icon FileType = IconLoader.getIcon("/icons/CidrLangIcons/FileType.svg", CidrLangIcons.class);
  public static final Icon Framework = IconLoader.getIcon("/icons/CidrLangIcons/Framework.svg", CidrLangIcons.class);
}
