/*
 * Supplies the stylesheet for the HTML mail style in MailTypes. Rows span the full width and hold
 * floated columns, and an h2 with clear left starts below any floats above it. When printed, each
 * .project-footer forces a page break after it, so every project ends its page.
 */
package app.mail.style

/**
 * Holds no state; the lambda below returns the complete style element when invoked.
 */
object HtmlCss {
    @JvmField
    val CSS: () -> String = {
        "<style>\n" +
                "                 body{\n" +
                "                    font-family: Roboto, sans serif;\n" +
                "                }\n" +
                "                 h2{\n" +
                "                     border-bottom:1px solid gray;\n" +
                "                     clear: left;\n" +
                "                }\n" +
                "                 .project-img{\n" +
                "                     width: 100%;\n" +
                "                     height: auto;\n" +
                "                     margin-left: auto;\n" +
                "                     margin-right: auto;\n" +
                "                }\n" +
                "                 .row{\n" +
                "                     width: 100%;\n" +
                "                     margin-right: auto;\n" +
                "                     margin-left: auto;\n" +
                "                }\n" +
                "                 .column{\n" +
                "                     width: 100%;\n" +
                "                     float: left;\n" +
                "                     padding-left: .9375rem;\n" +
                "                     padding-right: .9375rem;\n" +
                "                     box-sizing: border-box;\n" +
                "                }\n" +
                "                 .large-2{\n" +
                "                     width: 50%;\n" +
                "                }\n" +
                "                 @media print{\n" +
                "                     .project-footer {\n" +
                "                         page-break-after: always;\n" +
                "                    }\n" +
                "                }\n" +
                "        </style>"
    }
}
