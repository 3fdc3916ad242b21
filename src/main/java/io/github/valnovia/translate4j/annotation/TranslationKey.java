package io.github.valnovia.translate4j.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A translation key that the input file must hold.
 *
 */
@Retention(RetentionPolicy.SOURCE)
public @interface TranslationKey {

    /**
     * Return the translation key.
     *
     * @return Translation key
     */
    String key();
}
