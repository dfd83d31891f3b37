/*
 * Finds the name a user declared for an HTTP request and exposes declared and file-unique names
 * for requests and execution blocks. A name comes from the first name tag of the request's doc
 * comment. Failing that, it comes from the text after the first ### separator that follows the
 * previous request. Each unique-name call builds a new HttpRequestPsiFileIdentifiersScope for the
 * whole containing file.
 */
@file:JvmName("HttpRequestNameSupport")
@file:ApiStatus.Experimental

package com.intellij.httpClient.http.request

import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocNameTag
import com.intellij.httpClient.http.request.psi.HttpExecutionBlock
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.siblings

import org.jetbrains.annotations.ApiStatus

private const val SEPARATOR_PREFIX: String = "###"

// separates a declared request name from its index in unique identifiers
const val IDENTIFIER_INDEX_PREFIX: String = "#"

/**
 * Escaped form of the index prefix put into declared names, so that a name such as a#1 cannot be
 * read as name a with index 1.
 */
internal const val IDENTIFIER_INDEX_PREFIX_REPLACEMENT: String = "##"

@NlsSafe
fun HttpExecutionBlock.getDeclaredName(): String? = requestBlock?.request?.getDeclaredNameElement()?.name

@NlsSafe
fun HttpRequest.getDeclaredName(): String? = getDeclaredNameElement()?.name

fun HttpExecutionBlock.getUniqueName(): String = HttpRequestPsiFileIdentifiersScope(containingFile).getIdentifier(this)
/**
 * Throws if the request has no enclosing HttpExecutionBlock.
 */
fun HttpRequest.getUniqueName(): String = PsiTreeUtil.getParentOfType(this, HttpExecutionBlock::class.java)!!.getUniqueName()

fun HttpRequest.getDeclaredNameElement(): HttpRequestNameElement? {
  HttpRequestPsiUtils.findDocComment(this)
    ?.tags?.filterIsInstance<HttpDocNameTag>()?.firstOrNull()
    ?.let { tag ->
      val name = tag.name
      // A blank tag name falls through to the separator lookup.
      if (name.isNotBlank()) {
        val indexOfNameInElement = tag.text.indexOf(name)
        // The range starts where the name starts in the tag and keeps the tag's end offset,
        // because grown(-i) removes the i that shiftRight added to the end.
        return HttpRequestNameElement(
          name = name,
          rangeInElement = tag.textRange
            .shiftRight(indexOfNameInElement)
            .grown(-indexOfNameInElement)
        )
      }
    }

  // if no name via DocComment, try to get name via requests separators (### my-name)
  return siblings(forward = false, withSelf = false)
    .takeWhile { it !is HttpRequest }
    .filter { HttpRequestPsiUtils.isOfType(it, HttpRequestElementTypes.REQUEST_SEPARATOR) }
    .lastOrNull()
    ?.let { separator ->
      val separatorText = separator.text
      val withoutPrefix = separatorText.removePrefix(SEPARATOR_PREFIX)
      // A separator made only of hashes gives -1 here and yields no name.
      val extraHashCount = withoutPrefix
        .indexOfFirst { it != '#' }
        .takeIf { it != -1 }
        ?: return null

      val whitespaceCount = withoutPrefix
        .asSequence()
        .drop(extraHashCount)
        .takeWhile { it.isWhitespace() }
        .count()

      // For "#####  x" there are 2 extra hashes and 2 whitespace characters, so the name starts at
      // 3+2+2=7.
      val indexOfNameInElement = SEPARATOR_PREFIX.length + extraHashCount + whitespaceCount
      val name = separatorText.substring(indexOfNameInElement).trimEnd()
      if (name.isEmpty()) return null

      return HttpRequestNameElement(
        name = name,
        rangeInElement = separator.textRange
          .shiftRight(indexOfNameInElement)
          .grown(-indexOfNameInElement) // shrink end by shifted left
      )
    }
}
