/*
 * The constructor fixes the output: a null outputFile means printing, and any other value means a
 * PDF file. render only starts loading the page. The real work runs later in the web view's
 * page-finished callback, on the same view that was created for that call.
 */
package printing.html

import android.app.Activity
import android.content.Context
import android.graphics.pdf.PdfDocument
import android.print.PrintAttributes
import android.print.PrintManager
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.File
import java.io.FileOutputStream

/**
 * Lays out an HTML document in an off-screen web view, then either hands it to the system print
 * service (no output file) or writes it as a PDF to [outputFile] and gives that file to the
 * render callback.
 */
class HtmlDocumentPrinter(
    private val activity: Activity,
    private val jobName: String = "Document",
    private val outputFile: File? = null
) {
    /**
     * A new WebView is made on each call. onDone is invoked only on the PDF path, after the file
     * is written; the print path never calls it.
     */
    fun render(html: String, onDone: ((File) -> Unit)?) {
        val webView = WebView(activity)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                if (outputFile == null) {
                    print(view)
                } else {
                    writePdf(view, outputFile)
                    onDone?.invoke(outputFile)
                }
            }
        }
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
    }

    private fun print(view: WebView) {
        val printManager = activity.getSystemService(Context.PRINT_SERVICE) as PrintManager
        printManager.print(jobName, view.createPrintDocumentAdapter(jobName), PrintAttributes.Builder().build())
    }

    /** Draws the document on A4 pages (595 x 842 points), one page height after another. */
    private fun writePdf(view: WebView, file: File) {
        val pageWidth = 595
        val pageHeight = 842
        // An exact width with an unspecified height makes the view report the full height of its
        // content at one page width.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(pageWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // The height is at least 1, so the loop below runs at least once and an empty page still
        // gives one blank page.
        val contentHeight = Math.max(view.measuredHeight, 1)
        view.layout(0, 0, pageWidth, contentHeight)
        val document = PdfDocument()
        try {
            var top = 0
            var pageNumber = 1
            // Pages are cut every 842 points. For example, a content height of 1700 draws slices
            // at top 0, 842 and 1684, which gives 3 pages with the last one mostly empty.
            while (top < contentHeight) {
                val page = document.startPage(PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber++).create())
                // Shifting the canvas up by top brings the current slice into the page's area; the
                // rest of the content falls outside the page.
                page.canvas.translate(0f, -top.toFloat())
                view.draw(page.canvas)
                document.finishPage(page)
                top += pageHeight
            }
            FileOutputStream(file).use { document.writeTo(it) }
        } finally {
            // The document is closed even when opening or writing the file throws.
            document.close()
        }
    }
}
