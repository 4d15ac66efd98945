/*
 * Picks a preferred and a fallback language id from a list of available translations for a wanted
 * idiom. When nothing matches, it retries at most once with an idiom derived from the wanted one.
 * chooseTranslations is the entry point and delegates to chooseTranslationInternal. The result is
 * an immutable TranslationChoice in which empty strings become null, so callers test
 * hasPreferredLanguage and hasFallbackLanguage rather than checking for empty text.
 */
package com.talrerel.osmose.core.model.objects.runtime;

import com.talrerel.osmose.core.model.objects.server.TranslationAvailableLanguage;

import app.shared.text.format.ResourceHelper;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * This classes contains two translation languages: preferred one and fallback one.
 */
public class TranslationChoice implements Serializable {

    private final String preferredLanguage;
    private final String fallbackLanguage;

    public TranslationChoice(String preferred, String fallback) {
        this.preferredLanguage = preferred == null || preferred.isEmpty() ? null : preferred;
        this.fallbackLanguage = fallback == null || fallback.isEmpty() ? null : fallback;
    }

    private static TranslationChoice chooseTranslationInternal(
            List<TranslationAvailableLanguage> translations,
            String wantedRegion,
            String wantedIdiom,
            boolean canUseFallback
    ) {
        // Mutable holder so the loop can record both ids; because of the break, only the first
        // matching translation in list order is used.
        class Found {
            String preferred;
            String fallback;
        }

        final Found found = new Found();

        for (TranslationAvailableLanguage translation : translations)
            if (translation.matches(wantedIdiom)) {
                found.preferred = translation.mainLanguageId == null ? null : translation.mainLanguageId.toString();
                found.fallback = translation.fallbackLanguageId == null ? null : translation.fallbackLanguageId.toString();
                break;
            }

        // Also taken when a translation matched but had no main language id; its fallback id is
        // then still carried into the result.
        if (found.preferred == null) {
            // The retry is skipped when the idiom already equals the region ignoring case, or when
            // this is the retry call itself (canUseFallback false), which limits recursion to one
            // level; wantedIdiom must not be null here.
            if (wantedIdiom.equalsIgnoreCase(wantedRegion) || !canUseFallback)
                return new TranslationChoice(found.preferred, found.fallback);

            // Retry once with the language's own regional variant (e.g. "en-us")
            final String[] components = wantedIdiom.split("-");
            // Only idioms with exactly two hyphen-separated parts are retried; "de-at" gives "de"
            // and "at", while "de" alone or "zh-hant-tw" return the empty choice.
            if (components.length == 2) {
                final String region = components[0];
                // An English first component retries with "en-us"; any other is joined with itself
                // around a hyphen, so "de-at" retries with the idiom built from "de", "-" and
                // "de".
                if (region.equals("en")) {
                    return chooseTranslationInternal(
                            translations,
                            wantedRegion,
                            "en-us",
                            false
                    );
                } else {
                    return chooseTranslationInternal(
                            translations,
                            wantedRegion,
                            ResourceHelper.join(region, "-", region),
                            false
                    );
                }
            } else
                return new TranslationChoice(found.preferred, found.fallback);
        } else
            return new TranslationChoice(found.preferred, found.fallback);
    }

    public static TranslationChoice chooseTranslations(
            List<TranslationAvailableLanguage> translations,
            String wantedRegion,
            String wantedIdiom
    ) {
        return chooseTranslationInternal(translations, wantedRegion, wantedIdiom, true);
    }

    public final String fallbackLanguage() {
        return fallbackLanguage;
    }

    public final boolean hasFallbackLanguage() {
        return fallbackLanguage != null;
    }

    public final boolean hasPreferredLanguage() {
        return preferredLanguage != null;
    }

    public final String preferredLanguage() {
        return preferredLanguage;
    }
}
