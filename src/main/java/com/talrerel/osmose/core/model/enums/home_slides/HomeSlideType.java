/*
 * Two kinds of home screen slide: the homepage one and the trend one.
 */
package com.talrerel.osmose.core.model.enums.home_slides;

/**
 * Kinds of home screen slides.
 */
public enum HomeSlideType {
    HOMEPAGE,
    TREND,
}
