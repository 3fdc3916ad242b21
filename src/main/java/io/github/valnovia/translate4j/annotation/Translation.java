package io.github.valnovia.translate4j.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class or interface whose translations are generated from a csv file.
 *
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface Translation {

    /**
     * Return the relative name of the input csv file.
     *
     * @return Relative input file name
     */
    String inputFileName();

    /**
     * Return the output bundle name (will be suffixed by language and .properties).
     *
     * @return Output bundle name
     */
    String outputBundleName();

    /**
     * Return the keys that every language of the input file must hold.
     *
     * @return Required translation keys
     */
    TranslationKey[] keys() default {};
}
