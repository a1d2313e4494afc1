/*
 * Declares a workspace component whose persisted state is a JDOM Element, together with a static
 * helper that turns a numeric index into a failed null-contract report. The helper runs the same
 * index through five parallel switches. They choose, in order, a message template, the size of the
 * argument array, the first format argument, the second format argument, and an optional third
 * one. A last switch then picks the exception type. One shared set of indices describes a method
 * that returned null and ends in IllegalStateException. Every other index, including any value
 * listed in no case at all, describes a null argument and ends in IllegalArgumentException.
 */
package com.jetbrains.cidr.xcode.model;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.SettingsSavingComponent;
import com.intellij.openapi.components.Storage;
import com.jetbrains.cidr.project.workspace.CidrWorkspace;

import org.jdom.Element;

/**
 * Registers the component's persisted state under the name XcodeMetaData in the storage file
 * xcode.xml. Through the PersistentStateComponent contract the platform hands that state over as a
 * JDOM Element when saving and passes it back when loading.
 */
@com.intellij.openapi.components.State(name = "XcodeMetaData", storages = @Storage("xcode.xml"))
public final class XcodeMetaData extends CidrWorkspace implements SettingsSavingComponent, PersistentStateComponent<Element>, CoreXcodeWorkspace, Disposable {

  /**
   * Throws the exception for a null @NotNull argument or a null @NotNull return value.
   * The index selects the message template and the parameter, method and class names.
   */
  private static void reportNullViolation(int index) {
    // The two templates differ in slot count: the return-null form has two %s slots (class, then
    // method), and the argument form has three (parameter, class, method). So the template and the
    // argument count must pick the same branch for every index, or the formatted message loses or
    // misplaces a value.
    String template;
    // This case list is the return-null set, and the argCount, args[0], args[2] and throw switches
    // repeat it word for word. Each index in it also gets its own method name in the args[1]
    // switch. Adding or dropping an index in one list but not the others breaks the link between
    // template, array size, filled slots and exception type.
    switch (index) {
      case 1:
      case 8:
      case 10:
      case 12:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 24:
      case 25:
      case 26:
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
      case 42:
      case 45:
      case 53:
      case 74:
      case 84:
      case 85:
      case 86:
      case 87:
      case 88:
      case 89:
      case 90:
      case 91:
      case 92:
      case 93:
      case 94:
      case 95:
      case 96:
      case 97:
      case 98:
      case 99:
      case 100:
      case 101:
      case 103:
      case 105:
      case 107:
      case 108:
      case 110:
      case 111:
      case 112:
      case 113:
      case 114:
      case 116:
      case 117:
      case 118:
      case 119:
      case 120:
      case 121:
      case 122:
      case 123:
      case 124:
      case 125:
      case 127:
      case 129:
      case 130:
      case 131:
      case 132:
      case 135:
      case 137:
      case 138:
      case 146:
      case 148:
      case 149:
      case 150:
      case 152:
      case 155:
      case 156:
      case 157:
      case 166:
      case 167:
      case 169:
      case 175:
      case 177:
      case 180:
      case 182:
      case 184:
        // Example: index 1 builds "@NotNull method
        // com/jetbrains/cidr/xcode/model/XcodeMetaData.getInstance must not return null", because
        // args[0] is the class path and args[1] is "getInstance".
        template = "@NotNull method %s.%s must not return null";
        break;
      default:
        // Example: index 2 builds "Argument for @NotNull parameter 'configuration' of
        // com/jetbrains/cidr/xcode/model/XcodeMetaData.getInstance must not be null". Here args[0]
        // is "configuration", and args[1] and args[2] fall through to their defaults.
        template = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
        break;
    }
    // The array size tracks the template. If an index got the three-slot template but a two-entry
    // array, String.format would throw MissingFormatArgumentException instead of returning a
    // message. If an index got a two-entry array while the args[2] switch still stored into it,
    // that store would throw ArrayIndexOutOfBoundsException.
    int argCount;
    switch (index) {
      case 1:
      case 8:
      case 10:
      case 12:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 24:
      case 25:
      case 26:
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
      case 42:
      case 45:
      case 53:
      case 74:
      case 84:
      case 85:
      case 86:
      case 87:
      case 88:
      case 89:
      case 90:
      case 91:
      case 92:
      case 93:
      case 94:
      case 95:
      case 96:
      case 97:
      case 98:
      case 99:
      case 100:
      case 101:
      case 103:
      case 105:
      case 107:
      case 108:
      case 110:
      case 111:
      case 112:
      case 113:
      case 114:
      case 116:
      case 117:
      case 118:
      case 119:
      case 120:
      case 121:
      case 122:
      case 123:
      case 124:
      case 125:
      case 127:
      case 129:
      case 130:
      case 131:
      case 132:
      case 135:
      case 137:
      case 138:
      case 146:
      case 148:
      case 149:
      case 150:
      case 152:
      case 155:
      case 156:
      case 157:
      case 166:
      case 167:
      case 169:
      case 175:
      case 177:
      case 180:
      case 182:
      case 184:
        // Two entries, class then method, matching the two %s slots of the return-null template.
        argCount = 2;
        break;
      default:
        // Three entries, parameter then class then method, matching the argument template.
        argCount = 3;
        break;
    }
    // Every slot below argCount gets filled, because each switch that writes a slot has a default
    // branch. Only the return-null set skips index 2, and its array has no such slot.
    Object[] args = new Object[argCount];
    // Fills the first %s: the class path for the return-null set, otherwise the parameter name.
    // One parameter name can serve several methods, told apart by args[2]. For example, 40, 43, 55
    // and 59 all name "toReload" but pair with loadWorkspaceAndProjects,
    // doLoadWorkspaceAndProjects, collectAllProjects and doCollectLinkedProjects.
    switch (index) {
      case 1:
      case 8:
      case 10:
      case 12:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 24:
      case 25:
      case 26:
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
      case 42:
      case 45:
      case 53:
      case 74:
      case 84:
      case 85:
      case 86:
      case 87:
      case 88:
      case 89:
      case 90:
      case 91:
      case 92:
      case 93:
      case 94:
      case 95:
      case 96:
      case 97:
      case 98:
      case 99:
      case 100:
      case 101:
      case 103:
      case 105:
      case 107:
      case 108:
      case 110:
      case 111:
      case 112:
      case 113:
      case 114:
      case 116:
      case 117:
      case 118:
      case 119:
      case 120:
      case 121:
      case 122:
      case 123:
      case 124:
      case 125:
      case 127:
      case 129:
      case 130:
      case 131:
      case 132:
      case 135:
      case 137:
      case 138:
      case 146:
      case 148:
      case 149:
      case 150:
      case 152:
      case 155:
      case 156:
      case 157:
      case 166:
      case 167:
      case 169:
      case 175:
      case 177:
      case 180:
      case 182:
      case 184:
        // The class is written in slash-separated form here. It is the first %s of the return-null
        // template, so that message reads as class path, dot, method name.
        args[0] = "com/jetbrains/cidr/xcode/model/XcodeMetaData";
        break;
      case 2:
        args[0] = "configuration";
        break;
      case 7:
        args[0] = "computable";
        break;
      case 11:
        args[0] = "workspace";
        break;
      case 13:
      case 38:
        args[0] = "projectOrWorkspaceFile";
        break;
      case 23:
      case 27:
        args[0] = "eachConfig";
        break;
      case 34:
      case 35:
        args[0] = "rootsInfo";
        break;
      case 36:
        args[0] = "file";
        break;
      case 37:
        args[0] = "path";
        break;
      case 39:
        args[0] = "pointer";
        break;
      case 40:
      case 43:
      case 55:
      case 59:
        args[0] = "toReload";
        break;
      case 41:
      case 44:
      case 57:
      case 61:
      case 64:
      case 67:
      case 69:
      case 72:
        args[0] = "changes";
        break;
      case 46:
        args[0] = "pbxProjectFile";
        break;
      case 47:
        args[0] = "elementFoundMessage";
        break;
      case 48:
        args[0] = "openOtherMessage";
        break;
      case 49:
        args[0] = "fileType";
        break;
      case 50:
      case 51:
      case 170:
        args[0] = "files";
        break;
      case 52:
      case 80:
        args[0] = "message";
        break;
      case 54:
        args[0] = "workspaceProjects";
        break;
      case 56:
      case 60:
        args[0] = "alreadyReloadedOrMissing";
        break;
      case 62:
        args[0] = "result";
        break;
      case 63:
        args[0] = "xcworkspaceFile";
        break;
      case 65:
      case 66:
        args[0] = "xcodeProjFile";
        break;
      case 68:
        args[0] = "xcodeProjFilePath";
        break;
      case 70:
        args[0] = "filePath";
        break;
      case 71:
        args[0] = "loadableClass";
        break;
      case 73:
        args[0] = "createProject";
        break;
      case 75:
      case 78:
      case 81:
      case 83:
        args[0] = "key";
        break;
      case 76:
        args[0] = "presentablePath";
        break;
      case 77:
        args[0] = "e";
        break;
      case 79:
        args[0] = "title";
        break;
      case 82:
        args[0] = "notification";
        break;
      case 102:
        args[0] = "resolveConfiguration";
        break;
      case 104:
      case 106:
        args[0] = "target";
        break;
      case 109:
      case 179:
        args[0] = "languageKind";
        break;
      case 115:
      case 126:
      case 128:
      case 140:
      case 142:
      case 144:
      case 145:
      case 147:
      case 174:
      case 176:
      case 178:
      case 181:
        args[0] = "config";
        break;
      case 133:
      case 183:
        args[0] = "buildConfig";
        break;
      case 134:
        args[0] = "resolveInfo";
        break;
      case 136:
        args[0] = "testRootDisposable";
        break;
      case 139:
        args[0] = "row";
        break;
      case 141:
        args[0] = "id";
        break;
      case 143:
        args[0] = "destination";
        break;
      case 151:
        args[0] = "relativePath";
        break;
      case 153:
      case 154:
        args[0] = "builder";
        break;
      case 158:
      case 159:
      case 161:
        args[0] = "state";
        break;
      case 160:
      case 162:
        args[0] = "attname";
        break;
      case 163:
      case 165:
        args[0] = "changedFiles";
        break;
      case 164:
        args[0] = "disposable";
        break;
      case 168:
        args[0] = "buildConfiguration";
        break;
      case 171:
      case 172:
        args[0] = "reference";
        break;
      case 173:
        args[0] = "notifications";
        break;
      default:
        // Reached by argument indices that have no case above and by any index outside all lists,
        // such as 0 or a negative number. All of them report a parameter named "project". Example:
        // index 0 yields "Argument for @NotNull parameter 'project' of
        // com/jetbrains/cidr/xcode/model/XcodeMetaData.getInstance must not be null".
        args[0] = "project";
        break;
    }
    // Fills the second %s. For the return-null set this is the method that returned null; argument
    // indices all reach the default and get the class path instead. One method can own several
    // indices: 85, 86 and 87 all resolve to getAllProjects.
    switch (index) {
      case 1:
        // Index 1 is the only return-null index that names getInstance. The argument indices that
        // default to getInstance in the args[2] switch, such as 0 and 2, name the same method as
        // the owner of the null parameter.
        args[1] = "getInstance";
        break;
      case 8:
        args[1] = "createCachedValue";
        break;
      case 10:
        args[1] = "getXcodeProjectTrackers";
        break;
      case 12:
        args[1] = "createWorkspaceNotificationText";
        break;
      case 14:
        args[1] = "collectWorkspaceFrameworks";
        break;
      case 15:
        args[1] = "collectConfigurationFrameworks";
        break;
      case 16:
        args[1] = "collectConfigurationHeaderSearchPaths";
        break;
      case 17:
        args[1] = "collectConfigurationSearchPaths";
        break;
      case 18:
        args[1] = "collectXCFrameworks";
        break;
      case 19:
        args[1] = "collectTargetDependencies";
        break;
      case 20:
        args[1] = "collectReferencesToProjects";
        break;
      case 21:
        args[1] = "collectReferencedFrameworks";
        break;
      case 22:
        args[1] = "collectConfigurationRoots";
        break;
      case 24:
      case 25:
        args[1] = "getConfigurationFrameworkSearchPaths";
        break;
      case 26:
        args[1] = "collectConfigurationFrameworkSearchPaths";
        break;
      case 28:
        args[1] = "getSdkFrameworkSearchPaths";
        break;
      case 29:
        args[1] = "collectProjectHeadersRoots";
        break;
      case 30:
        args[1] = "collectOcConfigurationRoots";
        break;
      case 31:
        args[1] = "collectAllRoots";
        break;
      case 32:
        args[1] = "collectRootsInfo";
        break;
      case 33:
        args[1] = "collectExcludeRoots";
        break;
      case 42:
        args[1] = "findBuckRoots";
        break;
      case 45:
        args[1] = "doLoadWorkspaceAndProjects";
        break;
      case 53:
        args[1] = "createAnotherProjectFileCandidatesNotificationText";
        break;
      case 74:
        args[1] = "getEnvironment";
        break;
      case 84:
        args[1] = "getWorkspaceProjects";
        break;
      case 85:
      case 86:
      case 87:
        args[1] = "getAllProjects";
        break;
      case 88:
      case 89:
        args[1] = "getProjectsByName";
        break;
      case 90:
      case 91:
        args[1] = "findAllContainingProjects";
        break;
      case 92:
        args[1] = "findAllReferences";
        break;
      case 93:
        args[1] = "findAllBuildFiles";
        break;
      case 94:
      case 95:
        args[1] = "findReferencingProjects";
        break;
      case 96:
        args[1] = "getWorkspaceFrameworks";
        break;
      case 97:
      case 98:
      case 175:
        // Indices 97, 98 and 175 all report a null return from getConfigurationFrameworks. Index
        // 174, in the args[2] switch, reports a null 'config' argument to a method of the same
        // name.
        args[1] = "getConfigurationFrameworks";
        break;
      case 99:
      case 100:
        args[1] = "getConfigurationHeaderSearchPaths";
        break;
      case 101:
        args[1] = "getConfigurationSearchPaths";
        break;
      case 103:
        args[1] = "getXCFrameworks";
        break;
      case 105:
        args[1] = "getTargetDependencies";
        break;
      case 107:
        args[1] = "getTargetDependencySequence";
        break;
      case 108:
        args[1] = "getReferencedFrameworks";
        break;
      case 110:
      case 111:
      case 180:
        args[1] = "getAllConfigurationRoots";
        break;
      case 112:
      case 113:
        args[1] = "getConfigurationRoots";
        break;
      case 114:
        args[1] = "getSourceFiles";
        break;
      case 116:
        args[1] = "getSourceFilesByBuildConfiguration";
        break;
      case 117:
        args[1] = "getAllRoots";
        break;
      case 118:
      case 119:
        args[1] = "getTargets";
        break;
      case 120:
        args[1] = "findTargets";
        break;
      case 121:
        args[1] = "getExecutableTargets";
        break;
      case 122:
      case 123:
        args[1] = "getTargetsForFile";
        break;
      case 124:
        args[1] = "getBuildsConfigurationsForFile";
        break;
      case 125:
        args[1] = "getXCResolveConfigurations";
        break;
      case 127:
        args[1] = "getResolveConfigurationsMap";
        break;
      case 129:
        args[1] = "getUnloadedContextsMap";
        break;
      case 130:
        args[1] = "getAllUnloadedContexts";
        break;
      case 131:
        args[1] = "getBuildSettingsAndTargets";
        break;
      case 132:
        args[1] = "getBuildConfigurations";
        break;
      case 135:
        args[1] = "createResolveConfiguration";
        break;
      case 137:
        args[1] = "collectResolveConfigurationsById";
        break;
      case 138:
        args[1] = "enumerateResolveContexts";
        break;
      case 146:
        args[1] = "getAllResolveConfigurationsFor";
        break;
      case 148:
        args[1] = "getAllResolveConfigurations";
        break;
      case 149:
        args[1] = "getBuildLocationSettings";
        break;
      case 150:
        args[1] = "getDerivedDataDir";
        break;
      case 152:
        args[1] = "getDerivedDataLocation";
        break;
      case 155:
        args[1] = "addProjectBuildDirs";
        break;
      case 156:
        args[1] = "getProjectBuildDirs";
        break;
      case 157:
        args[1] = "getAllBuildDirs";
        break;
      case 166:
        args[1] = "collectTargetsWithoutBaseSDK";
        break;
      case 167:
        args[1] = "getModuleCachePath";
        break;
      case 169:
        args[1] = "getTargetName";
        break;
      case 177:
        args[1] = "getBuildSettings";
        break;
      case 182:
        args[1] = "getResolveConfigurationFor";
        break;
      case 184:
        args[1] = "createMockResolveConfiguration";
        break;
      default:
        // Every argument index lands here, which makes the class path the middle %s of the
        // argument template, between the parameter name and the method name.
        args[1] = "com/jetbrains/cidr/xcode/model/XcodeMetaData";
        break;
    }
    // Fills the third %s, the method that received the null argument. The return-null set must
    // break without writing, since its array holds only two entries.
    switch (index) {
      case 1:
      case 8:
      case 10:
      case 12:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 24:
      case 25:
      case 26:
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
      case 42:
      case 45:
      case 53:
      case 74:
      case 84:
      case 85:
      case 86:
      case 87:
      case 88:
      case 89:
      case 90:
      case 91:
      case 92:
      case 93:
      case 94:
      case 95:
      case 96:
      case 97:
      case 98:
      case 99:
      case 100:
      case 101:
      case 103:
      case 105:
      case 107:
      case 108:
      case 110:
      case 111:
      case 112:
      case 113:
      case 114:
      case 116:
      case 117:
      case 118:
      case 119:
      case 120:
      case 121:
      case 122:
      case 123:
      case 124:
      case 125:
      case 127:
      case 129:
      case 130:
      case 131:
      case 132:
      case 135:
      case 137:
      case 138:
      case 146:
      case 148:
      case 149:
      case 150:
      case 152:
      case 155:
      case 156:
      case 157:
      case 166:
      case 167:
      case 169:
      case 175:
      case 177:
      case 180:
      case 182:
      case 184:
        // No store here on purpose. The array has length 2 for these indices, so writing args[2]
        // would raise ArrayIndexOutOfBoundsException before the intended exception could be built.
        break;
      case 3:
        // Indices 3 through 6 all take the default parameter name "project" from the args[0]
        // switch, so they differ only in the method name chosen here.
        args[2] = "getInstanceIfCreated";
        break;
      case 4:
        args[2] = "isCreated";
        break;
      case 5:
        args[2] = "isInitialized";
        break;
      case 6:
        args[2] = "isLoaded";
        break;
      case 7:
        args[2] = "createCachedValue";
        break;
      case 9:
        args[2] = "isXcodeProject";
        break;
      case 11:
        args[2] = "createWorkspaceNotificationText";
        break;
      case 13:
        args[2] = "createWorkspaceNotificationIfNeeded";
        break;
      case 23:
        args[2] = "getConfigurationFrameworkSearchPaths";
        break;
      case 27:
        args[2] = "getSdkFrameworkSearchPaths";
        break;
      case 34:
        args[2] = "collectFilesOutsideContentRoots";
        break;
      case 35:
        args[2] = "afterUpdateContentRoots";
        break;
      case 36:
        args[2] = "reopenWithProjectOrWorkspaceFile";
        break;
      case 37:
      case 38:
        args[2] = "setProjectOrWorkspaceFile";
        break;
      case 39:
        args[2] = "doSetProjectOrWorkspaceFile";
        break;
      case 40:
      case 41:
        args[2] = "loadWorkspaceAndProjects";
        break;
      case 43:
      case 44:
        args[2] = "doLoadWorkspaceAndProjects";
        break;
      case 46:
        args[2] = "containsScriptPhase";
        break;
      case 47:
      case 48:
      case 49:
      case 50:
        args[2] = "processProjectFileCandidates";
        break;
      case 51:
      case 52:
        args[2] = "createAnotherProjectFileCandidatesNotificationText";
        break;
      case 54:
      case 55:
      case 56:
      case 57:
        args[2] = "collectAllProjects";
        break;
      case 58:
      case 59:
      case 60:
      case 61:
      case 62:
        args[2] = "doCollectLinkedProjects";
        break;
      case 63:
      case 64:
        args[2] = "loadWorkspace";
        break;
      case 65:
      case 66:
      case 67:
      case 68:
      case 69:
        args[2] = "loadProject";
        break;
      case 70:
      case 71:
      case 72:
      case 73:
        args[2] = "load";
        break;
      case 75:
      case 76:
      case 77:
        args[2] = "showOpeningError";
        break;
      case 78:
      case 79:
      case 80:
        args[2] = "showError";
        break;
      case 81:
      case 82:
        args[2] = "showNotification";
        break;
      case 83:
        args[2] = "expireNotifications";
        break;
      case 102:
        args[2] = "getXCFrameworks";
        break;
      case 104:
        args[2] = "getTargetDependencies";
        break;
      case 106:
        args[2] = "getTargetDependencySequence";
        break;
      case 109:
      case 178:
      case 179:
        args[2] = "getAllConfigurationRoots";
        break;
      case 115:
        args[2] = "getSourceFilesByBuildConfiguration";
        break;
      case 126:
        args[2] = "getResolveConfigurationsMap";
        break;
      case 128:
        args[2] = "getUnloadedContextsMap";
        break;
      case 133:
      case 134:
        args[2] = "createResolveConfiguration";
        break;
      case 136:
        args[2] = "setEffectivePlatformEnabled";
        break;
      case 139:
        args[2] = "getOrFirstValue";
        break;
      case 140:
        args[2] = "getResolveConfigurationImpl";
        break;
      case 141:
        args[2] = "getConfigurationById";
        break;
      case 142:
      case 143:
      case 144:
        args[2] = "getResolveConfiguration";
        break;
      case 145:
        args[2] = "getAllResolveConfigurationsFor";
        break;
      case 147:
        args[2] = "getAllResolveConfigurations";
        break;
      case 151:
        args[2] = "getDerivedDataSubFile";
        break;
      case 153:
        args[2] = "addToBuilderIfNotNull";
        break;
      case 154:
        args[2] = "addProjectBuildDirs";
        break;
      case 158:
        args[2] = "loadState";
        break;
      case 159:
      case 160:
        // Indices 159 and 160 report different parameters, 'state' and 'attname', of this same
        // method. The same pairing holds for 161 and 162 with writeBooleanAttributeValue.
        args[2] = "readBooleanAttributeValue";
        break;
      case 161:
      case 162:
        args[2] = "writeBooleanAttributeValue";
        break;
      case 163:
        args[2] = "reloadProjects";
        break;
      case 164:
        args[2] = "setForceAsyncInTests";
        break;
      case 165:
        args[2] = "forceReloadProjects";
        break;
      case 168:
        args[2] = "createVariant";
        break;
      case 170:
        args[2] = "ensureFilesWritable";
        break;
      case 171:
        args[2] = "getPreferredBuildSettingsProvider";
        break;
      case 172:
        args[2] = "findTargetSettingsProvider";
        break;
      case 173:
        args[2] = "fireProjectChangedNotifications";
        break;
      case 174:
        args[2] = "getConfigurationFrameworks";
        break;
      case 176:
        args[2] = "getBuildSettings";
        break;
      case 181:
        args[2] = "getResolveConfigurationFor";
        break;
      case 183:
        args[2] = "createMockResolveConfiguration";
        break;
      default:
        // Default method for argument indices listed nowhere in this switch, such as 0 and 2,
        // which both end up naming getInstance.
        args[2] = "getInstance";
        break;
    }
    // String.format fills each %s in order from args. Two slots meet two entries, or three slots
    // meet three, so every slot is matched. Example: index 37 gives "Argument for @NotNull
    // parameter 'path' of com/jetbrains/cidr/xcode/model/XcodeMetaData.setProjectOrWorkspaceFile
    // must not be null".
    final String message = String.format(template, args);
    // Both branches throw, so the method never returns normally. The exception type tells callers
    // which contract failed: a null returned from a method of this class, or a null passed in as
    // an argument.
    switch (index) {
      case 1:
      case 8:
      case 10:
      case 12:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 24:
      case 25:
      case 26:
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
      case 42:
      case 45:
      case 53:
      case 74:
      case 84:
      case 85:
      case 86:
      case 87:
      case 88:
      case 89:
      case 90:
      case 91:
      case 92:
      case 93:
      case 94:
      case 95:
      case 96:
      case 97:
      case 98:
      case 99:
      case 100:
      case 101:
      case 103:
      case 105:
      case 107:
      case 108:
      case 110:
      case 111:
      case 112:
      case 113:
      case 114:
      case 116:
      case 117:
      case 118:
      case 119:
      case 120:
      case 121:
      case 122:
      case 123:
      case 124:
      case 125:
      case 127:
      case 129:
      case 130:
      case 131:
      case 132:
      case 135:
      case 137:
      case 138:
      case 146:
      case 148:
      case 149:
      case 150:
      case 152:
      case 155:
      case 156:
      case 157:
      case 166:
      case 167:
      case 169:
      case 175:
      case 177:
      case 180:
      case 182:
      case 184:
        // Example: index 84 throws IllegalStateException with "@NotNull method
        // com/jetbrains/cidr/xcode/model/XcodeMetaData.getWorkspaceProjects must not return null".
        throw new IllegalStateException(message);
      default:
        // Example: index 170 throws IllegalArgumentException naming parameter 'files' of
        // ensureFilesWritable. Any index missing from the list above also ends here, out-of-range
        // values included.
        throw new IllegalArgumentException(message);
    }
  }
}
