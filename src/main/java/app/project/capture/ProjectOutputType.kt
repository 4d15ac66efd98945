/*
 * Lists the ways a project can be output, each with flags that other code reads: which screenshot
 * to take, if any, whether to add the project to the cart or the project list, whether to limit to
 * salable items, and whether to send a secondary mail. Unset flags default to false and the
 * screenshot type to null.
 */
package app.project.capture

import app.configurator2.ScreenshotNamer.ScreenshotType

enum class ProjectOutputType(
    val screenshotType: ScreenshotType? = null,
    val addToCart: Boolean = false,
    val addToProjects: Boolean = false,
    val onlyForSalable: Boolean = false,
    private val enableSecondaryMailSend: Boolean = false,
) {
    CART(
        screenshotType = ScreenshotType.PROJECT,
        addToCart = true,
        addToProjects = true,
    ),
    CONNECTOR(
        addToProjects = true,
        enableSecondaryMailSend = true,
    ),
    FURNITURE_LINK,
    MAIL(
        screenshotType = ScreenshotType.PROJECT,
        addToProjects = true,
    ),
    MAIL_WITH_PDF(screenshotType = ScreenshotType.PROJECT),
    PRINT(screenshotType = ScreenshotType.PROJECT),
    QUOTE_FORM(
        screenshotType = ScreenshotType.PROJECT,
        addToProjects = true,
    ),
    QUOTE_FORM_WITH_PDF(
        screenshotType = ScreenshotType.PROJECT,
        addToProjects = true,
    ),
    SPI_FORM(
        screenshotType = ScreenshotType.PROJECT,
        addToProjects = true,
    ),
    WEBVIEW_JS_CART(onlyForSalable = true),
    WEBVIEW_JS_FORM,
    WEBVIEW_JS_FORM_WITH_PHOTO(screenshotType = ScreenshotType.PROJECT),
    WEBVIEW_URL_PARAMETERS_FORM(
        addToProjects = true,
        enableSecondaryMailSend = true,
    );

    /**
     * Only CONNECTOR and WEBVIEW_URL_PARAMETERS_FORM return true here; the backing flag stays
     * private.
     */
    fun enableMail() = enableSecondaryMailSend
}
