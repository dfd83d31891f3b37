/*
 * Adds URL references to the request targets of HTTP request files, so that URL segments can
 * resolve to and complete against known endpoints. One reference injector is built once and shared
 * by every lookup: a parser turns target text into path segments, a root context gives each URL
 * its method and schemes from the enclosing request, a segment handler renders, trims and
 * completes segments, and a host aligner maps hosts to text ranges. The registered provider
 * returns references for standard HTTP, GRAPHQL and WEBSOCKET requests, and for targets outside
 * any request, and returns none for other methods.
 */
package com.intellij.httpClient.http.request.microservices;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.httpClient.execution.common.RequestExecutionSupport;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.psi.HttpRequestTarget;
import com.intellij.httpClient.http.request.psi.impl.HttpRequestTargetImpl;
import com.intellij.microservices.url.UrlConstants;
import com.intellij.microservices.url.UrlPath;
import com.intellij.microservices.url.UrlSpecialSegmentMarker;
import com.intellij.microservices.url.UrlTargetInfo;
import com.intellij.microservices.url.references.PathSegmentHandler;
import com.intellij.microservices.url.references.UrlExtractors;
import com.intellij.microservices.url.references.UrlPathContext;
import com.intellij.microservices.url.references.UrlPathReferenceInjector;
import com.intellij.microservices.url.references.UrlPksParser;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.util.PartiallyKnownString;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.SplitEscaper;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.regex.Pattern;

import kotlin.Pair;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

/**
 * Injector and parser for URLs from http request files
 */
public class HttpRequestSegmentsReferenceContributor extends PsiReferenceContributor {
  /**
   * extractSegment matches this literal before any variable, so a segment equal to it never
   * becomes a path variable.
   */
  private static final String PLACEHOLDER = "{{$placeholder}}";

  /**
   * Matches the name between the variable braces, allowing spaces around it; for example " user_id
   * " matches and captures "user_id", while "a.b" fails because dots are not allowed.
   */
  private static final Pattern VARIABLE_NAME_PATTERN = Pattern.compile("\\s*([\\p{Alpha}\\d_-]+)\\s*");
  private static final UrlSpecialSegmentMarker VARIABLE_MARKER = new UrlSpecialSegmentMarker("{{", "}}", VARIABLE_NAME_PATTERN);

  @Override
  public void registerReferenceProviders(final @NotNull PsiReferenceRegistrar registrar) {
    UrlPathReferenceInjector<PsiElement> injector = UrlPathReferenceInjector
      .forPartialStringFrom(getParser(), el -> getElementPks(el))
      .withDefaultRootContextProviderFactory(psiElement -> {
        // Within a request, the context comes from the request's method; a target with no
        // enclosing request gets only the plain HTTP schemes.
        HttpRequest httpRequest = PsiTreeUtil.getParentOfType(psiElement, HttpRequest.class);
        if (httpRequest != null) {
          String method = httpRequest.getHttpMethod();
          // Each scheme from every execution support for this method gets "://" appended, so the
          // set compares against the literal prefix of the URL text.
          Set<String> schemes = StreamEx.of(RequestExecutionSupport.All.forMethod(method)).flatCollection(RequestExecutionSupport::getSupportedSchemes).map(scheme -> scheme + "://").toSet();

          UrlPathContext context = UrlPathContext.emptyRoot();
          // A method outside the standard HTTP list is not recorded in the context, but its
          // schemes can still be added below.
          if (UrlConstants.HTTP_METHODS.contains(method)) {
            context = context.withMethod(method);
          }
          // An empty set leaves the empty root's scheme default in place instead of allowing no
          // schemes.
          if (!schemes.isEmpty()) {
            context = context.withSchemes(schemes);
          }
          return context;
        }
        return UrlPathContext.supportingSchemes(UrlConstants.HTTP_SCHEMES);
      })
      .withPathSegmentHandler(new PathSegmentHandler() {
        @Override
        public @NotNull String render(@NotNull UrlPath.PathSegment segment) {
          return HttpRequestMicroservicesUtil.HTTP_REQUEST_RENDERER.patternMatch(segment);
        }

        @Override
        public @NotNull List<UrlPath.PathSegment> getExactPrefix(@NotNull UrlPath path) {
          // Copies the segments so that removals do not touch the path's own list.
          List<UrlPath.PathSegment> segments = new ArrayList<>(path.getSegments());
          // drop trailing empty segments
          ListIterator<UrlPath.PathSegment> it = segments.listIterator(segments.size());
          // Walks backwards and stops at the first non-empty segment, so [api, users, "", ""]
          // becomes [api, users], while an empty segment in the middle stays.
          while (it.hasPrevious()) {
            if (it.previous().isEmpty()) {
              it.remove();
            }
            else {
              break;
            }
          }
          return segments;
        }

        @Override
        public @NotNull InsertHandler<LookupElement> createInsertHandler(@NotNull UrlTargetInfo variant, boolean hasSomethingNext) {
          return new LastUrlSegmentInsertHandler(variant, hasSomethingNext);
        }
      })
      .withCustomHostAligner(entry -> {
        // Entries with an empty range get no host alignment.
        if (entry.getRange().isEmpty()) return null;
        return new Pair<>(entry.getHost(), entry.getRange());
      });
    // Lets URLs such as "localhost:8080/api" or "/api" parse without a scheme.
    injector.getUrlParser().setShouldHaveScheme(false);
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(HttpRequestTarget.class), new PsiReferenceProvider() {

      @Override
      public PsiReference @NotNull [] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
        // Passing strict as true means the element itself is not returned as the request.
        HttpRequest containingRequest = PsiTreeUtil.getParentOfType(element, HttpRequest.class, true);
        if (containingRequest != null) {
          String method = containingRequest.getHttpMethod();
          if (!UrlConstants.HTTP_METHODS.contains(method) && !"GRAPHQL".equals(method) && !"WEBSOCKET".equals(method)) {
            return PsiReference.EMPTY_ARRAY;
          }
        }
        return injector.buildFullUrlReference(element, element);
      }
    });
  }

  private static @NotNull UrlPksParser getParser() {
    // The escaper accepts every split point, and each piece of text between splits goes through
    // extractSegment.
    return new UrlPksParser(
      (escapedStr, location) -> SplitEscaper.AcceptAll.INSTANCE,
      HttpRequestSegmentsReferenceContributor::extractSegment
    );
  }

  /**
   * Checks in a fixed order (placeholder, then variable, then exact): "{{id}}" becomes a path
   * variable, and "users" becomes an exact segment.
   */
  private static @NotNull UrlPath.PathSegment extractSegment(@NotNull String segmentStr) {
    UrlPath.PathSegment placeholder = UrlExtractors.extractPlaceholder(segmentStr, PLACEHOLDER);
    if (placeholder != null) {
      return placeholder;
    }
    UrlPath.PathSegment variable = UrlExtractors.extractPathVariable(segmentStr, VARIABLE_MARKER);
    if (variable != null) {
      return variable;
    }
    return new UrlPath.PathSegment.Exact(segmentStr);
  }

  /**
   * A request target is rebuilt from its parsed URL parts; any other element uses its own text
   * limited to the value range its manipulator reports.
   */
  private static PartiallyKnownString getElementPks(PsiElement element) {
    if (element instanceof HttpRequestTargetImpl target) {
      return new PartiallyKnownString(HttpRequestPartiallyKnownUrls.getUrlParts(target));
    }
    return new PartiallyKnownString(element.getText(), element, ElementManipulators.getValueTextRange(element));
  }
}
