/*
 * Supplies the stylesheet for the HTML_STRESSLESS mail style in MailTypes, which stores this
 * lambda as its css. The style block lays out a twelve-column float grid: each .row is centred at
 * 94% of the page and holds floated .column cells, and the .large-N classes set a cell's width to
 * N twelfths. Rows come in variants: .row-table gets a solid bottom border and padding, while
 * .row-big and .row-start change the vertical spacing, with .row-start leaving 80px above.
 * Paragraph margins and padding are set to zero.
 */
package app.mail.style

/**
 * Holds no state; its one member is a lambda that gives back the whole style element, so callers
 * get the text only by invoking it.
 */
object GridTableCss {
    @JvmField
    val CSS: () -> String = {
        "<style>\n" +
                "                body{\n" +
                "                    font-family: Roboto, sans serif;\n" +
                "                }\n" +
                "                 .row{\n" +
                "                     width: 94%;\n" +
                "                     overflow: auto;\n" +
                "                     border-width: 1px;\n" +
                "                     height: auto;\n" +
                "                     margin-right: auto;\n" +
                "                     margin-left: auto;\n" +
                "                }\n" +
                "                 .row-table{\n" +
                "                     border-bottom-style: solid;\n" +
                "                     padding-bottom: 6px;\n" +
                "                     padding-top: 6px;\n" +
                "                }\n" +
                "                 .row-big{\n" +
                "                     padding-bottom: 10px;\n" +
                "                     padding-top: 2px;\n" +
                "                }\n" +
                "                 .row-start{\n" +
                "                     padding-bottom: 10px;\n" +
                "                     padding-top: 80px;\n" +
                "                }\n" +
                "                 .column{\n" +
                "                     width:100%;\n" +
                "                     height: auto;\n" +
                "                     float: left;\n" +
                "                     padding-left: .9375rem;\n" +
                "                     padding-right: .9375rem;\n" +
                "                     box-sizing: border-box;\n" +
                "                }\n" +
                "                 .large-1{\n" +
                "                     width: 8.33333%;\n" +
                "                }\n" +
                "                 .large-2{\n" +
                "                     width: 16.66667%;\n" +
                "                }\n" +
                "                 .large-3{\n" +
                "                     width: 25%;\n" +
                "                }\n" +
                "                 .large-4{\n" +
                "                     width: 33.33333%;\n" +
                "                }\n" +
                "                 .large-5{\n" +
                "                     width: 41.66667%;\n" +
                "                }\n" +
                "                 .large-6{\n" +
                "                     width: 50%;\n" +
                "                }\n" +
                "                 .large-7{\n" +
                "                     width: 58.33333%;\n" +
                "                }\n" +
                "                 .large-8{\n" +
                "                     width: 66.66667%;\n" +
                "                }\n" +
                "                 .large-9{\n" +
                "                     width: 75%;\n" +
                "                }\n" +
                "                 .large-10{\n" +
                "                     width: 83.33333%;\n" +
                "                }\n" +
                "                 .large-11{\n" +
                "                     width: 91.66667%;\n" +
                "                }\n" +
                "                 .large-12{\n" +
                "                     width: 100%;\n" +
                "                }\n" +
                "                 p {\n" +
                "                     margin: 0;\n" +
                "                     padding: 0;\n" +
                "                }\n" +
                "                 .pid{\n" +
                "                     font-style: italic;\n" +
                "                }\n" +
                "                 .main-item{\n" +
                "                     font-weight: bold;\n" +
                "                }\n" +
                "        </style>"
    }
}
