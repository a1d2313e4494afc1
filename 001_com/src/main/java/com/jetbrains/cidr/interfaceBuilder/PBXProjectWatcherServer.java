/*
 * Publishes an Objective-C object over a named NSConnection so that other processes can ask about
 * the Xcode projects open in the IDE. On startup it loads a protocol dylib and builds a runtime
 * NSObject subclass, PBXProjectWatcherManager, whose methods are the JNA callbacks below. It makes
 * that class adopt the protocol, instantiates it, sets it as the root object of the default
 * connection and registers a service name that includes the Xcode base path. Query callbacks turn
 * incoming objects into Java strings via their description, ask XcodeProjectsUtil, and return
 * NSMutableArrays or NSStrings. Most other selectors are answered by no-op or nil stubs. Disposal
 * invalidates the connection, and both steps are skipped in headless or unit-test mode.
 */
package com.jetbrains.cidr.interfaceBuilder;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.mac.foundation.Foundation;
import com.intellij.ui.mac.foundation.ID;
import com.jetbrains.cidr.OCPathManager;
import com.jetbrains.cidr.execution.ipcUtils.POSIXLibHandle;
import com.jetbrains.cidr.xcode.Xcode;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.XcodeProjectsUtil;
import com.sun.jna.Callback;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PBXProjectWatcherServer implements ApplicationComponent {
    private static final Logger logger = Logger.getInstance(PBXProjectWatcherServer.class);

    /**
     * A nil file argument (id 0) is treated as "no filter" and re-sends openProjects to the same
     * object. Otherwise the result holds the Xcode URLs of open projects that contain the file
     * path.
     */
    public static final Callback openProjectsContainingFile = new Callback() {
        public ID callback(ID pSelf, Pointer pCmd, ID file) {
            if (file.longValue() == 0) {
                return Foundation.invoke(pSelf, "openProjects");
            } else {
                ID objArray = newMutableArray();
                for (PBXProjectFile project : XcodeProjectsUtil.getOpenXCodeProjectsContainingFile(toJavaString(file))) {
                    addStringToArray(objArray, project.getXCodeURL());
                }
                return objArray;
            }
        }
    };
    /**
     * Each element of getOpenXCodeProjects is a pair whose second part lists project files. The
     * loop flattens all of them into one array of Xcode URLs.
     */
    public static final Callback openProjects = new Callback() {
        public ID callback(ID pSelf, Pointer pCmd) {
            ID objArray = newMutableArray();
            for (var xcodeOpenProject : XcodeProjectsUtil.getOpenXCodeProjects()) {
                for (PBXProjectFile pbxProjectFile : xcodeOpenProject.second) {
                    addStringToArray(objArray, pbxProjectFile.getXCodeURL());
                }
            }
            return objArray;
        }
    };
    public static final Callback nameOfTargetInProject = new Callback() {
        public ID callback(ID pSelf, Pointer pCmd, ID targetID, ID xcodeProjectID) {
            return Foundation.nsString(XcodeProjectsUtil.getNameOfTarget(toJavaString(targetID), toJavaString(xcodeProjectID)));
        }
    };
    /**
     * The target name is not used: the call is forwarded to filesOfTypes:inProject: on the same
     * object, so the answer covers the whole project.
     */
    public static final Callback filesOfTypesInTargetOfProject = new Callback() {
        public ID callback(ID pSelf, Pointer pCmd, ID arrayOfFileTypes, ID targetName, ID xcodeProjID) {
            return Foundation.invoke(pSelf, "filesOfTypes:inProject:", arrayOfFileTypes, xcodeProjID);
        }
    };
    /**
     * Registered for both targetsInProject: and targetsInProject:containingFile:. This callback
     * reads only the project URL, so the file argument of the longer selector has no effect.
     */
    public static final Callback targetsInProject = new Callback() {
        public ID callback(ID pSelf, Pointer pCmd, ID projectUrl) {
            List<String> ret = XcodeProjectsUtil.getTargetsInProject(toJavaString(projectUrl));
            ID objArray = newMutableArray();
            for (String s : ret) {
                addStringToArray(objArray, s);
            }
            return objArray;
        }
    };
    public static final Callback pathOfProject = new Callback() {
        public ID callback(ID pSelf, Pointer pCmd, ID projectUrl) {
            return Foundation.nsString(XcodeProjectsUtil.pathOfProject(toJavaString(projectUrl)));
        }
    };
    public static final Callback nameOfProject = new Callback() {
        public ID callback(ID pSelf, Pointer pCmd, ID projectUrl) {
            return Foundation.nsString(XcodeProjectsUtil.nameOfProject(toJavaString(projectUrl)));
        }
    };
    /**
     * A nil types array passes null to filesOfTypesInProject. Otherwise each element's description
     * is copied into the list, and count is re-sent on every loop iteration.
     */
    public static final Callback filesOfTypesInProject = new Callback() {
        public ID callback(ID pSelf, Pointer pCmd, ID arrayOfTypes, ID xcodeProject) {
            List<String> types = null;
            if (arrayOfTypes.longValue() != 0) {
                types = new ArrayList();
                for (int i=0;i<Foundation.invoke(arrayOfTypes, "count").intValue();++i) {
                    ID text = Foundation.invoke(arrayOfTypes, "objectAtIndex:", i);
                    types.add(toJavaString(text));
                }
            }
            List<String> ret = XcodeProjectsUtil.filesOfTypesInProject(types, toJavaString(xcodeProject));
            ID objArray = newMutableArray();
            for (String t : ret) {
                ID str = Foundation.nsString(t);
                Foundation.invoke(objArray, "addObject:", str);
            }
            return objArray;
        }
    };
    
    /**
     * Set in initComponent and retained there, so it outlives the autorelease pool. It stays null
     * in headless or unit-test mode, where disposeComponent also returns early.
     */
    private ID connection;
    /**
     * Holds the protocol dylib. It is created in the constructor but loaded only when the manager
     * class is built.
     */
    private final POSIXLibHandle protocolLibHandle;

    /**
     * The Objective-C nil id. createManagerObject returns it on any failure.
     */
    public static final ID NIL = new ID(0L);


    /**
     * Stub for selectors whose answer is not supported here, shared across several selectors with
     * different argument lists. It always replies nil.
     */
    private static final Callback returnNilCallback = new Callback() {
        public ID callback(ID obj, Pointer s, Pointer arg) {
            return NIL;
        }
    };

    /**
     * No-op used for setter and observer selectors, so those messages are accepted and ignored.
     */
    private static final Callback voidCallback = new Callback() {
        public void callback(ID obj, Pointer s) {
        }
    };

    public PBXProjectWatcherServer() {
        this.protocolLibHandle = new POSIXLibHandle(OCPathManager.getBinFile("PBXProjectWatcherServerProtocol.dylib"));
    }

    public void initComponent() {
        if(isHeadlessOrUnitTest())
            return;

        // Every Foundation call below runs inside this pool. Draining it at the end frees
        // autoreleased objects such as the service name string.
        ID pool = Foundation.invoke("NSAutoreleasePool", "new");
        ID rootObject = createManagerObject();
        ID defaultConnection = Foundation.invoke("NSConnection", "defaultConnection");
        this.connection = Foundation.invoke(defaultConnection, "retain");
        // The root object is set even when createManagerObject returned NIL.
        Foundation.invoke(this.connection, "setRootObject:", rootObject);
        // Including the Xcode base path gives each Xcode installation its own service name.
        ID serviceName = Foundation.nsString("PBXProjectWatcherServerConnection-" + Xcode.getInstance().getBasePath());
        // registerName: returns a BOOL. The connection runs on its own thread only when
        // registration succeeded, so a name clash leaves it idle.
        if (Foundation.invoke(this.connection, "registerName:", serviceName).byteValue() != 0) {
            Foundation.invoke(this.connection, "runInNewThread");
        }
        Foundation.invoke(pool, "drain");
    }

    private static boolean isHeadlessOrUnitTest() {
        return ApplicationManager.getApplication().isHeadlessEnvironment() || ApplicationManager.getApplication().isUnitTestMode();
    }

    private ID createManagerObject() {
        boolean ok = true;
        // The dylib is loaded before getProtocol below looks the protocol up by name.
        this.protocolLibHandle.load();

        // The class pair cannot be instantiated until registerObjcClassPair is called after all
        // methods and the protocol are added.
        ID cls = Foundation.allocateObjcClassPair(Foundation.getObjcClass("NSObject"), "PBXProjectWatcherManager");

        // Combining with &= keeps adding every method even after one fails. A single failure
        // anywhere still makes the method return NIL. Each last argument is the type-encoding
        // string the method is registered with.
        ok &= Foundation.addMethod(cls, Foundation.createSelector("removeProductSettingForKey:inTarget:ofProject:"), voidCallback, "vO@O@O@");
        ok &= Foundation.addMethod(cls, Foundation.createSelector("setProductSetting:forKey:inTarget:ofProject:"), voidCallback, "vO@O@O@O@");
        ok &= Foundation.addMethod(cls, Foundation.createSelector("productSettingsForTarget:ofProject:"), returnNilCallback, "O@O@O@");
        ok &= Foundation.addMethod(cls, Foundation.createSelector("addGroupWithName:path:toProject:nearFile:preferredInsertionGroupName:"), voidCallback, "vO@O@O@O@O@");
        ok &= Foundation.addMethod(cls, Foundation.createSelector("addFiles:toProject:nearFile:preferredInsertionGroupName:addToTargets:copyIntoGroupFolder:createGroupsRecursively:fileEncoding:"), voidCallback, "vO@O@O@O@O@BBQ");
        ok &= Foundation.addMethod(cls, Foundation.createSelector("addFiles:toProject:nearFile:preferredInsertionGroupName:addToTargets:copyIntoGroupFolder:createGroupsRecursively:"), voidCallback, "vO@O@O@O@O@BB");
        ok &= Foundation.addMethod(cls, Foundation.createSelector("pathForFileWithName:inProject:"), returnNilCallback, "O@O@O@");
        ok &= Foundation.addMethod(cls, Foundation.createSelector("removeFileObserver:"), voidCallback, "vR@");
        ok &= Foundation.addMethod(cls, Foundation.createSelector("addFileObserver:forFiles:"), voidCallback, "vR@O@");
        ok &= Foundation.addMethod(cls, Foundation.createSelector("canonicalNameOfSDKOfTarget:inProject:"), returnNilCallback, "O@O@O@");
        ok &= Foundation.addMethod(cls, Foundation.createSelector("builtProductsLocationOfTarget:inProject:"), returnNilCallback, "O@O@O@");
        ok &= Foundation.addMethod(cls, Foundation.createSelector("fullProductNameOfTarget:inProject:"), returnNilCallback, "O@O@O@");
        ok &= Foundation.addMethod(cls, Foundation.createSelector("nameOfTarget:inProject:"), nameOfTargetInProject, "O@O@O@");
        ok &= Foundation.addMethod(cls, Foundation.createSelector("removeTargetFileObserver:"), voidCallback, "vR@");
        ok &= Foundation.addMethod(cls, Foundation.createSelector("addTargetFileObserver:forDictionary:"), voidCallback, "vR@");
        ok &= Foundation.addMethod(cls, Foundation.createSelector("filesOfTypes:inTarget:ofProject:"), filesOfTypesInTargetOfProject, "O@O@O@");
        ok &= Foundation.addMethod(cls, Foundation.createSelector("removeTargetObserver:"), voidCallback, "vR@");
        ok &= Foundation.addMethod(cls, Foundation.createSelector("addTargetObserver:forProjects:"), returnNilCallback, "vR@O@");
        ok &= Foundation.addMethod(cls, Foundation.createSelector("activeTargetInProject:"), returnNilCallback, "O@O@");
        ok &= Foundation.addMethod(cls, Foundation.createSelector("targetsInProject:containingFile:"), targetsInProject, "O@O@O@");
        ok &= Foundation.addMethod(cls, Foundation.createSelector("targetsInProject:"), targetsInProject, "O@O@");
        ok &= Foundation.addMethod(cls, Foundation.createSelector("pathOfProject:"), pathOfProject, "O@O@");
        ok &= Foundation.addMethod(cls, Foundation.createSelector("nameOfProject:"), nameOfProject, "O@O@");
        ok &= Foundation.addMethod(cls, Foundation.createSelector("openProjectsAppropriateForFile:"), returnNilCallback, "O@O@");
        ok &= Foundation.addMethod(cls, Foundation.createSelector("removeProjectFileObserver:"), voidCallback, "vR@");
        ok &= Foundation.addMethod(cls, Foundation.createSelector("addProjectFileObserver:forDictionary:"), voidCallback, "vR@O@");
        ok &= Foundation.addMethod(cls, Foundation.createSelector("filesOfTypes:inProject:"), filesOfTypesInProject, "O@O@O@");
        ok &= Foundation.addMethod(cls, Foundation.createSelector("removeOpenProjectObserver:"), voidCallback, "vR@");
        ok &= Foundation.addMethod(cls, Foundation.createSelector("addOpenProjectObserver:"), voidCallback, "vR@");
        // Registered with a single object argument, matching the callback's file parameter.
        ok &= Foundation.addMethod(cls, Foundation.createSelector("openProjectsContainingFile:"), openProjectsContainingFile, "O@O@");
        ok &= Foundation.addMethod(cls, Foundation.createSelector("openProjects"), openProjects, "O@");
        if (!ok) {
            return NIL;
        }
        ID protocol = Foundation.getProtocol("PBXProjectWatcherServerProtocol");
        // A zero protocol id means the protocol is not known to the runtime. The class is then
        // never registered or instantiated.
        if (protocol.longValue() == 0) {
            return NIL;
        }
        if (!Foundation.addProtocol(cls, protocol)) {
            return NIL;
        }
        Foundation.registerObjcClassPair(cls);
        ID obj = Foundation.invoke(cls, "alloc");
        // alloc followed by init yields an instance owned by the caller, which initComponent
        // installs as the connection's root object.
        return Foundation.invoke(obj, "init");
    }

    private static ID newMutableArray() {
        return Foundation.invoke("NSMutableArray", "array");
    }

    /**
     * Using description lets any object, not just an NSString, be turned into text, which is then
     * decoded as UTF-8.
     */
    private static String toJavaString(ID obj) {
        ID text = Foundation.invoke(obj, "description");
        return Foundation.toStringViaUTF8(text);
    }

    private static void addStringToArray(ID array, String string) {
        Foundation.invoke(array, "addObject:", Foundation.nsString(string));
    }

    public void disposeComponent() {
        if(isHeadlessOrUnitTest())
            return;

        // Stops the connection that initComponent retained and registered.
        Foundation.invoke(this.connection, "invalidate");
    }

    @NotNull
    public String getComponentName() {
        return PBXProjectWatcherServer.class.getName();
    }
}
