package com.obroro.cti.api.enums;

/**
 * Constant names are language_COUNTRY locale tags; renaming one changes its name().
 */
public enum EExtensionLanguage {
    en_US,      // English
    pt_BR,      // Portuguese
    es_ES,      // Spanish
    fr_FR,      // French
    it_IT,      // Italian
    de_DE,      // German
    ja_JP       //Japanese
}
