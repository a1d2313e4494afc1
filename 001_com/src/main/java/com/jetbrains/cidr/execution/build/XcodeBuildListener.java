/*
 * Turns the streamed output of an xcodebuild process into messages for a message view and into
 * progress text for a progress indicator. Text arrives through onTextAvailable. Stderr text is
 * filtered and reported as errors. Stdout is cut into whole lines and fed to a chain of Phase
 * objects: each phase takes one line and returns the phase for the next line. A line that starts
 * with a prefix from the descriptors table creates a new phase; other lines are parsed by the
 * current phase for file names, diagnostics, linker symbols and exit codes. Phases report through
 * MessageConsumer, which here is the listener itself forwarding to MessageViewAdapter, and
 * finished() flushes the last phase and posts the closing message.
 */
package com.jetbrains.cidr.execution.build;

import com.intellij.execution.configurations.CommandLineTokenizer;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.wm.ToolWindowId;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.pom.Navigatable;
import com.intellij.util.Function;
import com.intellij.util.containers.ConcurrentFactoryMap;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.CidrBundle;
import com.jetbrains.cidr.execution.BuildConfiguration;
import com.jetbrains.apple.sdk.ArchitectureValue;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSetting;
import com.jetbrains.cidr.lang.OCLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodeBuildListener extends ProcessAdapter implements MessageConsumer, IXcodeBuildListener {
  /**
   * Maps one line prefix to the phase it starts. That phase is either a concrete Phase subclass
   * created by reflection, or a DefaultPhase with a fixed progress text and the token index from
   * which its header line yields the file name.
   */
  private static class Descriptor {
    @NotNull
    private final String prefix;
    @Nullable
    final Integer myFileNameIndex;
    @Nullable
    private final String description;
    @Nullable
    private final Class<? extends Phase> phaseClass;

    /**
     * Description-only descriptors get a null index, so their phase uses the default token index
     * 2.
     */
    private Descriptor(@NotNull String prefix, @NotNull String description) {
      this(prefix, null, description);
    }

    private Descriptor(@NotNull String prefix, @Nullable Integer fileNameIndex, @NotNull String description) {
      this.prefix = prefix;
      myFileNameIndex = fileNameIndex;
      this.description = description;
      this.phaseClass = null;
    }

    /**
     * The -1 set here is never read, because create() takes the reflective branch whenever
     * phaseClass is set.
     */
    private Descriptor(@NotNull String prefix, @NotNull Class<? extends Phase> phaseClass) {
      this.prefix = prefix;
      this.myFileNameIndex = -1;
      this.description = null;
      this.phaseClass = phaseClass;
    }

    @NotNull
    public String getPrefix() {
      return prefix;
    }

    @NotNull
    public Phase create(MessageConsumer messageConsumer, IXcodeBuildListener listener) {
      if (phaseClass != null) {
        try {
          return phaseClass.getConstructor(MessageConsumer.class, IXcodeBuildListener.class).newInstance(messageConsumer, listener);
        } catch (Exception e) {
          OCLog.LOG.error(e);
          return new NullPhase(messageConsumer, listener);
        }
      }
      // DefaultPhase is abstract, so the empty braces create anonymous subclasses of it.
      return myFileNameIndex == null
             ? new DefaultPhase(description, messageConsumer, listener) {
      }
             : new DefaultPhase(description, myFileNameIndex, messageConsumer, listener) {
      };
    }
  }

  /**
   * Phase.process checks these in list order, and the first prefix that matches as a whole word
   * wins. For example, a line starting "ProcessPCH++ " is rejected by the "ProcessPCH" entry,
   * because the next character is '+', and is then taken by the "ProcessPCH++" entry.
   */
  private static final List<Descriptor> descriptors = Arrays.asList(
    new Descriptor("=== BUILD", BuildTargetPhase.class),
    new Descriptor("Check dependencies", CheckDependenciesPhase.class),
    new Descriptor("Preprocess", ProcessInfoPlistFilePhase.class),
    new Descriptor("ProcessInfoPlistFile", ProcessInfoPlistFilePhase.class),
    new Descriptor("ProcessPCH", ProcessPCHPhase.class),
    new Descriptor("ProcessPCH++", ProcessPCHPhase.class),
    new Descriptor("Lex", -1, AppCodeBundle.message("build.phase.lex")),
    new Descriptor("CompileC", CompilePhase.class),
    new Descriptor("Ld", LinkPhase.class),
    new Descriptor("Libtool", 1, AppCodeBundle.message("build.phase.libtool")),
    new Descriptor("GenerateDSYMFile", AppCodeBundle.message("build.phase.generateDebugSymbols")),
    new Descriptor("Analyze", 1, AppCodeBundle.message("build.phase.analyze")),
    new Descriptor("PBXCp", AppCodeBundle.message("build.phase.copyPBX")),
    new Descriptor("CopyPlistFile", AppCodeBundle.message("build.phase.copyPlistFile")),
    new Descriptor("CopyTiffFile", AppCodeBundle.message("build.phase.copyTiffFile")),
    new Descriptor("CopyPNGFile", AppCodeBundle.message("build.phase.copyPNGFile")),
    new Descriptor("CpHeader", 1, AppCodeBundle.message("build.phase.copyHeader")),
    new Descriptor("CpResource", AppCodeBundle.message("build.phase.copyResource")),
    new Descriptor("CopyStringsFile", AppCodeBundle.message("build.phase.copyStringsFile")),
    new Descriptor("CompileStoryboard", CompileStoryboardPhase.class),
    new Descriptor("DataModelCompile", AppCodeBundle.message("build.phase.compileDataModels")),
    new Descriptor("DataModelVersionCompile", AppCodeBundle.message("build.phase.compileDataModels")),
    new Descriptor("CompileXIB", CompileXIBPhase.class),
    new Descriptor("CompileAssetCatalog", CompileAssetsPhase.class),
    new Descriptor("StripNIB", 1, AppCodeBundle.message("build.phase.stripNIB")),
    new Descriptor("PhaseScriptExecution", 1, AppCodeBundle.message("build.phase.executeScript")),
    new Descriptor("CreateUniversalBinary", AppCodeBundle.message("build.phase.createUniversalBinary")),
    new Descriptor("ProcessProductPackaging", AppCodeBundle.message("build.phase.processProductPackaging")),
    new Descriptor("CodeSign", AppCodeBundle.message("build.phase.signing")),
    new Descriptor("SymLink", AppCodeBundle.message("build.phase.createSymLinks")),
    new Descriptor("Touch", 1, AppCodeBundle.message("build.phase.touch")),
    new Descriptor("** BUILD SUCCEEDED **", NullPhase.class),
    new Descriptor("=== CLEAN", CleanTargetPhase.class),
    new Descriptor("Clean.Remove", AppCodeBundle.message("build.phase.clean")),
    new Descriptor("** CLEAN SUCCEEDED **", NullPhase.class));

  /**
   * Prefix for nested lines such as include chains, linker references and duplicate-symbol paths.
   */
  private static final String INDENT = "  ";

  private final BuildConfiguration configuration;
  /**
   * A copy taken once at construction; phases read it through getArchitectures() for the target
   * header summary.
   */
  private final List<ArchitectureValue> architectures;
  private final MessageViewAdapter messageView;
  private final ProgressIndicator indicator;

  /**
   * The phase that gets the next complete stdout line. It is created lazily as a NullPhase and
   * then replaced by whatever process() returns.
   */
  private Phase currentPhase;

  /**
   * messageView is assigned before addMessage is called below, because that call forwards straight
   * to it.
   */
  public XcodeBuildListener(@NotNull final Project project, @NotNull final BuildConfiguration configuration,
                            @NotNull MessageViewAdapter messageView, @NotNull ProgressIndicator indicator) {
    this.configuration = configuration;
    architectures = new ArrayList<>(this.configuration.getRealBuildArchitecturesForXcodeBuild());
    this.messageView = messageView;
    this.indicator = indicator;

    // With more than one build architecture, a warning carrying the architecture count is posted
    // with a navigatable action. Activating it sets ONLY_ACTIVE_ARCH to YES in the build
    // configuration.
    if (architectures.size() > 1) {
      final String setting = "ONLY_ACTIVE_ARCH=YES";
      addMessage(6, null, AppCodeBundle.message("build.building.multipleArchsWarning", architectures.size(), setting),
                 new Navigatable() {
                   @Override
                   public void navigate(boolean requestFocus) {
                     // The build setting is changed inside a write action, and a balloon in the
                     // messages tool window confirms the change.
                     new WriteAction() {
                       @Override
                       protected void run(Result result) throws Throwable {
                         BuildSetting buildSetting = XcodeBuildListener.this.configuration.getBuildSetting("ONLY_ACTIVE_ARCH");
                         buildSetting.setUnresolvedString("YES");
                         XcodeBuildListener.this.configuration.setBuildSetting(buildSetting);

                         ToolWindowManager toolWindowManager = ToolWindowManager.getInstance(project);
                         toolWindowManager.notifyByBalloon(ToolWindowId.MESSAGES_WINDOW, MessageType.INFO,
                                                           setting + " set", null, null);
                       }
                     }.execute();
                   }

                   @Override
                   public boolean canNavigate() {
                     return true;
                   }

                   @Override
                   public boolean canNavigateToSource() {
                     return true;
                   }
                 }
      );
    }
  }

  @Override
  public void onTextAvailable(ProcessEvent event, Key outputType) {
    // Text that the process handler itself emits as SYSTEM output is not build output and is
    // dropped.
    if (outputType == ProcessOutputTypes.SYSTEM) {
      return;
    }

    processOutput(event.getText(), outputType == ProcessOutputTypes.STDERR);
  }

  /**
   * Holds stdout text after the last newline until a later chunk completes the line.
   */
  private final StringBuilder outputBuffer = new StringBuilder();

  /**
   * Synchronized so concurrent calls do not interleave updates to the buffer, the stream states
   * and currentPhase. Stderr text is reported directly with severity 4, the value finished() uses
   * for errors; stdout goes through the phase chain.
   */
  synchronized public void processOutput(@NotNull String text, boolean fromStdErr) {
    // Each stream has its own OutputState, so a log entry open on stderr does not change filtering
    // on stdout.
    OutputState os = outputStates.get(fromStdErr);

    // skip log and assertions messages
    if (isLogOrAssertion(os, text)) {
      return;
    }

    if (fromStdErr) {
      // Trimmed once here; the trimmed text is both tested and reported.
      final String errorDescription = text.trim();

      // ignore
      if (StringUtil.isEmptyOrSpaces(errorDescription)) return;
      // skip build errors
      if ("** BUILD FAILED **".equals(errorDescription)) return;

      // skip the list of failed commands and everything after it
      if (os.inFailedList || FAILED_PATTERN.matcher(errorDescription).matches()) {
        // The flag is never cleared. Once the failed-commands list has begun, every later stderr
        // text is dropped for the rest of this listener's use.
        os.inFailedList = true;
        return;
      }

      // Every other non-blank stderr text becomes an error with no file or position.
      addMessage(4, null, null, errorDescription, null, null, null, null, null);
    }
    else {
      processChunk(text);
    }
  }

  /**
   * Tracks multi-line log entries for one stream. A timestamped log line opens an entry, and a
   * following "Details:" text enters its details. Every text inside the details is swallowed, up
   * to and including a "Please file a bug at" text, which closes the entry. Trace: log line gives
   * true; "Details: x" gives true; "foo" gives true; "Please file a bug at y" gives true and
   * resets; the next "bar" gives false.
   */
  private static boolean isLogOrAssertion(@NotNull OutputState os, String text) {
    if (os.inLogEntry) {
      if (os.inDetails) {
        if (BUG_REPORT_PATTERN.matcher(text).matches()) {
          os.inLogEntry = os.inDetails = false;
        }
        return true;
      }
      else if (DETAILS_PATTERN.matcher(text).matches()) {
        return os.inDetails = true;
      }
    }

    // Reached when no entry is open, or when an open entry without details gets other text. That
    // text ends the entry and is skipped only if it opens a new one.
    os.inLogEntry = os.inDetails = false;
    // check for the beginning of a new assertion or a log entry
    if (LOG_LINE_PATTERN.matcher(text).matches()) {
      os.inLogEntry = true;
      os.inDetails = false;
      return true;
    }

    return false;
  }

  // a timestamped log line: date time process[pid:thread] message
  private static final Pattern LOG_LINE_PATTERN = Pattern.compile("[\\d-]+ [\\d:.]+ [\\w\\s]+\\[[\\p{XDigit}:]+\\] .+", Pattern.DOTALL);
  // example: Details:
  private static final Pattern DETAILS_PATTERN = Pattern.compile("Details:.*", Pattern.DOTALL);
  // example: Please file a bug at ...
  private static final Pattern BUG_REPORT_PATTERN = Pattern.compile("Please file a bug at.*", Pattern.DOTALL);


  /**
   * Matches a line like "The following commands failed:" that begins the failure summary on
   * stderr; it must match the whole trimmed text.
   */
  private static final Pattern FAILED_PATTERN = Pattern.compile("The following .+ failed:");

  private static final class OutputState {
    private boolean inFailedList, inLogEntry, inDetails;
  }

  /**
   * Creates an OutputState on the first lookup of each key, so there is one state per stream,
   * keyed by whether it is stderr.
   */
  private final Map<Boolean, OutputState> outputStates = ConcurrentFactoryMap.createMap((final Boolean key) -> {
      return new OutputState();
  });

  /**
   * Appends the chunk, then hands each complete line, without its newline, to the current phase,
   * which returns the phase for the next line. Trace with buffer "ab\ncd": lastPos goes from -1 to
   * 0, eol is 2, "ab" is processed and lastPos becomes 2. The next search starts at 3 and finds
   * nothing, so lastPos stays 3 and delete(0, 3) leaves "cd" for the next chunk. With no newline
   * at all, lastPos ends at 0 and nothing is removed.
   */
  private void processChunk(String chunk) {
    // Lines can arrive before any phase header, so a NullPhase ignores them while still checking
    // each one for a phase prefix.
    if (currentPhase == null) {
      currentPhase = new NullPhase(this, this);
    }

    int lastPos = -1;
    outputBuffer.append(chunk);
    while (true) {
      // The pre-increment steps past the newline that ended the previous line, and from -1 to 0 on
      // the first pass.
      final int eol = outputBuffer.indexOf("\n", ++lastPos);
      if (eol == -1) break;
      String line = outputBuffer.substring(lastPos, eol);
      currentPhase = currentPhase.process(line);
      lastPos = eol;
    }

    outputBuffer.delete(0, lastPos);
  }

  @Override
  public void finished(@NotNull MessageType messageType, @NotNull String message) {
    if (currentPhase != null) {
      currentPhase.finish();
    }
    int severity = 3;
    if (messageType == MessageType.ERROR) {
      severity = 4;
    }
    if (messageType == MessageType.WARNING) {
      severity = 5;
    }

    addMessage(severity, message);
  }

  @Override
  public void addMessage(int severity, String message) {
    addMessage(severity, null, null, message, null, null, null, null, null);
  }

  @Override
  public void addMessage(int severity, @Nullable String fileName, @Nullable String fileString, @NotNull String message, @Nullable String group,
                         @Nullable String diagnosticGroup, @Nullable Position position, @Nullable Range range, @Nullable Range range1) {
    if (position != null) {
      messageView.addMessage(severity, StringUtil.trimTrailing(message), fileName, position.getLine(), position.getColumn(), fileString);
    } else {
      messageView.addMessage(severity, StringUtil.trimTrailing(message), fileName, -1, -1, fileString);
    }
  }

  @Override
  public void addMessage(int severity, @Nullable String fileName, @NotNull String message, @NotNull Navigatable navigatable) {
    // Used for messages with their own navigation action, such as the constructor's architecture
    // warning.
    messageView.addMessage(severity, fileName, StringUtil.trimTrailing(message), navigatable);
  }

  @Override
  public void setText(String text) {
    indicator.setText(text);
  }

  @Override
  public void setText2(String text) {
    indicator.setText2(text);
  }

  @Override
  public BuildConfiguration getBuildConfiguration() {
    return configuration;
  }

  @Override
  public List<ArchitectureValue> getArchitectures() {
    return architectures;
  }

  /**
   * Base of the per-phase line parser. The line that starts a phase goes to processHeader, which
   * can set the file name. Following indented lines are passed to processHeader and ignored there,
   * until the first blank or unindented line switches the phase for good to output mode; from then
   * on lines go to processOutput. An unindented line of two or more words is held back one step:
   * if the next line is an indented cd, the held line is the header of a command missing from the
   * descriptors table.
   */
  private static abstract class Phase {
    /**
     * A non-space word, a space and at least one more character. With matches(), this fits only
     * unindented lines of two or more words, and group 1 is the first word.
     */
    private static final Pattern FIRST_WORD_PATTERN = Pattern.compile("(\\S+) .+", Pattern.DOTALL);
    /**
     * An indented cd line directly after a command line marks that line as a command header.
     */
    private static final String CD_PREFIX = "    cd ";

    protected MessageConsumer myMessageConsumer;

    @Nullable
    protected IXcodeBuildListener myListener;

    /**
     * Which whitespace-separated token of the header holds the file name; -1 means all text after
     * the first space.
     */
    private final int tokenIndex;

    /**
     * An unindented multi-word line waiting for the next line, which decides whether it is a
     * command header or ordinary text.
     */
    private String pendingLine;
    /**
     * Set to true at most once and never reset within a phase.
     */
    private boolean outputMode = false;

    @Nullable
    protected String myFileName = null;

    protected Phase(String displayName, MessageConsumer messageConsumer, IXcodeBuildListener listener) {
      this(displayName, 2, messageConsumer, listener);
    }

    /**
     * The display name goes to the main progress text and the secondary text is cleared. With a
     * null listener, as in processCompilerMessage, progress is not touched.
     */
    protected Phase(String displayName, int tokenIndex, MessageConsumer messageConsumer, @Nullable IXcodeBuildListener listener) {
      myMessageConsumer = messageConsumer;
      myListener = listener;
      this.tokenIndex = tokenIndex;
      if (myListener != null) {
        myListener.setText(displayName);
        myListener.setText2("");
      }
      setFileName(null);
    }

    /**
     * Sends a held line down the normal path; the listener's finished() calls this so that a line
     * held at the end of the output is still handled.
     */
    public void finish() {
      if (pendingLine != null) {
        final String line = pendingLine;
        pendingLine = null;
        dispatch(line);
      }
    }

    /**
     * Returns the phase for the next line: this one or a newly created one. The held line from the
     * previous call is resolved first. The descriptors table is then checked for a new phase.
     * Last, the mode is updated and the line is either held or dispatched.
     */
    public Phase process(final String line) {
      if (pendingLine != null) {
        final String cachedLine = pendingLine;
        pendingLine = null;
        if (line.startsWith(CD_PREFIX)) {
          // a command followed by a cd line starts a phase named after the command
          finish();
          final Matcher matcher = FIRST_WORD_PATTERN.matcher(cachedLine);
          matcher.find();
          // Named after the first word of the held line. For example, "Stamp /out/a.o" followed by
          // "    cd /proj" starts a phase shown as "Stamp". The cd line is then processed by the
          // new phase, where it is indented and so ignored as a header.
          final Phase pendingPhase = new DefaultPhase(matcher.group(1), myMessageConsumer, myListener) {};
          pendingPhase.processHeader(cachedLine);
          return pendingPhase.process(line);
        }
        // Not followed by a cd line, so the held line is handled by this phase as usual.
        dispatch(cachedLine);
      }
      for (Descriptor descriptor : descriptors) {
        final String prefix = descriptor.getPrefix();
        // starting a new phase
        if (line.startsWith(prefix)) {
          if (line.length() != prefix.length() && !Character.isWhitespace(line.charAt(prefix.length()))) {
            continue;  // prefix does not match the whole word
          }
          if (line.startsWith(prefix + " error:") || line.startsWith(prefix + " warning:")) {
            // an error or warning line is not a phase header
            continue;
          }
          finish();
          final Phase phase = descriptor.create(myMessageConsumer, myListener);
          // The header line is parsed by the new phase, which may set its file name. For CompileC,
          // token 2 of "CompileC /b/a.o /s/a.m normal" is "/s/a.m".
          phase.processHeader(line);
          return phase;
        }
      }
      // A blank or unindented line ends the block of indented command lines that follows a header.
      if (StringUtil.isEmptyOrSpaces(line) || !StringUtil.startsWithWhitespace(line)) {
        outputMode = true;
      }
      // Only unindented lines of two or more words are held; anything else is handled at once.
      if (FIRST_WORD_PATTERN.matcher(line).matches()) {
        pendingLine = line;
        return this;
      }
      dispatch(line);
      return this;
    }

    private void dispatch(@NotNull final String line) {
      if (outputMode) {
        processOutput(line);
      } else {
        processHeader(line);
      }
    }

    /**
     * Indented lines are ignored. With tokenIndex 1, "Ld /b/App normal" gives "/b/App"; with -1,
     * "Lex /s/a.l" gives "/s/a.l". When the line has too few tokens, or no space in the -1 case,
     * the file name is reset to null.
     */
    protected void processHeader(final String line) {
      if (!StringUtil.startsWithWhitespace(line)) {
        String s = null;
        if (tokenIndex != -1) {
          int index = 0;
          for (String token : StringUtil.tokenize(new CommandLineTokenizer(line, true))) {
            if (index++ == tokenIndex) {
              s = token;
              break;
            }
          }
        } else {
          final int index = line.indexOf(" ");
          if (index != -1) {
            s = line.substring(index).trim();
          }
        }

        setFileName(s);
      }
    }

    protected abstract void processOutput(String line);

    /**
     * Keeps the secondary progress text in step with the file name.
     */
    protected void setFileName(@Nullable String fileName) {
      myFileName = fileName;
      if (myListener != null) myListener.setText2(fileName == null ? "" : myFileName);
    }
  }

  /**
   * Ignores header and output text, but through the inherited process() it still starts a new
   * phase when a known prefix appears.
   */
  private static class NullPhase extends Phase {
    public NullPhase(MessageConsumer messageConsumer, IXcodeBuildListener listener) {
      super("", messageConsumer, listener);
    }

    @Override
    protected void processHeader(final String line) {
    }

    @Override
    protected void processOutput(final String line) {
    }
  }

  /**
   * Matches, for example, "=== BUILD TARGET App OF PROJECT Proj WITH CONFIGURATION Debug ===",
   * giving App, Proj and Debug; the lazy part before TARGET lets extra words appear there.
   */
  private static final Pattern TARGET_HEADER_PATTERN =
    Pattern.compile("=== (?:BUILD|CLEAN) .*?TARGET (.+?) OF PROJECT (.+?) WITH CONFIGURATION (.+?) ===");

  /**
   * Starts on a target header line. Instead of taking a file name, it posts a summary with the
   * action, target, project, configuration, architecture count, the architecture ids joined by
   * spaces, and the SDK's display name. Output lines inside this phase are dropped.
   */
  private static abstract class BaseBuildTargetPhase extends Phase {
    private final String actionName;

    public BaseBuildTargetPhase(String actionName, MessageConsumer messageConsumer, IXcodeBuildListener listener) {
      super(CidrBundle.message("build.starting"), messageConsumer, listener);
      this.actionName = actionName;
    }

    @Override
    protected void processHeader(final String line) {
      final Matcher matcher = TARGET_HEADER_PATTERN.matcher(line);
      if (!matcher.matches()) {
        // A header that does not fit the pattern still gets the default file-name extraction.
        super.processHeader(line);
        return;
      }

      final String targetText = matcher.group(1);
      final String projectText = matcher.group(2);
      final String configurationText = matcher.group(3);
      // The summary needs the listener for the architectures and the configuration, so it is
      // skipped without one.
      if (myListener != null) {
        final String archCountString = StringUtil.join(myListener.getArchitectures(), new Function<ArchitectureValue, String>() {
          @Override
          public String fun(final ArchitectureValue oneArchitecture) {
            return oneArchitecture.getId();
          }
        }, " ");
        myMessageConsumer.addMessage(3, AppCodeBundle
          .message("build.phase.build", actionName, targetText, projectText, configurationText, myListener.getArchitectures().size(),
                   archCountString, myListener.getBuildConfiguration().getSdk().getDisplayName()));
      }
    }

    @Override
    protected void processOutput(final String line) {
      // to ignore
    }
  }

  private static class BuildTargetPhase extends BaseBuildTargetPhase {
    public BuildTargetPhase(MessageConsumer messageConsumer, IXcodeBuildListener listener) {
      super(AppCodeBundle.message("build.phase.build.build"), messageConsumer, listener);
    }
  }

  private static class CleanTargetPhase extends BaseBuildTargetPhase {
    public CleanTargetPhase(MessageConsumer messageConsumer, IXcodeBuildListener listener) {
      super(AppCodeBundle.message("build.phase.build.clean"), messageConsumer, listener);
    }
  }

  /**
   * Matches, for example, "Command /usr/bin/clang failed with exit code 1", with the code in group
   * 1.
   */
  private static final Pattern EXIT_CODE_PATTERN = Pattern.compile("Command .* exit code (\\d+)");

  private static final Pattern LOCATION_PATTERN = Pattern.compile("^(\\S.*?):(?:(?: line )?(\\d+):)?(?:(\\d+):)? (.*)$");

  /**
   * Searched anywhere in a line, case-insensitively, to classify lines that fit no location
   * format.
   */
  private static final Pattern ERROR_LINE_PATTERN = Pattern.compile("(\\berror:.+)|(\\bError, could not.+)", Pattern.CASE_INSENSITIVE);
  private static final Pattern WARNING_LINE_PATTERN = Pattern.compile("\\bwarning:.+", Pattern.CASE_INSENSITIVE);

  /**
   * Generic output parser. Lines are tried first as exit-code reports and then against
   * getPattern(). Matched lines are split into path, position and a message whose leading
   * "error:", "warning:" or "note:" sets the severity. Subclasses change the pattern and group
   * layout through getPattern and getInfo, and can hook doAddMessage.
   */
  private static abstract class DefaultPhase extends Phase {
    private static final String ERROR_PREFIX = "error:";
    private static final String FATAL_ERROR_PREFIX = "fatal error:";
    private static final String WARNING_PREFIX = "warning:";
    private static final String NOTE_PREFIX = "note:";

    /**
     * When false, lines with no recognizable severity are dropped instead of being reported with
     * severity 6.
     */
    private boolean reportUnknownMessages = true;

    private DefaultPhase(String displayName, MessageConsumer messageConsumer, IXcodeBuildListener listener) {
      super(displayName, messageConsumer, listener);
    }

    private DefaultPhase(String displayName, int tokenIndex, MessageConsumer messageConsumer, IXcodeBuildListener listener) {
      super(displayName, tokenIndex, messageConsumer, listener);
    }

    public void disableUnknownMessageTypes() {
      reportUnknownMessages = false;
    }

    @Override
    protected void processOutput(final String line) {
      if (StringUtil.isEmptyOrSpaces(line)) return;

      // message about a command's exit code
      final Matcher m1 = EXIT_CODE_PATTERN.matcher(line);
      if (m1.matches()) {
        int severity = 6;
        // a non-zero exit code is reported as an error
        if (m1.matches() && !"0".equals(m1.group(1))) {
          severity = 4;
        }
        doAddMessage(severity, line.trim(), myFileName);
        return;
      }

      final Matcher m2 = getPattern().matcher(line);
      if (!m2.matches()) {
        reportUnmatched(line, reportUnknownMessages);
        return;
      }

      // try to extract severity without position info
      Pair<String, Integer> text = splitSeverity(line);
      // Only a line that itself begins with a severity prefix gets here. For example, "error: no
      // input files" fits the location pattern with "error" as its path, but it is reported as "no
      // input files" against the phase's file.
      if (text != null) {
        doAddMessage(text.second, text.first, myFileName);
        return;
      }

      final MessageInfo messageInfo = getInfo(m2);
      final String path = messageInfo.path;
      String message = messageInfo.message;
      Position pos = null;
      Range range1 = null, range2 = null;
      try {
        // Lines and columns become 0-based. A missing column is allowed for the position but not
        // for range endpoints. The groups hold only digits, so parsing fails only on values too
        // large for an int; the fields after the failing one then stay null.
        pos = messageInfo.pos.parse(true);
        range1 = messageInfo.range1.parse();
        range2 = messageInfo.range2.parse();
      }
      catch (NumberFormatException e) {
        OCLog.LOG.warn("cannot parse line or column number: " + line, e);
      }
      // -1 means the message had no severity prefix.
      int severity = -1;

      Pair<String, Integer> msgAndSeverity = splitSeverity(message);
      if (msgAndSeverity != null) {
        message = msgAndSeverity.first;
        severity = msgAndSeverity.second;
      }

      // messages of unknown type are dropped unless unknown messages are reported
      if (!reportUnknownMessages) {
        if (severity == -1) {
          return;
        }
      }

      // No severity and no position: fall back to a keyword search over the whole line.
      if (severity == -1 && pos == null) {
        reportUnmatched(line, reportUnknownMessages);
        return;
      }

      // A positioned line with no severity prefix is reported with severity 6.
      if (severity == -1)
        severity = 6;

      doAddMessage(severity, message.trim(), messageInfo.group, messageInfo.diagnosticGroup, path, pos, range1, range2);
    }

    @Nullable
    private Pair<String, Integer> splitSeverity(@NotNull String message) {
      String newMessage;
      int newSeverity;

      if (message.startsWith(FATAL_ERROR_PREFIX)) {
        newMessage = message.substring(FATAL_ERROR_PREFIX.length());
        newSeverity = 4;
      }
      else if (message.startsWith(ERROR_PREFIX)) {
        newMessage = message.substring(ERROR_PREFIX.length());
        newSeverity = 4;
      }
      else if (message.startsWith(WARNING_PREFIX)) {
        newMessage = message.substring(WARNING_PREFIX.length());
        newSeverity = 5;
      }
      else if (message.startsWith(NOTE_PREFIX)) {
        newMessage = message.substring(NOTE_PREFIX.length());
        newSeverity = 6;
      }
      else {
        return null;
      }

      return Pair.create(newMessage.trim(), newSeverity);
    }

    protected Pattern getPattern() {
      return LOCATION_PATTERN;
    }

    /**
     * Group layout for LOCATION_PATTERN: 1 path, 2 line, 3 column, 4 message; both ranges stay
     * empty.
     */
    protected MessageInfo getInfo(final Matcher matcher) {
      int i = 1;
      final MessageInfo info = new MessageInfo();
      info.path = matcher.group(i++);
      i = readPosition(matcher, i, info.pos);
      info.message = matcher.group(i);
      return info;
    }

    /**
     * Reads two consecutive groups as line and column strings, either of which may be null, and
     * returns the next group index.
     */
    protected static int readPosition(final Matcher matcher, int i, final StrPosition pos) {
      pos.line = matcher.group(i++);
      pos.column = matcher.group(i++);
      return i;
    }

    protected static int readRange(final Matcher matcher, int i, final StrRange range) {
      i = readPosition(matcher, i, range.start);
      i = readPosition(matcher, i, range.finish);
      return i;
    }

    /**
     * Classifies a line by keywords: an error match gives 4 and a warning match gives 5. Otherwise
     * the severity is 6, or the line is dropped when unknown messages are not reported. The whole
     * line is reported against the phase's file.
     */
    private void reportUnmatched(final String line, boolean reportUnknownMessages) {
      int severity = 6;
      if (ERROR_LINE_PATTERN.matcher(line).find()) {
        severity = 4;
      }
      else if (WARNING_LINE_PATTERN.matcher(line).find()) {
        severity = 5;
      }
      else if (!reportUnknownMessages) {
        return;
      }

      doAddMessage(severity, line, myFileName);
    }

    protected void doAddMessage(int severity, @NotNull String message, @Nullable String group, @Nullable String diagnosticGroup,
                                @Nullable String fileName, @Nullable Position position, @Nullable Range range, @Nullable Range range2) {
      myMessageConsumer.addMessage(severity, fileName, null, message, group, diagnosticGroup, position, range, range2);
    }

    protected void doAddMessage(int severity, @NotNull String message, @Nullable String fileName) {
      myMessageConsumer.addMessage(severity, fileName, null, message, null, null, null, null, null);
    }

    private static class StrPosition {
      String line;
      String column;

      /**
       * Converts 1-based strings to a 0-based Position: "12" and "7" give (11, 6). With only a
       * line and colMayBeMissing set, the column is -1; any other missing part gives null.
       */
      Position parse(boolean colMayBeMissing) {
        return line == null || column == null
               ? line == null || !colMayBeMissing ? null : new Position(Integer.parseInt(line) - 1, -1)
               : new Position(Integer.parseInt(line) - 1, Integer.parseInt(column) - 1);
      }
    }

    private static class StrRange {
      StrPosition start = new StrPosition();
      StrPosition finish = new StrPosition();

      /**
       * A range exists only when both endpoints have a line and a column.
       */
      Range parse() {
        final Position s = start.parse(false);
        final Position f = finish.parse(false);
        return s == null || f == null ? null : new Range(s, f);
      }
    }

    /**
     * Raw strings captured for one diagnostic before they are parsed into positions.
     */
    protected static class MessageInfo {
      String path;
      StrPosition pos = new StrPosition();
      StrRange range1 = new StrRange();
      StrRange range2 = new StrRange();
      String message;
      String diagnosticGroup;
      String group;
    }
  }

  /**
   * Lines starting "[BEROR]" become errors carrying the rest of the line and no file; any other
   * line gets default handling.
   */
  private static class CheckDependenciesPhase extends DefaultPhase {
    private static final String errorPrefix = "[BEROR]";

    public CheckDependenciesPhase(MessageConsumer messageConsumer, IXcodeBuildListener listener) {
      super(AppCodeBundle.message("build.phase.checkDependencies"), messageConsumer, listener);
    }

    @Override
    protected void processOutput(final String line) {
      if (line.startsWith(errorPrefix)) {
        final String errorText = line.substring(errorPrefix.length());
        myMessageConsumer.addMessage(4, errorText);
        return;
      }
      super.processOutput(line);
    }
  }

  /**
   * Also used for Preprocess lines. Lines that start with "error:" or "warning:" are reported
   * against the file from the phase header before the location pattern is tried.
   */
  private static class ProcessInfoPlistFilePhase extends DefaultPhase {
    private static final String errorPrefix = "error:";
    private static final String warningPrefix = "warning:";

    public ProcessInfoPlistFilePhase(MessageConsumer messageConsumer, IXcodeBuildListener listener) {
      super(AppCodeBundle.message("build.phase.processInfoPlistFiles"), messageConsumer, listener);
    }

    @Override
    protected void processOutput(final String line) {
      if (line.startsWith(errorPrefix)) {
        final String errorText = line.substring(errorPrefix.length()).trim();
        myMessageConsumer.addMessage(4, myFileName, null, errorText, null, null, null, null, null);
        return;
      }

      if (line.startsWith(warningPrefix)) {
        final String warningText = line.substring(warningPrefix.length()).trim();
        myMessageConsumer.addMessage(5, myFileName, null, warningText, null, null, null, null, null);
        return;
      }

      super.processOutput(line);
    }
  }

  /**
   * Matches include-chain lines that end in a comma or colon, such as "In file included from
   * /s/a.m:3:" or an indented "from /s/b.h:10:", giving path, line and an optional column.
   */
  private static final Pattern INCLUDED_FROM_PATTERN = Pattern.compile("^.*from (\\S.*?):(\\d+)(?::(\\d+))?(?:,|:)$");
  /**
   * Groups: 1 path, 2 and 3 line and column, 4 to 7 and 8 to 11 two optional {line:col-line:col}
   * ranges, 12 message, 13 the whole trailing bracket list, 14 its last item. "/s/a.m:10:5:
   * warning: unused variable 'x' [-Wunused-variable]" gives message "warning: unused variable 'x'
   * " and bracket "[-Wunused-variable]".
   */
  private static final Pattern DIAGNOSTIC_PATTERN = Pattern.compile(
    "^(\\S.*?):(?:(\\d+):)?(?:(\\d+):)?(?:\\{(\\d+):(\\d+)-(\\d+):(\\d+)\\})?" +
    "(?:\\{(\\d+):(\\d+)-(\\d+):(\\d+)\\}:)? (.*?)(\\[(?:[^\\[\\],]*,)*([^,\\[\\]]*)\\])?$");
  /**
   * Matches count summaries such as "2 warnings generated." so they can be skipped.
   */
  private static final Pattern GENERATED_PATTERN = Pattern.compile("^\\d.* generated.$");

  /**
   * Compiler output parser with unknown message types turned off. Positioned lines with no
   * severity prefix are dropped, and so are unmatched lines without an error or warning keyword.
   * Include-chain lines are collected and posted ahead of the next diagnostic. Indented lines,
   * fix-it lines and count summaries are skipped.
   */
  private static class BaseCompilePhase extends DefaultPhase {
    /**
     * Include lines seen since the last diagnostic; null when there are none.
     */
    public List<IncludedFromLine> myIncludedFromLines;

    public BaseCompilePhase(String displayName, MessageConsumer messageConsumer, IXcodeBuildListener listener) {
      super(displayName, messageConsumer, listener);

      disableUnknownMessageTypes();
    }

    @Override
    protected void processOutput(final String line) {
      // Checked before the indentation test below, because continuation lines of an include chain
      // are indented.
      final Matcher matcher = INCLUDED_FROM_PATTERN.matcher(line);
      if (matcher.find()) {
        int i = 0;
        final String rawPath = matcher.group(++i);
        final String lineText = matcher.group(++i);
        // The pattern always has three groups, so group 3 is read; it is null when no column was
        // printed, which leaves the column at -1.
        final String columnText = matcher.groupCount() == 3 ? matcher.group(++i) : null;
        int rawLine = -1;
        int column = -1;
        try {
          // Converted to 0-based; if parsing fails, whatever was not parsed stays -1.
          rawLine = Integer.valueOf(lineText).intValue() - 1;
          column = columnText == null ? -1 : Integer.valueOf(columnText).intValue() - 1;
        }
        catch (NumberFormatException e) {
          OCLog.LOG.warn("Unexpected output: " + line, e);
        }
        if (myIncludedFromLines == null) {
          myIncludedFromLines = new ArrayList<IncludedFromLine>(10);
        }
        myIncludedFromLines.add(new IncludedFromLine(rawPath, new Position(rawLine, column)));
        return;
      }
      // Indented lines and fix-it lines are not reported.
      if (StringUtil.startsWithWhitespace(line)) {
        return;
      }
      if (line.startsWith("fix-it:")) {
        return;
      }
      if (GENERATED_PATTERN.matcher(line).matches()) {
        return;
      }

      super.processOutput(line);
    }

    @Override
    protected Pattern getPattern() {
      return DIAGNOSTIC_PATTERN;
    }

    @Override
    protected MessageInfo getInfo(final Matcher matcher) {
      int i = 1;
      final MessageInfo info = new MessageInfo();
      info.path = matcher.group(i++);
      i = readPosition(matcher, i, info.pos);
      i = readRange(matcher, i, info.range1);
      i = readRange(matcher, i, info.range2);
      info.message = matcher.group(i++);
      final String diagnosticText = matcher.group(i++);
      info.group = matcher.group(i);
      final int index = diagnosticText == null ? -1 : diagnosticText.indexOf("-W");
      if (index == -1) return info;
      int end = index + 2;
      for (; end < diagnosticText.length(); end++) {
        final char c = diagnosticText.charAt(end);
        if (c == ',' || c == ']') break;
      }
      if (end > index + 2) {
        info.diagnosticGroup = diagnosticText.substring(index + 2, end);
      }
      return info;
    }

    /**
     * Before the diagnostic, a header line and one indented entry per include are posted with
     * severity 1. Each entry points at its include position and is tagged with the diagnostic's
     * file, and the list is then cleared. Only this overload flushes the list; messages sent
     * through the three-argument doAddMessage leave it in place.
     */
    @Override
    protected void doAddMessage(int severity, @NotNull String message, @Nullable String group, @Nullable String diagnosticGroup,
                                @Nullable String fileName, @Nullable Position position, @Nullable Range range, @Nullable Range range2) {
      if (myIncludedFromLines != null) {
        myMessageConsumer.addMessage(1, null, fileName, AppCodeBundle.message("build.phase.compile.includedFrom"), null, null, null, null, null);
        for (IncludedFromLine line : myIncludedFromLines) {
          myMessageConsumer.addMessage(1, line.path, fileName, INDENT + line.path, null, null, line.pos, range, range2);
        }
        myIncludedFromLines = null;
      }
      super.doAddMessage(severity, message, group, diagnosticGroup, fileName, position, range, range2);
    }

    private static class IncludedFromLine {
      String path;
      Position pos;

      private IncludedFromLine(final String rawPath, final Position pos) {
        path = rawPath.trim();
        this.pos = pos;
      }
    }
  }

  private static class ProcessPCHPhase extends BaseCompilePhase {
    public ProcessPCHPhase(MessageConsumer messageConsumer, IXcodeBuildListener listener) {
      super(AppCodeBundle.message("build.phase.processPCH"), messageConsumer, listener);
    }
  }

  private static class CompilePhase extends BaseCompilePhase {
    public CompilePhase(MessageConsumer messageConsumer, IXcodeBuildListener listener) {
      super(AppCodeBundle.message("build.phase.compile"), messageConsumer, listener);
    }
  }

  /**
   * Parses one compiler output line with a fresh CompilePhase and no listener, so progress text is
   * untouched and include-chain lines are not carried from one call to the next.
   */
  public static void processCompilerMessage(String text, final MessageConsumer messageConsumer) {
    new CompilePhase(messageConsumer, null).processOutput(text);
  }


  /**
   * Matches an indented quoted symbol followed by ", referenced from:", capturing the symbol
   * without quotes.
   */
  private static final Pattern UNDEFINED_SYMBOL_PATTERN = Pattern.compile("^\\s+\"(.+?)\", referenced from:$");
  /**
   * A reference line: any text, then " in ", then the object file.
   */
  private static final Pattern SYMBOL_REFERENCE_PATTERN = Pattern.compile("^\\s*(.+) in (.+)$");

  /**
   * Single-line duplicate report naming the symbol and two absolute paths; the header form below
   * lists the paths on the following lines instead.
   */
  private static final Pattern DUPLICATE_SYMBOL_PATTERN = Pattern.compile("^ld: duplicate symbol (\\S+) in (/.+) and (/.+)$");
  private static final Pattern DUPLICATE_SYMBOL_HEADER_PATTERN = Pattern.compile("duplicate symbol (\\S+) in:");

  /**
   * Link output parser that takes the file name from token 1 of the header. It keeps two block
   * modes, undefined symbols and duplicate symbols. Any unindented line ends them before it is
   * examined, so that same line can open a new block at once.
   */
  private static class LinkPhase extends DefaultPhase {
    boolean isUndefinedSymbols, isDuplicateSymbols;
    String myCurrentSymbol = null;

    public LinkPhase(MessageConsumer messageConsumer, IXcodeBuildListener listener) {
      super(AppCodeBundle.message("build.phase.link"), 1, messageConsumer, listener);
    }

    @Override
    protected void processOutput(final String line) {
      if (!StringUtil.startsWithWhitespace(line)) {
        isUndefinedSymbols = isDuplicateSymbols = false;
        myCurrentSymbol = null;
      }

      // A line such as "Undefined symbols for architecture x86_64:" opens the block; the line
      // itself is not reported.
      if (line.startsWith("Undefined symbol")) {
        isUndefinedSymbols = true;
        return;
      }

      final Matcher dupSymMatcher = DUPLICATE_SYMBOL_PATTERN.matcher(line);
      if (dupSymMatcher.matches()) {
        String symbol = dupSymMatcher.group(1);
        String path1 = dupSymMatcher.group(2);
        String path2 = dupSymMatcher.group(3);

        // One error for the symbol, then one indented error for each path.
        doAddMessage(4, AppCodeBundle.message("build.phase.link.duplicateSymbol", symbol), myFileName);
        doAddMessage(4, INDENT + path1.trim(), myFileName);
        doAddMessage(4, INDENT + path2.trim(), myFileName);
        return;
      }

      if (DUPLICATE_SYMBOL_HEADER_PATTERN.matcher(line).matches()) {
        isDuplicateSymbols = true;
        doAddMessage(4, line.trim(), myFileName);
        return;
      }
      else if (isDuplicateSymbols) {
        doAddMessage(4, INDENT + line.trim(), myFileName);
        return;
      }

      // Outside both blocks the line gets default handling.
      if (!isUndefinedSymbols) {
        super.processOutput(line);
        return;
      }

      // Undefined symbol
      List<String> sym = StringUtil.findMatches(line, UNDEFINED_SYMBOL_PATTERN);
      if (!sym.isEmpty()) {
        myCurrentSymbol = sym.get(0);
        doAddMessage(4, AppCodeBundle.message("build.phase.link.undefinedSymbol", myCurrentSymbol), myFileName);
        return;
      }

      // ref
      final Matcher m = SYMBOL_REFERENCE_PATTERN.matcher(line);
      // Other lines inside the undefined-symbols block are dropped.
      if (!m.matches()) return;

      doAddMessage(4, INDENT + line.trim(), myFileName);
    }
  }

  private static abstract class CompileUIPhase extends DefaultPhase {
    public static final Pattern SECTION_PATTERN = Pattern.compile("/\\* com\\.apple\\..+\\..+ \\*/");

    boolean isProcessingMessages;
    String myLastMessage;

    public CompileUIPhase(String displayName, int tokenIndex, MessageConsumer messageConsumer, IXcodeBuildListener listener) {
      super(displayName, tokenIndex, messageConsumer, listener);
    }

    @Override
    protected void processOutput(final String line) {
      if (SECTION_PATTERN.matcher(line).matches()) {
        isProcessingMessages = true;
        return;
      }
      if (!isProcessingMessages) {
        super.processOutput(line);
        return;
      }

      if (line.equals(myLastMessage)) return;
      myLastMessage = null;
      super.processOutput(line);
    }

    @Override
    protected void doAddMessage(final int severity, @NotNull final String message, @Nullable String group, @Nullable String diagnosticGroup,
                                @Nullable String fileName, @Nullable Position position, @Nullable Range range, @Nullable Range range2) {
      super.doAddMessage(severity, message, group, diagnosticGroup, fileName, position, range, range2);
      // Remembered after reporting so an identical following line is not reported again; only the
      // eight-argument path records it.
      myLastMessage = message;
    }
  }

  private static class CompileXIBPhase extends CompileUIPhase {
    public CompileXIBPhase(MessageConsumer messageConsumer, IXcodeBuildListener listener) {
      super(AppCodeBundle.message("build.phase.compileUIResources"), 1, messageConsumer, listener);
    }
  }

  private static class CompileStoryboardPhase extends CompileUIPhase {
    public CompileStoryboardPhase(MessageConsumer messageConsumer, IXcodeBuildListener listener) {
      super(AppCodeBundle.message("build.phase.compileStoryboards"), 1, messageConsumer, listener);
    }
  }

  /**
   * Takes the file name from token 2 of the header, while the XIB and storyboard phases use token
   * 1.
   */
  private static class CompileAssetsPhase extends CompileUIPhase {
    public CompileAssetsPhase(MessageConsumer messageConsumer, IXcodeBuildListener listener) {
      super(AppCodeBundle.message("build.phase.compileAssets"), 2, messageConsumer, listener);
    }
  }
}
