package io.github.valnovia.translate4j.exception;

/**
 * Signalize a missing key.
 *
 */
public class MissingTranslationKeyException extends Exception {
    /**
     * Kept apart so callers can report the key. Since no message is passed up, getMessage()
     * returns null.
     */
    private String key;

    /**
     * Create a new exception for the given translation key.
     *
     * @param key Missing key
     */
    public MissingTranslationKeyException(String key) {
        this.key = key;
    }

    /**
     * The missing key.
     *
     * @return Missing key
     */
    public String getKey() {
        return key;
    }
}
