package io.github.valnovia.translate4j;

import java.util.ArrayList;
import java.util.List;

/**
 * Processing context for the translator.
 *
 */
public class ProcessingContext {
    /**
     * Filled while rounds run and read only in the final round, so it must live as long as the
     * processor instance.
     */
    private List<ProcessingItem> processingItems;

    /**
     * Create a new processing context.
     */
    public ProcessingContext() {
        this.processingItems = new ArrayList<>();
    }

    /**
     * Return the current processing items
     *
     * @return Current processing items
     */
    public List<ProcessingItem> getProcessingItems() {
        // The live list is returned, so what a caller adds lands directly in this context.
        return processingItems;
    }
}
