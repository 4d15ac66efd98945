package app.configuration.loader

import app.tween.TweenController.TweenParams

/**
 * One camera position of a batch: the screenshots taken from it are told apart by [key], the
 * camera is placed by [position], [fieldOfView] is the batch's fov factor and
 * [rawPartInstanceLocation] the part the camera targets, when given.
 */
class ScriptStep(
        val key: String,
        val position: TweenParams,
        val fieldOfView: Int?,
        val rawPartInstanceLocation: String?
)
