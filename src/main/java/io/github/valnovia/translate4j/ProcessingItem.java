package io.github.valnovia.translate4j;

import io.github.valnovia.translate4j.exception.MissingTranslationKeyException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A single processing item.
 *
 */
public class ProcessingItem {
    private String inputFileName;
    private String outputBundleName;
    private Map<String, Properties> propertiesMap;
    /**
     * Keys that every language bundle must contain; they are checked only when a language is
     * added.
     */
    private List<String> keys;

    /**
     * Create a new processing item with the input file name and the output bundle name.
     *
     * @param inputFileName Relative name of the input csv file
     * @param outputBundleName Name of the bundle output (will be suffixed by language and .properties)
     */
    public ProcessingItem(String inputFileName, String outputBundleName) {
        this.inputFileName = inputFileName;
        this.outputBundleName = outputBundleName;
        // The synchronized wrappers guard single calls only; iterating them still needs a lock on
        // the wrapper.
        this.propertiesMap = Collections.synchronizedMap(new HashMap<>());
        this.keys = Collections.synchronizedList(new ArrayList<>());
    }

    /**
     * Return the relative input file name.
     *
     * @return Relative input file name
     */
    public String getInputFileName() {
        return inputFileName;
    }

    /**
     * Set the relative input file name.
     *
     * @param inputFileName Relative input file name.
     */
    public void setInputFileName(String inputFileName) {
        this.inputFileName = inputFileName;
    }

    /**
     * Return the output bundle name.
     *
     * @return Output bundle name
     */
    public String getOutputBundleName() {
        return outputBundleName;
    }

    /**
     * Set the output bundle name.
     *
     * @param outputBundleName Output bundle name
     */
    public void setOutputBundleName(String outputBundleName) {
        this.outputBundleName = outputBundleName;
    }

    /**
     * Return the properties map.
     *
     * @return Properties map
     */
    public Map<String, Properties> getPropertiesMap() {
        return propertiesMap;
    }

    /**
     * Return the keys used during processing.
     *
     * @return Keys used during processing
     */
    public List<String> getKeys() {
        return keys;
    }

    /**
     * Add keys and its bundles to the language map.
     *
     * @param language Language of the bundle
     * @param properties Bundle content
     * @throws MissingTranslationKeyException When a key is missing in the bundles
     */
    public void addLanguage(String language, Properties properties) throws MissingTranslationKeyException {
        // Only keys present at this moment are checked. Extra keys in the bundle are accepted.
        // With no keys, any bundle passes.
        for (String key : keys) {
            if (!properties.containsKey(key)) {
                throw new MissingTranslationKeyException(key);
            }
        }
        // Adding the same language again replaces the earlier bundle.
        this.propertiesMap.put(language, properties);
    }
}
