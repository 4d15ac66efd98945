/*
 * Supplies the stylesheet for the HTML_POLDEM mail style in MailTypes. The header floats the logo
 * image to the left and the .user-info block to the right, with 40 of top margin. Content rows are
 * fixed at 90rem and centred by auto side margins, and the body text is enlarged to 120%.
 */
package app.mail.style

/**
 * Holds no state; its one member returns the style element text when called.
 */
object LogoHeaderCss {
    @JvmField
    val CSS: () -> String = {
        "<style>\n" +
                "                 body{\n" +
                "                    font-family: Roboto, sans serif;\n" +
                "                     font-size: 120%;\n" +
                "                }\n" +
                "                 h2{\n" +
                "                     border-bottom:1px solid gray;\n" +
                "                     clear: left;\n" +
                "                }\n" +
                "                 .logo-img{\n" +
                "                     width: auto;\n" +
                "                     height: 120;\n" +
                "                     display: block;\n" +
                "                     margin-left: 20;\n" +
                "                     margin-right: auto;\n" +
                "                     float: left;\n" +
                "                }\n" +
                "                 .project-img{\n" +
                "                     width: auto;\n" +
                "                     height: 30%;\n" +
                "                     display: block;\n" +
                "                     margin-left: 20;\n" +
                "                     margin-right: auto;\n" +
                "                }\n" +
                "                 .user-info{\n" +
                "                     float: right;\n" +
                "                     margin-top: 40;\n" +
                "                }\n" +
                "                 .row{\n" +
                "                     width: 90rem;\n" +
                "                     margin-right: auto;\n" +
                "                     margin-left: auto;\n" +
                "                }\n" +
                "            </style>"
    }
}
