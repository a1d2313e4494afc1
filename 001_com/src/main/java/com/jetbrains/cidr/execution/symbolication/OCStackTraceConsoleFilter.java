/*
 * Turns native stack-trace lines in the console into links to source. applyFilter finds a frame of
 * the form address, caller name, plus offset. It first asks the optional native symbol lookup for
 * an exact position from the name and offset. When that gives nothing, it searches the project
 * symbol cache by name instead. Objective-C method names are resolved through their class symbols,
 * and other names are demangled and matched against function symbols. Each symbol found becomes an
 * OpenFileHyperlinkInfo at its line and column.
 */
package com.jetbrains.cidr.execution.symbolication;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.execution.filters.OpenFileHyperlinkInfo;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.psi.OCFile;
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCFunctionSymbol;
import com.jetbrains.cidr.lang.symbols.symtable.OCGlobalProjectSymbolsCache;
import com.jetbrains.cidr.lang.symbols.OCQualifiedName;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCStackTraceConsoleFilter implements Filter {
  /**
   * Capture group numbers in stackFramePattern: group 1 is the caller name and group 2 is the
   * decimal offset.
   */
  public static final int TRACE_CALLER_GROUP = 1;
  public static final int TRACE_OFFSET_GROUP = 2;

  /**
   * Matches e.g. "0x1a2b  main + 42": group 1 is "main" and group 2 is "42". The name may begin
   * with one '+', as in "+[Foo bar]", but holds no other '+'.
   */
  @NotNull
  private final Pattern stackFramePattern = Pattern.compile("0[xX][0-9a-fA-F]+\\s+(\\+?[^\\+]+) \\+\\s*(\\d+)");

  /**
   * For "-[Foo doThing:]" group 1 is "-", group 2 is "Foo" and group 3 is "doThing:"; only groups
   * 2 and 3 are used.
   */
  @NotNull
  private final Pattern objcMethodPattern = Pattern.compile("\\s*([+-])\\[([^\\s]+)\\s+(.*)\\]\\s*");
  @NotNull
  final Project project;
  @NotNull
  private final LookupLibDemangler demangler;

  /**
   * Null when no native lookup was given; then lookupHyperlink yields nothing and every frame goes
   * to the symbol-cache search.
   */
  @Nullable
  private final SymbolLookup symbolLookup;

  public OCStackTraceConsoleFilter(@NotNull final Project project, @Nullable final NativeLibLookup symbolLookup) {
    this.project = project;
    this.symbolLookup = symbolLookup;
    this.demangler = new LookupLibDemangler();
  }

  @Override
  @Nullable
  public Result applyFilter(final String line, final int endPoint) {
    final Matcher matcher = stackFramePattern.matcher(line);
    if (!matcher.find()) {
      return null;
    }

    // endPoint is where this line ends in the whole console text, so subtracting the line length
    // gives its start, and matcher positions are added to that.
    final int lineStart = endPoint - line.length();
    final int highlightStart = lineStart + matcher.start(TRACE_CALLER_GROUP);

    final String name = matcher.group(1);
    final long offset;

    try {
      // \d+ can match more digits than a long holds; Long.valueOf then throws, and the catch below
      // falls through to the name search.
      offset = Long.valueOf(matcher.group(2));

      // A positive offset is looked up one less, so "+ 42" asks for 41; an offset of 0 is passed
      // unchanged.
      HyperlinkInfo hyperlink = lookupHyperlink(name, offset > 0 ? offset - 1 : offset);
      if (hyperlink != null) {
        // An exact hit links the span from the start of the name to the end of the offset.
        final int highlightEnd = lineStart + matcher.end(TRACE_OFFSET_GROUP);

        return new Result(highlightStart, highlightEnd, hyperlink);
      }
    }
    catch (final NumberFormatException e) {
      // ignored
    }

    // Reached when there is no lookup, it found nothing, or the offset did not parse. These links
    // cover only the name, with one result item per candidate symbol.
    final List<HyperlinkInfo> links = linksToFunction(name);
    if (links != null) {
      final int highlightEnd = lineStart + matcher.end(TRACE_CALLER_GROUP);
      return new Result(ContainerUtil.map(links, new Function<HyperlinkInfo, ResultItem>() {
        @Override
        public ResultItem fun(HyperlinkInfo info) {
          return new Result(highlightStart, highlightEnd, info);
        }
      }));
    }
    return null;
  }

  @Nullable
  private HyperlinkInfo lookupHyperlink(@NotNull final String name, final long offset) {
    if (symbolLookup == null) {
      return null;
    }

    final SymbolLookup.SourcePosition pos = symbolLookup.lookup(name, offset);

    return pos == null ? null : new OpenFileHyperlinkInfo(project, pos.file, pos.line, pos.column);
  }

  /**
   * Returns an HyperlinkInfo list or null:
   * - for C-style function: the symbol location
   * - for objectiveC methods: the list of all the terminal methods which could be called in the context
   */
  @Nullable
  private List<HyperlinkInfo> linksToFunction(@NotNull final String name) {
    // A bracketed Objective-C name goes to the class-based search; anything else is taken as a
    // possibly mangled function name.
    final Matcher matcher = objcMethodPattern.matcher(name);
    if (matcher.find()) {
      return objcMethodHyperlinks(matcher.group(2), matcher.group(3));
    }
    return functionHyperlinks(name);
  }

  @Nullable
  private List<HyperlinkInfo> functionHyperlinks(@NotNull final String mangledName) {
    // A null from the demangler means there is no usable name, so no links are returned.
    final String fullName = demangler.demangleIfRequired(mangledName);
    if (fullName == null) {
      return null;
    }
    final String functionName = functionPartOfTheName(fullName);
    final CommonProcessors.CollectProcessor<OCSymbol> processor = new CommonProcessors.CollectProcessor<OCSymbol>() {
      @Override
      protected boolean accept(final OCSymbol symbol) {
        // Candidates are fetched by short name, then kept only when their resolved name with
        // parent equals the full demangled name exactly.
        if (symbol instanceof OCFunctionSymbol) {
          final OCQualifiedName qualifiedName = ((OCFunctionSymbol)symbol).getResolvedQualifiedName();
          if (qualifiedName != null) {
            return fullName.equals(qualifiedName.getNameWithParent());
          }
        }
        return false;
      }
    };

    // Symbol-cache access runs inside a read action, as the platform requires for PSI and index
    // reads.
    ApplicationManager.getApplication().runReadAction(new Runnable() {
      @Override
      public void run() {
        OCGlobalProjectSymbolsCache.processTopLevelAndMemberSymbols(project, processor, functionName);
      }
    });

    final Collection<OCSymbol> symbols = processor.getResults();
    return symbols == null || symbols.size() == 0 ? null : symbolHyperLinks(symbols);
  }

  @NotNull
  private static String functionPartOfTheName(@NotNull final String fullName) {
    // For "ns::Foo::bar(int)" this gives "bar". Colons inside the parentheses are not looked at,
    // so "foo(ns::T)" gives "foo".
    final int index = fullName.indexOf("(");
    // lastIndexOf(":", index) searches backward from the parenthesis. With no parenthesis
    // "ns::foo" is returned whole. The index > start check also returns the whole name when
    // nothing lies between the last colon and the parenthesis.
    final int colon = index >= 0 ? fullName.lastIndexOf(":", index) : fullName.lastIndexOf(":");
    final int start = colon + 1;
    if (index >= 0 && (index > start)) {
      return fullName.substring(start, index);
    }
    return fullName;
  }

  @Nullable
  private List<HyperlinkInfo> objcMethodHyperlinks(@NotNull final String className, @NotNull final String methodName) {
    final CommonProcessors.CollectProcessor<OCSymbol> processor = new CommonProcessors.CollectProcessor<OCSymbol>() {
      @Override
      protected boolean accept(final OCSymbol symbol) {
        return symbol instanceof OCClassSymbol;
      }
    };
    final CommonProcessors.CollectProcessor<OCSymbol> methodProcessor = new CommonProcessors.CollectProcessor<OCSymbol>();
    ApplicationManager.getApplication().runReadAction(new Runnable() {
      @Override
      public void run() {
        // Every top-level class with this name is searched, so a selector defined in several
        // same-named classes yields several links. The cast below holds because processor accepts
        // only OCClassSymbol.
        OCGlobalProjectSymbolsCache.processTopLevelSymbols(project, processor, className);

        final Collection<OCSymbol> classSymbols = processor.getResults();
        for (final OCSymbol symbol : classSymbols) {
          final OCClassSymbol classSymbol = (OCClassSymbol)symbol;

          classSymbol.processMembers(methodName, methodProcessor);
        }
      }
    });

    final Collection<OCSymbol> symbols = methodProcessor.getResults();

    return symbols == null || symbols.size() == 0 ? null : symbolHyperLinks(symbols);
  }

  @Nullable
  private List<HyperlinkInfo> symbolHyperLinks(@NotNull final Collection<? extends OCSymbol> symbols) {
    // An empty collection gives null rather than an empty list, so callers see the same "no links"
    // signal as from the searches.
    if (symbols.size() == 0) {
      return null;
    }

    return ContainerUtil.map(symbols, new Function<OCSymbol, HyperlinkInfo>() {
      @Nullable
      @Override
      public HyperlinkInfo fun(final OCSymbol symbol) {
        return symbolHyperlink(symbol);
      }
    });
  }

  @Nullable
  private HyperlinkInfo symbolHyperlink(@NotNull final OCSymbol symbol) {
    // Any missing file, virtual file or document gives a null link for that symbol.
    final OCFile file = symbol.getContainingOCFile();
    if (file == null) {
      return null;
    }

    final VirtualFile vFile = file.getVirtualFile();
    if (vFile == null) {
      return null;
    }

    final Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    if (document == null) {
      return null;
    }

    final int symbolOffset = symbol.getOffset();
    final int line = document.getLineNumber(symbolOffset);
    // Line and column are zero-based; a symbol at offset 120 on a line starting at offset 100 gets
    // column 20.
    final int col = symbolOffset - document.getLineStartOffset(line);
    return new OpenFileHyperlinkInfo(project, vFile, line, col);
  }
}
