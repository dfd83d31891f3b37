// Stand-in for the host IDE: the `resolve` and `markers` commands of the launcher. `resolve` finds the
// reference at a position the way Ctrl+Click does (the references of the element there and of its parents)
// and prints its targets (references of the element itself and those the descriptor's reference contributors for
// its language give); `markers` runs the descriptor's line-marker providers for the file's language
// over every element, as the gutter pass does, and prints the marks.
package host

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiPolyVariantReference
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import java.nio.file.Path

object NavigationCommands {
  /** Prints each target of the reference at [position]: `FILE LINE:COL text`. */
  fun resolve(project: HostProject, path: String, position: String): Int {
    val file = Main.psiFile(project, path) ?: return 1
    val lines = ApplicationManager.getApplication().runReadAction(Computable {
      val offset = Highlighting.offset(file.text, position)
      val reference = referenceAt(file.findElementAt(offset), offset) ?: return@Computable null
      val targets = if (reference is PsiPolyVariantReference) reference.multiResolve(false).mapNotNull { it.element }
                    else listOfNotNull(reference.resolve())
      targets.map { target ->
        val targetFile = target.containingFile
        val where = targetFile?.virtualFile?.path?.let { relative(project, it) } ?: targetFile?.name
        "$where ${Highlighting.position(targetFile?.text ?: "", target.textRange.startOffset)} ${target.text.replace("\n", "\\n")}"
      }
    })
    if (lines == null) {
      System.err.println("no reference at $position")
      return 1
    }
    lines.forEach(::println)
    return 0
  }

  /** Prints each line marker of the file: `LINE:COL tooltip`. */
  fun markers(project: HostProject, path: String): Int {
    val file = Main.psiFile(project, path) ?: return 1
    val infos = ApplicationManager.getApplication().runReadAction(Computable {
      val elements = Highlighting.allElements(file)
      val result = mutableListOf<LineMarkerInfo<*>>()
      for (bean in Descriptor.beans("com.intellij.codeInsight.lineMarkerProvider").filter { it.attributes["language"] == file.language.id }) {
        val provider = bean.instance as LineMarkerProvider
        elements.mapNotNullTo(result) { provider.getLineMarkerInfo(it) }
        provider.collectSlowLineMarkers(elements, result)
      }
      result.sortedBy { it.startOffset }
    })
    infos.forEach { println("${Highlighting.position(file.text, it.startOffset)} ${it.lineMarkerTooltip ?: ""}".trimEnd()) }
    return 0
  }

  /** The reference of [leaf] or of one of its parents whose range holds [offset]. */
  fun referenceAt(leaf: PsiElement?, offset: Int): PsiReference? {
    var element = leaf
    while (element != null) {
      val start = element.textRange.startOffset
      references(element).firstOrNull { it.rangeInElement.shiftRight(start).containsOffset(offset) }?.let { return it }
      if (element is PsiFile) return null
      element = element.parent
    }
    return null
  }

  /** The `<psi.referenceContributor>` entries: their language and the providers each registered. */
  private val contributors: List<Pair<String?, PsiReferenceRegistrar>> by lazy {
    Descriptor.beans("com.intellij.psi.referenceContributor").map { bean ->
      bean.attributes["language"] to PsiReferenceRegistrar().also { (bean.instance as PsiReferenceContributor).registerReferenceProviders(it) }
    }
  }

  /** The references of [element]: its own and those of the contributors for its language. */
  private fun references(element: PsiElement): List<PsiReference> = element.references.toList() +
    contributors.filter { it.first == null || it.first == element.language.id }.flatMap { it.second.getReferences(element) }

  private fun relative(project: HostProject, path: String): String {
    val file = Path.of(path)
    return if (file.startsWith(project.baseDir)) project.baseDir.relativize(file).toString() else path
  }
}
