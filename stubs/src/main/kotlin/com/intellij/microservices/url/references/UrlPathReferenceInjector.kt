// Stand-in for the host IDE API (microservices URL support): references from the path segments of a URL written
// in code to the endpoints the project declares (host.OpenApiEndpoints reads them from OpenAPI files). A segment
// resolves to the endpoints whose path matches up to it (the last one: the whole path) and completes to the
// segments that follow the matching part of the endpoints' paths; the context holds the methods and schemes
// an endpoint must have and, for a segment, the path up to it (resolveTargets: the endpoints of that whole path).
package com.intellij.microservices.url.references

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlPath.PathSegment
import com.intellij.microservices.url.UrlResolverManager
import com.intellij.microservices.url.UrlSpecialSegmentMarker
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementResolveResult
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.ResolveResult
import com.intellij.psi.util.PartiallyKnownString
import com.intellij.psi.util.SplitEscaper
import com.intellij.psi.util.StringEntry
import host.OpenApiEndpoints

/** The methods and schemes (without "://") an endpoint must have; empty: any. [path]: the path written so far. */
class UrlPathContext private constructor(val schemes: Set<String>, val methods: Set<String>, internal val path: List<PathSegment>? = null) {
  fun withMethod(method: String): UrlPathContext = UrlPathContext(schemes, setOf(method), path)

  fun withSchemes(schemes: Collection<String>): UrlPathContext = UrlPathContext(schemes.map { it.removeSuffix("://") }.toSet(), methods, path)

  internal fun withPath(path: List<PathSegment>): UrlPathContext = UrlPathContext(schemes, methods, path)

  /** The content types the code around the URL declares: none in the stand-in. */
  val contentTypes: Set<String> get() = emptySet()

  internal fun accepts(target: UrlTargetInfo): Boolean =
    (methods.isEmpty() || target.methods.any { it in methods }) &&
    (schemes.isEmpty() || target.schemes.isEmpty() || target.schemes.any { it in schemes })

  companion object {
    @JvmStatic
    fun emptyRoot(): UrlPathContext = UrlPathContext(emptySet(), emptySet())

    @JvmStatic
    fun supportingSchemes(schemes: Collection<String>): UrlPathContext = emptyRoot().withSchemes(schemes)
  }
}

/** The endpoints of the context's whole path, with its methods and schemes. */
fun UrlPathContext.resolveTargets(project: Project): Set<UrlTargetInfo> = OpenApiEndpoints.targets(project)
  .filter { accepts(it) && (path == null || UrlResolverManager.matches(path, it.path.segments)) }.toSet()

/** A reference from a path segment of a URL; [isAtEnd] for the last segment. */
interface UrlPathReference : PsiReference {
  val isAtEnd: Boolean
  val context: UrlPathContext
}

/** How a language writes path segments, which part of a path must match an endpoint exactly, what completing a segment adds. */
interface PathSegmentHandler {
  fun render(segment: PathSegment): String

  fun getExactPrefix(path: UrlPath): List<PathSegment>

  fun createInsertHandler(variant: UrlTargetInfo, hasSomethingNext: Boolean): InsertHandler<LookupElement>
}

object UrlExtractors {
  @JvmStatic
  fun extractPlaceholder(text: String, placeholder: String): PathSegment? = if (text == placeholder) PathSegment.Variable(null) else null

  @JvmStatic
  fun extractPathVariable(text: String, marker: UrlSpecialSegmentMarker): PathSegment? {
    if (text.length < marker.prefix.length + marker.suffix.length || !text.startsWith(marker.prefix) || !text.endsWith(marker.suffix)) return null
    val matcher = marker.pattern.matcher(text.substring(marker.prefix.length, text.length - marker.suffix.length))
    return if (matcher.matches()) PathSegment.Variable(matcher.group(1)) else null
  }
}

/** Splits a URL into its path segments: after "scheme://" (required if [shouldHaveScheme]) and the authority, up to '?' or '#'. */
class UrlPksParser(
  private val splitEscaper: (String, PsiElement) -> SplitEscaper,
  private val parseSegment: (String) -> PathSegment,
) {
  var shouldHaveScheme: Boolean = true

  internal fun parsePath(text: String, location: PsiElement): List<Pair<PathSegment, TextRange>>? {
    val schemeEnd = text.indexOf("://")
    val start = if (schemeEnd >= 0) schemeEnd + 3 else if (shouldHaveScheme) return null else 0
    val end = text.indexOfAny(charArrayOf('?', '#'), start).takeIf { it >= 0 } ?: text.length
    val pathStart = text.indexOf('/', start).takeIf { it in 0 until end } ?: return emptyList()
    val escaper = splitEscaper(text, location)
    val result = mutableListOf<Pair<PathSegment, TextRange>>()
    var segmentStart = pathStart + 1
    for (i in segmentStart..end) {
      if (i == end || text[i] == '/' && escaper.filter(segmentStart - 1, i)) {
        result += parseSegment(text.substring(segmentStart, i)) to TextRange(segmentStart, i)
        segmentStart = i + 1
      }
    }
    return result
  }
}

class UrlPathReferenceInjector<S> private constructor(val urlParser: UrlPksParser, private val pks: (S) -> PartiallyKnownString) {
  private var rootContext: (S) -> UrlPathContext = { UrlPathContext.emptyRoot() }
  private lateinit var segmentHandler: PathSegmentHandler
  private var hostAligner: (StringEntry) -> Pair<PsiElement, TextRange>? = { it.host to it.range }

  fun withDefaultRootContextProviderFactory(factory: (S) -> UrlPathContext): UrlPathReferenceInjector<S> = apply { rootContext = factory }

  fun withPathSegmentHandler(handler: PathSegmentHandler): UrlPathReferenceInjector<S> = apply { segmentHandler = handler }

  /** Where a piece of the string is in the file: an element and a range in it (null: nowhere). */
  fun withCustomHostAligner(aligner: (StringEntry) -> Pair<PsiElement, TextRange>?): UrlPathReferenceInjector<S> = apply { hostAligner = aligner }

  /** References on [host] from the path segments of the URL that [source] holds. */
  fun buildFullUrlReference(source: S, host: PsiElement): Array<PsiReference> {
    var textStart = 0
    val pieces = pks(source).segments.map { entry -> Triple(textStart, entry, hostAligner(entry)).also { textStart += entry.value.length } }
    val segments = urlParser.parsePath(pieces.joinToString("") { it.second.value }, host) ?: return PsiReference.EMPTY_ARRAY
    val path = segments.map { it.first }
    val context = rootContext(source)
    return segments.mapIndexedNotNull { index, (_, range) ->
      val (pieceStart, _, aligned) = pieces.lastOrNull { it.first <= range.startOffset && range.endOffset <= it.first + it.second.value.length }
                                     ?: return@mapIndexedNotNull null
      if (aligned == null) return@mapIndexedNotNull null
      val start = aligned.first.textRange.startOffset + aligned.second.startOffset + range.startOffset - pieceStart - host.textRange.startOffset
      UrlSegmentReference(host, TextRange(start, start + range.length), path, index, context)
    }.toTypedArray()
  }

  private inner class UrlSegmentReference(host: PsiElement, range: TextRange, val path: List<PathSegment>, val index: Int, val pathContext: UrlPathContext)
    : PsiReferenceBase.Poly<PsiElement>(host, range, true), UrlPathReference {
    override val isAtEnd: Boolean get() = index == path.size - 1

    override val context: UrlPathContext get() = pathContext.withPath(path.subList(0, index + 1))

    override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
      val exact = segmentHandler.getExactPrefix(UrlPath(path))
      if (index >= exact.size) return ResolveResult.EMPTY_ARRAY
      return targets()
        .filter { matches(exact.subList(0, index + 1), it) && (index < exact.size - 1 || it.path.segments.size == exact.size) }
        .map { PsiElementResolveResult(it.resolveToPsiElement()) }.toTypedArray()
    }

    override fun getVariants(): Array<Any> = targets()
      .filter { it.path.segments.size > index && matches(path.subList(0, index), it) }
      .map { SegmentLookupElement(segmentHandler.render(it.path.segments[index]), segmentHandler.createInsertHandler(it, it.path.segments.size > index + 1)) }
      .distinctBy { it.lookupString }
      .toTypedArray()

    private fun targets(): List<UrlTargetInfo> = OpenApiEndpoints.targets(element.project).filter(pathContext::accepts)

    private fun matches(prefix: List<PathSegment>, target: UrlTargetInfo): Boolean = target.path.segments.size >= prefix.size &&
      prefix.indices.all { i ->
        val segment = prefix[i]
        val other = target.path.segments[i]
        segment !is PathSegment.Exact || other !is PathSegment.Exact || segment.value == other.value
      }
  }

  private class SegmentLookupElement(private val text: String, private val insertHandler: InsertHandler<LookupElement>) : LookupElement() {
    override fun getLookupString(): String = text

    override fun handleInsert(context: InsertionContext) = insertHandler.handleInsert(context, this)
  }

  companion object {
    @JvmStatic
    fun forPartialStringFrom(parser: UrlPksParser, pks: (PsiElement) -> PartiallyKnownString): UrlPathReferenceInjector<PsiElement> =
      UrlPathReferenceInjector(parser, pks)
  }
}
