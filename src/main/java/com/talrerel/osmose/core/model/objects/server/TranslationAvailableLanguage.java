package com.talrerel.osmose.core.model.objects.server;

import app.common.CommonUtils;
import app.common.Pair2;
import app.common.json.Element;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p/>
 * This represents an available translation for the current catalog.
 */
public class TranslationAvailableLanguage implements Serializable {
    /**
     * Id of the main language.
     */
    public final Long mainLanguageId;
    /**
     * Id of the language to use when a translation is missing.
     */
    public final Long fallbackLanguageId;
    /**
     * The main language code
     */
    private final String mainLanguage;

    /**
     * An empty or null code clears both the code and its id together, so matches() is then always
     * false. The fallback id is kept.
     */
    public TranslationAvailableLanguage(String mainLanguage, Long mainLanguageId, Long fallbackLanguageId) {
        if (mainLanguage == null || mainLanguage.isEmpty()) {
            mainLanguage = null;
            mainLanguageId = null;
        }
        this.mainLanguage = mainLanguage;
        this.mainLanguageId = mainLanguageId;
        this.fallbackLanguageId = fallbackLanguageId;
    }

    /**
     * Returns translations available for the given catalog
     *
     * @param allJsonLanguages JSON Array of all the existing Languages.
     * @param catalogLanguages JSON Array of the Catalog -> Language links.
     * @param catalogId tells which catalog we are talking about
     * @param fallbackLangId id of the fallback language. Might be null.
     * @return A pair with the fallback language code (if any) and
     *         a collection of all the languages that are available for the given catalog.
     */
    public static Pair2<String, List<TranslationAvailableLanguage>> forCatalog(Element allJsonLanguages,
        Element catalogLanguages, long catalogId, Long fallbackLangId) {
        List<TranslationAvailableLanguage> available = new ArrayList<>();
        Map<Long, String> codeById = new HashMap<>();
        String fallbackLanguage = null;

        // Languages without an id go under key 0, and a duplicate id keeps the last code seen.
        for (Element lang : allJsonLanguages.getArrayItems()) {
            codeById.put(lang.getLongOrZero("id"), lang.getStringOrNull("code"));
        }
        if (fallbackLangId != null) {
            // Null when the fallback id has no matching language.
            fallbackLanguage = codeById.get(fallbackLangId);
        }
        for (Element element : catalogLanguages.getArrayItems()) {
            // getLongChild returns Long; a missing catalog_id would throw on unboxing in this
            // comparison.
            if (catalogId != element.getLongChild("catalog_id")) {
                continue;
            }
            Long langId = element.getLongChild("lang_id");
            // The per-link fallback id is kept as-is even if null or unknown.
            Long fallBackId = element.getLongChild("fallback_lang_id");
            // Links with no language id, or with an id unknown in the language list, are skipped
            // without any error.
            if (langId == null) {
                continue;
            }
            String code = codeById.get(langId);
            if (code == null) {
                continue;
            }
            available.add(new TranslationAvailableLanguage(code, langId, fallBackId));
        }
        return new Pair2<>(fallbackLanguage, available);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TranslationAvailableLanguage that = (TranslationAvailableLanguage) o;
        if (!CommonUtils.equalsNullSafe(this.mainLanguage, that.mainLanguage)) {
            return false;
        }
        if (!CommonUtils.equalsNullSafe(this.mainLanguageId, that.mainLanguageId)) {
            return false;
        }
        if (!CommonUtils.equalsNullSafe(this.fallbackLanguageId, that.fallbackLanguageId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return CommonUtils.combineHash(CommonUtils.combineHash(CommonUtils.combineHash(0, mainLanguage), mainLanguageId), fallbackLanguageId);
    }

    /**
     * Compares the given language code with {@link #mainLanguage}, ignoring case.
     */
    public final boolean matches(final String lang) {
        // A null argument gives false.
        return mainLanguage != null && mainLanguage.equalsIgnoreCase(lang);
    }

    @Override
    public String toString() {
        return "TranslationAvailableLanguage{" +
            "mainLanguage='" + mainLanguage + '\'' +
            ", mainLanguageId=" + mainLanguageId +
            ", fallbackLanguageId=" + fallbackLanguageId +
            '}';
    }
}
