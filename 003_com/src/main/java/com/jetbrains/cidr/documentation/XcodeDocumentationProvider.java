/*
 * Abstract documentation provider that finds documentation for a PSI element and serves it as
 * HTML, external URLs or opened links. Both generateDoc and getUrlFor go through
 * doWithSearchResult. That method searches by USRs collected from the element first, then falls
 * back to candidates supplied by the subclass. Rendering, URL extraction and fetching of linked
 * pages are handed to a per-instance delegate. Links are opened in the browser only when their
 * scheme is in a fixed set.
 */
package com.jetbrains.cidr.documentation;

import com.google.gson.JsonObject;
import com.intellij.codeInsight.documentation.DocumentationManager;
import com.intellij.ide.BrowserUtil;
import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.lang.documentation.ExternalDocumentationHandler;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.HtmlChunk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.util.Function;
import com.intellij.util.UriUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.CocoaBundle;
import com.jetbrains.cidr.documentation.search.LanguageEntityType;
import com.jetbrains.cidr.documentation.search.SearchResult;
import com.jetbrains.cidr.documentation.search.SourceLanguage;
import com.jetbrains.cidr.documentation.search.candidates.XcodeDocumentationCandidateBasedSearch;
import com.jetbrains.cidr.documentation.search.candidates.XcodeDocumentationCandidateInfo;
import com.jetbrains.cidr.documentation.search.usrs.XcodeDocumentationUsrBasedSearch;
import com.jetbrains.cidr.documentation.search.usrs.XcodeDocumentationUsrInfo;
import com.jetbrains.cidr.documentation.search.usrs.XcodeDocumentationUsrProvider;
import com.jetbrains.cidr.util.events.CidrEventSpan;
import com.jetbrains.swift.psi.SwiftNameUtil;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class XcodeDocumentationProvider implements DocumentationProvider, ExternalDocumentationHandler {
  public static final Logger LOG = Logger.getInstance(XcodeDocumentationProvider.class);

  /**
   * Builds the HTML, extracts the URLs and fetches linked pages for this provider.
   */
  private final XcodeDocumentationProviderDelegate myHtmlBuilderDelegate = new XcodeDocumentationProviderDelegate();

  /**
   * doHandleExternalLink opens only links with these schemes; a link with any other scheme, or a
   * null link, is refused.
   */
  private static final Set<String> ENABLED_EXTERNAL_SCHEMES = ContainerUtil.set("http", "https", "dash-appcode", "apple-reference-documentation");

  @Override
  @Nullable
  public List<String> getUrlFor(PsiElement element, PsiElement originalElement) {
    // When no search result is found, this returns an empty list rather than null, so
    // handleExternal finds no first URL.
    return doWithSearchResult(element, originalElement, (searchResult) -> {
      JsonObject json = searchResult.getJson();
      SourceLanguage sourceLanguage = SourceLanguage.Companion.of(originalElement);
      return myHtmlBuilderDelegate.extractExternalDocumentationUrls(json, sourceLanguage);
    }, Collections.emptyList());
  }

  /**
   * Supplies the fallback candidates that are used only when the USR search finds nothing, for
   * example names paired with parent and entity types built by candidateList.
   */
  @NotNull
  protected abstract List<XcodeDocumentationCandidateInfo> collectDocumentationCandidates(final @NotNull PsiElement element,
                                                                                          final @Nullable PsiElement originalElement);

  /**
   * Runs the two-stage search and applies fun to the result it finds. It returns falseVal when the
   * element is skipped or when both searches fail.
   */
  @Nullable
  @Contract("_, _, _, !null -> !null")
  private <T> T doWithSearchResult(@NotNull PsiElement element,
                                   @Nullable PsiElement originalElement,
                                   @NotNull Function<? super @NotNull SearchResult, ? extends T> fun,
                                   @Nullable T falseVal) {
    // Elements whose text is a template placeholder are skipped before any USR collection or
    // search starts.
    if (isKnownToHaveNoDocumentation(element) || isKnownToHaveNoDocumentation(originalElement)) return falseVal;

    // For elements coming from a lookup, ignore originalElement and fetch USRs from element itself.
    if (originalElement != null && isFromLookup(element)) {
      originalElement = null;
    }
    // USRs come from originalElement when it is set, and from element otherwise.
    PsiElement elementToFetchUSRs = originalElement == null ? element : originalElement;

    // Each stage runs inside an event span named documentation_ followed by the stage name,
    // carrying the element's text.
    List<XcodeDocumentationUsrInfo> usrList = computeUnderSpan(element, "fetch_usr", () -> XcodeDocumentationUsrProvider.collectUsrList(elementToFetchUSRs));

    SearchResult searchResult = null;
    // An empty USR list skips the USR search, but the same list is still passed to the candidate
    // search below.
    if (!usrList.isEmpty()) {
      searchResult = computeUnderSpan(element, "search_usr", () -> XcodeDocumentationUsrBasedSearch.search(usrList));
    }
    else {
      log(element, "No documentation usr elements found");
    }
    if (searchResult == null) {
      log(element, "No documentation found via usr search");

      // This effectively final copy is needed because originalElement is reassigned above, so the
      // lambda cannot capture it directly.
      PsiElement finalOriginalElement = originalElement;
      searchResult = computeUnderSpan(element, "search_candidates", () -> {
        List<XcodeDocumentationCandidateInfo> candidates = collectDocumentationCandidates(element, finalOriginalElement);
        return XcodeDocumentationCandidateBasedSearch.search(candidates, usrList, element);
      });
    }

    if (searchResult != null) {
      return fun.fun(searchResult);
    }
    else {
      log(element, "No documentation found via candidate search");
      return falseVal;
    }
  }

  private static boolean isFromLookup(@NotNull PsiElement element) {
    Boolean data = element.getUserData(DocumentationManager.IS_FROM_LOOKUP);
    return data != null && data;
  }

  private static <T> T computeUnderSpan(@NotNull PsiElement element,
                                        @NotNull String eventName,
                                        @NotNull Function0<T> block) {
    // try-with-resources closes the span even when the block throws.
    try (CidrEventSpan ignored = new CidrEventSpan("documentation", () -> "documentation_" + eventName, element::getText)) {
      return block.invoke();
    }
  }

  private static boolean isKnownToHaveNoDocumentation(@Nullable PsiElement element) {
    // The check is made on the element's text; a null element is never treated as having no
    // documentation.
    return element != null && SwiftNameUtil.isTemplate(element.getText());
  }

  @NotNull
  public static List<XcodeDocumentationCandidateInfo>
  candidateList(@NotNull String symbolName, @NotNull List<Pair<String, LanguageEntityType>> parentToEntityType) {
    // One candidate is built per pair, all sharing symbolName; for example, one name with two
    // parent/type pairs gives two candidates.
    return ContainerUtil.map(
      parentToEntityType,
      it -> XcodeDocumentationCandidateInfo.create(symbolName, it.first, it.second));
  }

  @Override
  public boolean handleExternal(@Nullable PsiElement element, @Nullable PsiElement originalElement) {
    // Only the first URL is used; an empty list gives a null link, which doHandleExternalLink
    // rejects by returning false.
    String url = ContainerUtil.getFirstItem(getUrlFor(element, originalElement), null);
    return doHandleExternalLink(url, originalElement);
  }

  /**
   * For Swift and Objective-C elements, this opens a dash-plugin URL that selects the matching
   * language docset; for any other language it returns without opening anything.
   */
  private static void selectMatchingDashLanguageDocset(@NotNull PsiElement originalElement) {
    String language;
    SourceLanguage sourceLanguage = SourceLanguage.Companion.of(originalElement);
    switch (sourceLanguage) {
      case SWIFT:
        language = "swift";
        break;
      case OBJC:
        language = "objc";
        break;
      default: return;
    }
    BrowserUtil.browse("dash-plugin://activate_apple_language=" + language + "&prevent_activation=true");
  }

  @Override
  public boolean handleExternalLink(@Nullable PsiManager psiManager, @Nullable String link, @Nullable PsiElement context) {
    return doHandleExternalLink(link, context);
  }

  private static boolean doHandleExternalLink(@Nullable String link, @Nullable PsiElement psiElement) {
    // Example: a link starting with https: has the scheme https, which is in the enabled set, so
    // it is opened and true is returned; a null link gives a null scheme and false.
    String scheme = link != null ? UriUtil.splitScheme(link).first : null;
    boolean result = scheme != null && ENABLED_EXTERNAL_SCHEMES.contains(scheme);
    if (result) {
      // For dash-appcode links, the language docset is selected first, and only when a context
      // element exists to take the language from.
      if (psiElement != null && "dash-appcode".equals(scheme)) {
        selectMatchingDashLanguageDocset(psiElement);
      }
      BrowserUtil.browse(link);
    }
    return result;
  }

  @Override
  public boolean canFetchDocumentationLink(@Nullable String link) {
    return myHtmlBuilderDelegate.canFetchDocumentationLink(link);
  }

  @NotNull
  @Nls
  @Override
  public String fetchExternalDocumentation(@NotNull String link, @Nullable PsiElement element) {
    HtmlChunk externalDocumentation = myHtmlBuilderDelegate.fetchDocumentation(link, element);
    // A failed fetch returns a localized not-found message instead of null, because this method
    // must return non-null text.
    if (externalDocumentation == null) {
      return CocoaBundle.message("documentation.was.not.found");
    }
    return externalDocumentation.toString();
  }

  @Override
  public boolean canHandleExternal(@Nullable PsiElement element, @Nullable PsiElement originalElement) {
    return false;
  }

  @Nullable
  @Nls
  @Override
  public String generateDoc(@NotNull PsiElement element, @Nullable PsiElement originalElement) {
    return doWithSearchResult(element, originalElement, (searchResult) -> {
      HtmlChunk html = myHtmlBuilderDelegate.buildDocumentationHtml(searchResult, element);
      // nullize turns an empty rendering into null, so it is reported the same way as missing
      // HTML.
      return html != null ? StringUtil.nullize(html.toString()) : null;
    }, null);
  }

  private static void log(@NotNull PsiElement element, @NotNull String text) {
    // The guard avoids building the message, which includes the element's text, when debug logging
    // is off.
    if (LOG.isDebugEnabled()) {
      LOG.debug(text + " for element '" + element.getText() + "'");
    }
  }
}
