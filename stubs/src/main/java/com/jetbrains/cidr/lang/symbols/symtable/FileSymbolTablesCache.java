// Stand-in for the C-family engine: the per-project cache of file symbol tables. Tables are built by the registered
// FileSymbolTableProviders, kept per file and context, and can be written to and read back from bytes with Kryo
// (the classes registered by the SerializerProviders of plugin.xml). A change of the workspace's source files drops them
// as an out-of-block change does, and a source file it adds gets its tables.
package com.jetbrains.cidr.lang.symbols.symtable;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.messages.Topic;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.symtable.serialization.FileSymbolTableSerializer;
import com.jetbrains.cidr.lang.symbols.symtable.serialization.SerializationSession;
import com.jetbrains.cidr.lang.symbols.symtable.serialization.SerializerProvider;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class FileSymbolTablesCache {
  /** Told after changes outside code blocks (declarations may have changed). */
  public static final Topic<PsiModificationTracker.Listener> OUT_OF_CODE_BLOCK_TOPIC =
    new Topic<>("out of code block modifications", PsiModificationTracker.Listener.class);
  public static final ExtensionPointName<SerializerProvider> SERIALIZER_EP = ExtensionPointName.create("cidr.lang.serializerProvider");

  private static final Map<Project, FileSymbolTablesCache> INSTANCES = new WeakHashMap<>();
  private static volatile boolean ourShouldBuildTables = true;

  private final Project myProject;
  private final AtomicLong myOutOfBlockCount = new AtomicLong();
  private final Map<VirtualFile, Map<String, FileSymbolTable>> myTables = new ConcurrentHashMap<>();
  private final Set<VirtualFile> myExtraFiles = ConcurrentHashMap.newKeySet();
  private final Set<VirtualFile> myDropped = ConcurrentHashMap.newKeySet();
  private final Map<VirtualFile, byte[]> myStored = new ConcurrentHashMap<>();
  private volatile boolean mySymbolsLoaded;

  public FileSymbolTablesCache(Project project) {
    myProject = project;
    // a change of a project file's tree may change its declarations: the tables are built again when next asked for
    if (project != null) {
      com.intellij.psi.PsiManager.getInstance(project).addPsiTreeChangeListener(new com.intellij.psi.PsiTreeChangeAdapter() {
        @Override public void childAdded(com.intellij.psi.PsiTreeChangeEvent event) { changed(event); }
        @Override public void childRemoved(com.intellij.psi.PsiTreeChangeEvent event) { changed(event); }
        @Override public void childReplaced(com.intellij.psi.PsiTreeChangeEvent event) { changed(event); }
        @Override public void childMoved(com.intellij.psi.PsiTreeChangeEvent event) { changed(event); }
        @Override public void childrenChanged(com.intellij.psi.PsiTreeChangeEvent event) { changed(event); }
      });
      // files added to or removed from the workspace's configurations change the modules' declarations as well
      project.getMessageBus().connect().subscribe(com.jetbrains.cidr.lang.workspace.OCWorkspaceListener.TOPIC, new com.jetbrains.cidr.lang.workspace.OCWorkspaceListener() {
        @Override public void workspaceChanged(OCWorkspaceEvent event) { if (event.isSourceFilesChanged()) { myDropped.addAll(getFilesToBuildTablesFor()); incModificationCount(); } }
      });
    }
  }

  private void changed(com.intellij.psi.PsiTreeChangeEvent event) {
    PsiFile file = event.getFile();
    VirtualFile vFile = file == null ? null : file.getVirtualFile();
    if (vFile == null || vFile instanceof com.intellij.testFramework.LightVirtualFile || !myTables.containsKey(vFile)) return;
    // only the changed file's tables are dropped: the other files' (the library's) stay, as the engine keeps them
    myDropped.add(vFile);
    myTables.remove(vFile);
    myOutOfBlockCount.incrementAndGet();
    myProject.getMessageBus().syncPublisher(OUT_OF_CODE_BLOCK_TOPIC).modificationCountChanged();
  }

  public static synchronized FileSymbolTablesCache getInstance(Project project) {
    return INSTANCES.computeIfAbsent(project, FileSymbolTablesCache::new);
  }

  public Project getProject() {
    return myProject;
  }

  public static boolean shouldBuildTables() {
    return ourShouldBuildTables;
  }

  public static void setShouldBuildTables(boolean value) {
    ourShouldBuildTables = value;
  }

  /** Tables of system headers are not built here (there are no SDK headers). */
  public static boolean shouldBuildTablesForAllSystemHeaders() {
    return false;
  }

  /** True once the tables of the project's files were built (the symbol building ran). */
  public static boolean areSymbolsLoaded(Project project) {
    return project != null && getInstance(project).mySymbolsLoaded;
  }

  public void setSymbolsLoaded(boolean loaded) {
    mySymbolsLoaded = loaded;
  }

  /** Grows on every change outside code blocks (declarations may have changed). */
  public ModificationTracker getOutOfBlockModificationTracker() {
    return myOutOfBlockCount::get;
  }

  public void incModificationCount() {
    myOutOfBlockCount.incrementAndGet();
    myDropped.addAll(myTables.keySet());
    myTables.clear();
    myProject.getMessageBus().syncPublisher(OUT_OF_CODE_BLOCK_TOPIC).modificationCountChanged();
  }

  /** The table of the file in the context, built on first request by the provider that accepts the file. */
  public FileSymbolTable forFile(PsiFile file, OCInclusionContext context) {
    VirtualFile virtualFile = file.getVirtualFile();
    if (virtualFile != null) {
      FileSymbolTable cached = cached(virtualFile, context);
      if (cached != null) return cached;
    }
    if (!shouldBuildTables()) return null;
    // in a C-family context a file's table comes from the provider that accepts the file there (for a Swift file, the
    // Objective-C symbols the bridging makes)
    boolean cFamily = context.getLanguageKind() instanceof com.jetbrains.cidr.lang.CLanguageKind && virtualFile != null;
    for (FileSymbolTableProvider provider : FileSymbolTableProvider.EP_NAME.getExtensionList()) {
      if (!provider.accepts(file)) continue;
      if (cFamily && !provider.accepts(virtualFile, context)) continue;
      // a copy (completion's) has no file of its own: its table is built for its original's file and not cached
      VirtualFile contextFile = virtualFile != null ? virtualFile : com.jetbrains.cidr.lang.preprocessor.OCFileUtil.getVirtualFile(file);
      FileSymbolTable table = provider.calculateTableUsingPSI(file, contextFile, context);
      if (table != null && virtualFile != null) put(virtualFile, context, table);
      return table;
    }
    return cFamily ? forFile(virtualFile, context) : null;
  }

  public FileSymbolTable forFile(VirtualFile file, OCInclusionContext context) {
    FileSymbolTable cached = cached(file, context);
    if (cached != null) return cached;
    if (!shouldBuildTables()) return null;
    for (FileSymbolTableProvider provider : FileSymbolTableProvider.EP_NAME.getExtensionList()) {
      if (!provider.accepts(file, context)) continue;
      FileSymbolTable table = provider.calculateTable(file, context);
      if (table != null) put(file, context, table);
      return table;
    }
    return null;
  }

  private FileSymbolTable cached(VirtualFile file, OCInclusionContext context) {
    Map<String, FileSymbolTable> tables = myTables.get(file);
    return tables == null ? null : tables.get(context.getSignature());
  }

  public void put(VirtualFile file, OCInclusionContext context, FileSymbolTable table) {
    myTables.computeIfAbsent(file, f -> new ConcurrentHashMap<>()).put(context.getSignature(), table);
  }

  /** Drops the tables of files whose contents changed outside the editor (they are built again when asked for). */
  public void invalidateDirtyIncludeFiles(Collection<? extends VirtualFile> files) {
    for (VirtualFile file : files) {
      myTables.remove(file);
      myStored.remove(file);
    }
  }

  public List<FileSymbolTable> allTablesForFile(VirtualFile file) {
    Map<String, FileSymbolTable> tables = myTables.get(file);
    // a table dropped by a change is built again when asked for, in the file's configuration as the symbol building did
    if (tables == null && myDropped.remove(file)) {
      com.jetbrains.cidr.lang.workspace.OCResolveConfiguration configuration = com.jetbrains.cidr.lang.preprocessor.OCFileActiveConfigurationCache.getActiveConfiguration(file, myProject);
      com.jetbrains.cidr.lang.OCLanguageKind kind = com.jetbrains.cidr.lang.workspace.OCLanguageKindCalculator.getLanguageByExtension(myProject, file.getName());
      if (configuration != null && kind != null) forFile(file, OCInclusionContext.sourceParsingContext(configuration, kind, null));
      tables = myTables.get(file);
    }
    return tables == null ? Collections.emptyList() : new ArrayList<>(tables.values());
  }

  /** The tables built so far in contexts of that language kind (any file). */
  public List<FileSymbolTable> allTablesOfLanguageKind(com.jetbrains.cidr.lang.OCLanguageKind kind) {
    List<FileSymbolTable> result = new ArrayList<>();
    String prefix = kind.getDisplayName() + "|";
    for (Map<String, FileSymbolTable> tables : myTables.values()) {
      tables.forEach((signature, table) -> { if (signature.startsWith(prefix)) result.add(table); });
    }
    return result;
  }

  public int allTablesForFileCount(VirtualFile file) {
    Map<String, FileSymbolTable> tables = myTables.get(file);
    return tables == null ? 0 : tables.size();
  }

  /** The files whose tables are built for the project: what the table providers collect. */
  public Set<VirtualFile> getFilesToBuildTablesFor() {
    Set<VirtualFile> result = new LinkedHashSet<>();
    for (FileSymbolTableProvider provider : FileSymbolTableProvider.EP_NAME.getExtensionList()) {
      result.addAll(provider.collectFilesToBuildTables(myProject));
    }
    result.addAll(myTables.keySet());
    result.addAll(myExtraFiles);
    return result;
  }

  /** Tables are built when asked for, so no change waits to be processed. */
  public void ensurePendingFilesProcessed() {
  }

  public void clear() {
    myTables.clear();
    myProject.getMessageBus().syncPublisher(OCFileSymbolTableListener.TOPIC).onAllSymbolTablesDropped();
  }

  // ---- serialization

  /** A table serializer over a new Kryo, with what the registered providers contribute. */
  public FileSymbolTableSerializer createSerializer() {
    Kryo kryo = new Kryo();
    kryo.setRegistrationRequired(false);
    kryo.setReferences(true);
    FileSymbolTableSerializer serializer = new FileSymbolTableSerializer(kryo, myProject);
    for (SerializerProvider provider : SERIALIZER_EP.getExtensionList()) {
      provider.registerSerializers(serializer);
    }
    return serializer;
  }

  /** Writes the file's tables (their signatures and symbols) to bytes. */
  public byte[] serializeTables(VirtualFile file) {
    FileSymbolTableSerializer serializer = createSerializer();
    serializer.setCurrentFile(file);
    Kryo kryo = serializer.getKryo();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (Output output = new Output(bytes)) {
      List<FileSymbolTable> tables = allTablesForFile(file);
      output.writeInt(tables.size());
      for (FileSymbolTable table : tables) {
        output.writeString(table.getSignature().getValue());
        List<OCSymbol> contents = table.getContents();
        output.writeInt(contents.size());
        for (OCSymbol symbol : contents) kryo.writeClassAndObject(output, symbol);
      }
    }
    byte[] result = bytes.toByteArray();
    myStored.put(file, result);
    return result;
  }

  /** Reads tables written by serializeTables back into the cache. */
  public List<FileSymbolTable> deserializeTables(VirtualFile file, byte[] data) {
    FileSymbolTableSerializer serializer = createSerializer();
    serializer.setCurrentFile(file);
    Kryo kryo = serializer.getKryo();
    List<FileSymbolTable> result = new ArrayList<>();
    try (Input input = new Input(data)) {
      int count = input.readInt();
      for (int i = 0; i < count; i++) {
        String signature = input.readString();
        FileSymbolTable table = new FileSymbolTable(file, new ContextSignature(signature));
        int size = input.readInt();
        for (int j = 0; j < size; j++) table.append((OCSymbol)kryo.readClassAndObject(input));
        myTables.computeIfAbsent(file, f -> new ConcurrentHashMap<>()).put(signature, table);
        result.add(table);
      }
    }
    return result;
  }

  /** Loads the stored tables of the file, if any were stored in this session's project. */
  public Collection<FileSymbolTable> deserializeTables(SerializationSession session, VirtualFile file) {
    byte[] data = myStored.get(file);
    if (data == null) return Collections.emptyList();
    try {
      return deserializeTables(file, data);
    }
    catch (RuntimeException e) {
      OCLog.LOG.warn("Cannot read the stored symbol tables of " + file.getPath() + ": " + e);
      myStored.remove(file);
      return Collections.emptyList();
    }
  }

  /** Drops the tables of the changed files (they are built again when asked for); all tables for null. */
  public void invalidateDirtyIncludes(java.util.Collection<VirtualFile> changedFiles) {
    if (changedFiles == null) {
      myTables.clear();
    }
    else {
      for (VirtualFile each : changedFiles) myTables.remove(each);
    }
    incModificationCount();
  }

  /** Adds a file whose tables are built besides the project's (a framework's or a linked project's header). */
  public void addFileToCache(VirtualFile file) {
    if (file != null) myExtraFiles.add(file);
  }

  public void addFilesToCache(java.util.Collection<VirtualFile> files) {
    for (VirtualFile each : files) addFileToCache(each);
  }

  /** Drops the files and their tables. */
  public void removeFilesFromCache(java.util.Collection<VirtualFile> files) {
    for (VirtualFile each : files) {
      myExtraFiles.remove(each);
      myTables.remove(each);
    }
  }

  /** Drops the files under the folder (and the folder itself) and their tables. */
  public void removeAllChildrenFromCache(VirtualFile root) {
    if (root == null) return;
    String prefix = root.getPath() + "/";
    java.util.List<VirtualFile> under = new java.util.ArrayList<>();
    for (VirtualFile each : getFilesToBuildTablesFor()) {
      if (each.equals(root) || each.getPath().startsWith(prefix)) under.add(each);
    }
    removeFilesFromCache(under);
  }

  /** Drops every table (they are built again when asked for). */
  public void clearAllTables() {
    myTables.clear();
    incModificationCount();
  }

  /** What symbols tests have built: the kind, and whether system headers and all files take part. */
  public static final class SymbolsProperties {
    public enum SymbolsKind { NO_SYMBOLS, ONLY_USED, ALL }

    public final SymbolsKind kind;
    public final boolean allSystemHeaders;
    public final boolean allFiles;

    public SymbolsProperties(SymbolsKind kind, boolean allSystemHeaders, boolean allFiles) {
      this.kind = kind;
      this.allSystemHeaders = allSystemHeaders;
      this.allFiles = allFiles;
    }
  }

  private static volatile SymbolsProperties ourTestProperties;

  /** Sets what tests build (NO_SYMBOLS: no tables); the previous setting. */
  public static SymbolsProperties setShouldBuildTablesInTests(SymbolsProperties properties) {
    SymbolsProperties old = ourTestProperties;
    ourTestProperties = properties;
    setShouldBuildTables(properties == null || properties.kind != SymbolsProperties.SymbolsKind.NO_SYMBOLS);
    return old;
  }
}
