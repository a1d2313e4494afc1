/*
 * Models an Xcode workspace bundle. load parses the contents XML into a tree of group and
 * file-reference items, then reads the current user's workspace settings plist, and stores both in
 * volatile fields. Until load has run those fields are null, so load must precede the item and
 * settings getters. Each getter asserts read access and returns what the last load stored. The
 * build location, derived data and build system queries are all derived from that settings plist.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.SmartList;
import com.intellij.util.SystemProperties;
import com.jetbrains.cidr.xcode.model.XCWorkspaceItem.LocationType;
import com.jetbrains.cidr.xcode.plist.Plist;
import com.jetbrains.cidr.xcode.plist.PlistDriver;
import com.jetbrains.cidr.lang.OCLog;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XCWorkspaceFile implements XCContainer, XCLoadable
{
    public enum BuildLocationType
    { USE_XCODE_SETTING, USE_DERIVED_LOCATION, USE_TARGET_LOCATION }
    
    public static final String CONTENTS_FILE = "contents.xcworkspacedata";
    
    /**
     * Only controls whether load asserts write access: the first load runs unchecked, and every
     * later reload must hold write access.
     */
    private volatile boolean loaded = false;
    
    private final @NotNull VirtualFile rootFile;
    private final @NotNull VirtualFile workspaceDataFile;
    private final boolean projectRoot;
    /**
     * first holds the top-level items only; second holds every item at any depth, with a group's
     * children listed before the group itself.
     */
    private volatile Couple<List<XCWorkspaceItem>> rootAndAllItems;

    private volatile Plist settings;

    public XCWorkspaceFile(final @NotNull VirtualFile rootFile, final @NotNull VirtualFile contentsDile, final boolean projectRoot)
    {
        this.rootFile = rootFile;
        this.workspaceDataFile = contentsDile;
        this.projectRoot = projectRoot;
    }

    public boolean isProjectRoot()
    {
        return projectRoot;
    }

    @NotNull
    @Override
    public VirtualFile getLoadableRootFile()
    {
        return getXCWorkspaceFile();
    }

    @NotNull
    @Override
    public VirtualFile getLoadableDataFile()
    {
        return getWorkspaceDataFile();
    }

    @NotNull
    public VirtualFile getXCWorkspaceFile()
    {
        return rootFile;
    }

    @NotNull
    @Override
    public File getContainerBaseDir()
    {
        // The directory that contains the bundle, e.g. /a/b/App.xcworkspace gives /a/b.
        return new File(getXCWorkspaceFile().getPath()).getParentFile();
    }

    @NotNull
    @Override
    public File getUserDataDir()
    {
        return XCContainer.Helper.getUserDataDir(rootFile);
    }

    @NotNull
    @Override
    public File getSharedDataDir()
    {
        return XCContainer.Helper.getSharedDataDir(rootFile);
    }

    @NotNull
    public VirtualFile getWorkspaceDataFile()
    {
        return workspaceDataFile;
    }

    @NotNull
    public List<XCWorkspaceItem> getRootItems()
    {
        return getRootAndAllItems().first;
    }

    @NotNull
    public List<XCWorkspaceItem> getAllItems()
    {
        return getRootAndAllItems().second;
    }

    @NotNull
    private Couple<List<XCWorkspaceItem>> getRootAndAllItems()
    {
        // Reads are guarded because a reload replaces this field under write access.
        ApplicationManager.getApplication().assertReadAccessAllowed();
        return rootAndAllItems;
    }

    @NotNull
    public Plist getSettings()
    {
        ApplicationManager.getApplication().assertReadAccessAllowed();
        return settings;
    }

    @NotNull
    public BuildLocationType getBuildLocationType()
    {
        // The string style setting takes precedence over the numeric index; when neither gives a
        // usable value, USE_XCODE_SETTING is returned.
        final BuildLocationType style = readBuildLocationStyle();
        if (style != null)
            return style;

        final BuildLocationType index = readBuildLocationIndex();
        if (index != null)
            return index;

        return BuildLocationType.USE_XCODE_SETTING;
    }

    /** The workspace's build location: the 4.3 style setting, else the 4.0 numeric one; null when neither is set. */
    @Nullable
    public BuildLocation getBuildLocationSettings()
    {
        final Plist settings = getSettings();
        final BuildLocation location = BuildLocation.createFromWorkspace43Settings(settings);
        return location != null ? location : BuildLocation.createFromWorkspace40Settings(settings);
    }

    @Nullable
    public DerivedDataLocation getDerivedDataLocationSettings()
    {
        return DerivedDataLocation.createFromWorkspaceSettings(getSettings());
    }

    /** The build system the workspace settings choose (BuildSystemType), else the default one. */
    @NotNull
    public XcodeBuildSystemType getBuildSystemType()
    {
        final String type = getSettings().getString(XcodeBuildSystemType.PROJECT_SETTING, null);
        for (final XcodeBuildSystemType each : XcodeBuildSystemType.values())
        {
            // Compares the stored string with the exact enum constant name; a missing key leaves
            // type null, so nothing matches and the default is used.
            if (each.name().equals(type))
                return each;
        }
        return XcodeBuildSystemType.defaultBuildSystemType();
    }

    @Nullable
    private BuildLocationType readBuildLocationStyle()
    {
        ApplicationManager.getApplication().assertReadAccessAllowed();

        final String buildLocationStyle = getSettings().getString("BuildLocationStyle", null);
        // A missing or blank value returns null so getBuildLocationType falls back to the numeric
        // setting; unrecognised strings are logged and also return null. No string maps to
        // USE_DERIVED_LOCATION.
        if (StringUtil.isEmptyOrSpaces(buildLocationStyle))
            return null;

        if ("UseAppPreferences".equals(buildLocationStyle))
            return BuildLocationType.USE_XCODE_SETTING;
        else if ("UseTargetSettings".equals(buildLocationStyle))
            return BuildLocationType.USE_TARGET_LOCATION;
        else {
            OCLog.LOG.warn("Unsupported BuildLocationStyle value: " + buildLocationStyle);
            return null;
        }
    }

    @Nullable
    private BuildLocationType readBuildLocationIndex()
    {
        ApplicationManager.getApplication().assertReadAccessAllowed();

        // -1 marks a missing key; e.g. a stored 1 maps to USE_DERIVED_LOCATION and a stored 5 is
        // logged and yields null.
        final int index = getSettings().getInteger("IDEWorkspaceUserSettings_BuildLocationStyle", -1);
        if (index == -1)
            return null;

        switch (index)
        {
            case 0:
                return BuildLocationType.USE_XCODE_SETTING;
            case 1:
                return BuildLocationType.USE_DERIVED_LOCATION; // uses DerivedData location
            case 2:
                return BuildLocationType.USE_TARGET_LOCATION;
            default:
                OCLog.LOG.warn("Unsupported IDEWorkspaceUserSettings_BuildLocationStyle value: " + index);
                return null;
        }
    }
        
    @Override
    public void load(@NotNull final ProjectFilesChanges changes) throws IOException
    {
        if (loaded)
            ApplicationManager.getApplication().assertWriteAccessAllowed();
        
        // If loadItems throws, nothing changes; if readSettings throws, the new items are already
        // stored but settings and the loaded flag keep their old values.
        rootAndAllItems = loadItems();
        settings = readSettings();
        loaded = true;
    }
    
    @Override
    public void checkCompatibility() throws IncompatibleVersionException
    {
        // do nothing
    }

    private Couple<List<XCWorkspaceItem>> loadItems() throws IOException
    {
        final CharSequence text = PBXProjectFile.loadFile(workspaceDataFile);

        try
        {
            final List<XCWorkspaceItem> rootItems = new SmartList<XCWorkspaceItem>();
            final List<XCWorkspaceItem> allItems = new SmartList<XCWorkspaceItem>();
            // rootItems is passed only at this top level, so only direct children of the document
            // root become root items.
            readTree(JDOMUtil.loadDocument(text).getRootElement(), null, rootItems, allItems);
            // Both lists are wrapped read-only, so callers cannot alter the stored tree.
            return Couple.of(Collections.unmodifiableList(rootItems), Collections.unmodifiableList(allItems));
        }
        catch (JDOMException e)
        {
            // Parse errors are rethrown as IOException, so load reports a single failure type.
            throw new IOException(e.getMessage(), e);
        }
    }

    private void readTree(@NotNull final Element parentElement, @Nullable final XCWorkspaceGroupItem parent,
            @Nullable final Collection<XCWorkspaceItem> rootItems, @NotNull final Collection<XCWorkspaceItem> allItems)
    {
        // Elements other than Group and FileRef are skipped, and their children are never visited.
        for (final Element element : parentElement.getChildren())
        {
            XCWorkspaceItem item = null;
            if ("Group".equals(element.getName()))
            {
                // A missing name attribute becomes an empty string.
                final XCWorkspaceGroupItem group = new XCWorkspaceGroupItem(this, parent, readLocation(element),
                        StringUtil.notNullize(element.getAttributeValue("name")));
                // Nested items go only into allItems and the group's child list. Because this
                // recursion runs before the group is added, the children reach allItems first.
                readTree(element, group, null, allItems);
                item = group;
            }
            else if ("FileRef".equals(element.getName()))
            {
                item = new XCWorkspaceItem(this, parent, readLocation(element));
            }

            if (item != null)
            {
                if (parent != null)
                    parent.addChild(item);

                if (rootItems != null)
                    rootItems.add(item);

                allItems.add(item);
            }
        }
    }
    
    @NotNull
    private static XCWorkspaceItem.Location readLocation(@NotNull final Element element)
    {
        String path = null;
        LocationType locationType = null;

        final String location = element.getAttributeValue("location");
        if (location != null)
        {
            String typeName = null;
            // Splits at the first colon only, e.g. "abc:x/y:z" gives type name "abc" and path
            // "x/y:z".
            final int colon = location.indexOf(":");
            // With no colon, typeName stays null, so no LocationType matches and a warning is
            // logged.
            if (colon == -1)
                path = location;
            else
            {
                typeName = location.substring(0, colon);
                path = location.substring(colon + 1);
            }

            for (final LocationType type : LocationType.values())
            {
                if (type.getName().equals(typeName))
                {
                    locationType = type;
                    break;
                }
            }
            
            if (locationType == null)
            {
                OCLog.LOG.warn("Unknown location type: " + JDOMUtil.writeElement(element, "\n"));
            }
        }
        else
        {
            OCLog.LOG.warn("Location is not specified" + JDOMUtil.writeElement(element, "\n"));
        }
        
        // An unknown or missing type falls back to RELATIVE_TO_WORKSPACE, and a missing location
        // falls back to an empty path.
        return new XCWorkspaceItem.Location(
                locationType != null ? locationType : LocationType.RELATIVE_TO_WORKSPACE,
                path != null ? path : ""
        );
    }

    @NotNull
    private Plist readSettings() throws IOException
    {
        final File xcSettingsFile = getXCSettingsFile(new File(rootFile.getPath()));
        // A missing file gives an empty plist, so every settings-based getter returns its default.
        if (!xcSettingsFile.exists())
            return Plist.EMPTY_PLIST;

        return PlistDriver.readAnyFormat(xcSettingsFile);
    }

    @NotNull
    private static File getXCSettingsFile(@NotNull final File rootFile)
    {
        // The file lives inside the workspace bundle under a per-user directory named from the
        // JVM's user name.
        return new File(rootFile, "xcuserdata/" + SystemProperties.getUserName() + ".xcuserdatad/WorkspaceSettings.xcsettings");
    }

    @Override
    public String toString()
    {
        return rootFile.getName();
    }
}
