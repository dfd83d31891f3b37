// Stand-in for the host IDE: the highlighting pass of the `highlight` and `fix` commands. It runs the
// descriptor's annotators for the file's language on every PSI element, then its highlight visitors, then
// its local inspections (on the fly; the project's instances, see InspectionProfile); syntax errors are reported as
// the host reports them, as errors.
package host

import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.codeInsight.daemon.impl.HighlightInfoHolder
import com.intellij.codeInsight.daemon.impl.HighlightVisitor
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.lang.annotation.AnnotationBuilder
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.Annotator
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.modcommand.ModCommandAction
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiFile

/**
 * Highlights a PSI file inside one read action: syntax errors become errors, then every element,
 * taken parent before children, goes through each annotator registered for the file's language id,
 * then a clone of each suitable highlight visitor, then each enabled local inspection from the
 * project's InspectionProfile. Results are sorted by start and then end offset. render, position
 * and offset convert between offsets and 1-based LINE:COL text.
 */
object Highlighting {
  /** The file and all its PSI elements in document order, each parent before its children. */
  fun allElements(file: PsiFile): List<PsiElement> {
    val elements = mutableListOf<PsiElement>()
    fun collect(element: PsiElement) {
      elements += element
      generateSequence(element.firstChild) { it.nextSibling }.forEach(::collect)
    }
    collect(file)
    return elements
  }

  fun highlight(file: PsiFile): List<HighlightInfo> = ApplicationManager.getApplication().runReadAction(Computable {
    val elements = allElements(file)

    val infos = mutableListOf<HighlightInfo>()
    for (error in elements.filterIsInstance<PsiErrorElement>()) {
      infos += HighlightInfo(error.textRange.startOffset, error.textRange.endOffset, HighlightSeverity.ERROR, error.errorDescription, null, listOf())
    }
    val languageId = file.language.id
    for (bean in Descriptor.beans("com.intellij.annotator").filter { it.attributes["language"] == languageId }) {
      val annotator = bean.instance as Annotator
      for (element in elements) {
        annotator.annotate(element, Holder(element, infos))
      }
    }
    for (visitor in Descriptor.extensions<HighlightVisitor>("com.intellij.highlightVisitor")) {
      val pass = visitor.clone()
      if (!pass.suitableForFile(file)) continue
      val holder = HighlightInfoHolder(file)
      pass.analyze(file, true, holder) { elements.forEach(pass::visit) }
      infos += holder.infos
    }
    for (bean in Descriptor.beans("com.intellij.localInspection")) {
      if (bean.attributes["language"] != languageId || bean.attributes["enabledByDefault"] == "false") continue
      val holder = ProblemsHolder(file)
      val visitor = file.project.getService(InspectionProfile::class.java).tool(bean).buildVisitor(holder, true)
      elements.forEach { it.accept(visitor) }
      for (problem in holder.results) {
        val range = problem.textRange
        val fixes = problem.fixes.map { QuickFix(it, problem) }
        infos += HighlightInfo(range.startOffset, range.endOffset, severity(problem.highlightType, bean.attributes["level"]),
                               problem.descriptionTemplate, null, fixes)
      }
    }
    infos.sortedWith(compareBy({ it.startOffset }, { it.endOffset }))
  })

  /** `LINE:COL-LINE:COL SEVERITY [attributes key] message`, with the offered fixes below. */
  fun render(file: PsiFile, info: HighlightInfo): String {
    val text = file.text
    val key = info.forcedTextAttributesKey?.externalName ?: ""
    val head = "${position(text, info.startOffset)}-${position(text, info.endOffset)} ${info.severity} [$key] ${info.description ?: ""}".trimEnd()
    return (listOf(head) + info.fixes.map { "    fix: ${fixName(it)}" }).joinToString("\n")
  }

  fun fixName(fix: Any): String = when (fix) {
    is ModCommandAction -> fix.familyName
    is QuickFix -> fix.fix.name
    else -> fix.toString()
  }

  /** A quick fix offered with an inspection problem; applying it runs it on the problem inside a write action. */
  class QuickFix(val fix: LocalQuickFix, private val problem: ProblemDescriptor) {
    fun apply() {
      ApplicationManager.getApplication().runWriteAction(Runnable { fix.applyFix(problem.psiElement.project, problem) })
    }
  }

  /** The severity a problem is shown with: its highlight type's, or for the generic type the inspection's `level`. */
  private fun severity(type: ProblemHighlightType, level: String?): HighlightSeverity = when (type) {
    ProblemHighlightType.WARNING -> HighlightSeverity.WARNING
    ProblemHighlightType.INFORMATION -> HighlightSeverity.INFORMATION
    ProblemHighlightType.GENERIC_ERROR_OR_WARNING -> when (level) {
      "ERROR" -> HighlightSeverity.ERROR
      "WEAK WARNING" -> HighlightSeverity.WEAK_WARNING
      "INFORMATION", "INFO" -> HighlightSeverity.INFORMATION
      else -> HighlightSeverity.WARNING
    }
  }

  fun position(text: CharSequence, offset: Int): String {
    var line = 1
    var lineStart = 0
    for (i in 0 until minOf(offset, text.length)) {
      if (text[i] == '\n') {
        line++
        lineStart = i + 1
      }
    }
    return "$line:${offset - lineStart + 1}"
  }

  /** The offset of a 1-based `LINE:COL` position. */
  fun offset(text: CharSequence, position: String): Int {
    val (line, col) = position.split(':').map(String::toInt)
    var offset = 0
    repeat(line - 1) { offset = text.indexOf('\n', offset).let { if (it < 0) text.length else it + 1 } }
    return minOf(offset + col - 1, text.length)
  }

  private class Holder(private val element: PsiElement, private val infos: MutableList<HighlightInfo>) : AnnotationHolder {
    override fun newAnnotation(severity: HighlightSeverity, message: String): AnnotationBuilder = Builder(severity, message)

    override fun newSilentAnnotation(severity: HighlightSeverity): AnnotationBuilder = Builder(severity, null)

    private inner class Builder(private val severity: HighlightSeverity, private val message: String?) : AnnotationBuilder {
      private var range: TextRange = element.textRange
      private var key: TextAttributesKey? = null
      private val fixes = mutableListOf<Any>()

      // Any range is kept as given, unlike the host's annotation builder, which rejects a range
      // lying outside the element being annotated.
      override fun range(range: TextRange) = apply { this.range = range }

      override fun range(element: PsiElement) = apply { range = element.textRange }

      override fun textAttributes(key: TextAttributesKey) = apply { this.key = key }

      override fun withFix(fix: ModCommandAction) = apply { fixes += fix }

      override fun create() {
        infos += HighlightInfo(range.startOffset, range.endOffset, severity, message, key, fixes)
      }
    }
  }
}
