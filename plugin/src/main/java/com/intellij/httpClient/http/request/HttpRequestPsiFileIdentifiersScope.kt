/*
 * Gives each execution block of one PSI file a string identifier and resolves identifiers back to
 * blocks. Every identifier is computed once at construction, keyed by the block's start offset.
 * Both lookups throw after any HTTP-language PSI modification, so a scope must be created again
 * after edits.
 */
package com.intellij.httpClient.http.request

import com.intellij.httpClient.http.request.psi.HttpExecutionBlock
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiModificationTracker

class HttpRequestPsiFileIdentifiersScope(private val file: PsiFile) {
  private data class UniqueName(@NlsSafe val declaredName: String, val isUnique: Boolean, val index: Int) {
    /**
     * A unique non-empty name stands alone; otherwise the name gets # and a 1-based index, e.g.
     * blocks A, unnamed, A, B give A#1, #2, A#2, B.
     */
    fun toIdentifier(): String = when {
      isUnique && declaredName.isNotEmpty() -> declaredName
      else -> "$declaredName${IDENTIFIER_INDEX_PREFIX}$index"
    }
  }

  private val modificationCreationStamp = getHttpModificationCount()
  /**
   * Blocks are grouped by escaped declared name in file order. Unnamed blocks are numbered by
   * their position among all blocks, and named ones by their position among blocks with the same
   * name.
   */
  private val identifiers: Map<Int, UniqueName> = HttpRequestPsiUtils.getExecutionBlocks(file)
    .asSequence()
    .withIndex()
    // the index prefix inside declared names is escaped
    .groupingBy { (_, execution) -> execution.getDeclaredName()?.replace(IDENTIFIER_INDEX_PREFIX, IDENTIFIER_INDEX_PREFIX_REPLACEMENT) ?: "" }
    .aggregate { _, acc: MutableList<IndexedValue<HttpExecutionBlock>>?, indexedExecution, _ ->
      acc?.also { it.add(indexedExecution) } ?: mutableListOf(indexedExecution)
    }
    .flatMap { (name, executionsWithSameName) ->
      executionsWithSameName.mapIndexed { index, (executionIndex, execution) ->
        execution.textRange.startOffset to UniqueName(
          declaredName = name,
          isUnique = executionsWithSameName.size == 1,
          index = (if (name.isEmpty()) executionIndex else index) + 1
        )
      }
    }
    .toMap()

  @NlsSafe
  fun getIdentifier(executionBlock: HttpExecutionBlock): String {
    // Offsets are only meaningful for blocks of this scope's file.
    check(executionBlock.manager.areElementsEquivalent(executionBlock.containingFile, file)) { "Request must be from scope file!" }
    check(modificationCreationStamp == getHttpModificationCount()) { "PSI Changed. Scope must be rebuilt" }
    return identifiers[executionBlock.textRange.startOffset]!!.toIdentifier()
  }

  fun resolveExecutionBlock(identifier: String): HttpExecutionBlock? {
    check(modificationCreationStamp == getHttpModificationCount()) { "PSI Changed. Scope must be rebuilt" }
    // Linear scan that returns the first block whose identifier matches, or null.
    return HttpRequestPsiUtils.getExecutionBlocks(file)
      .asSequence()
      .firstOrNull { identifiers[it.textRange.startOffset]!!.toIdentifier() == identifier }
  }

  private fun getHttpModificationCount(): Long = PsiModificationTracker.getInstance(file.project).forLanguage(HttpRequestLanguage).modificationCount
}
