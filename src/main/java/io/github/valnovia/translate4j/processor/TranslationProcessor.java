/*
 * Annotation processor that turns a CSV translation table named in a Translation annotation into
 * one properties bundle per language. In each ordinary round, process passes every annotated class
 * or interface to processElement. That method reads the CSV from the class output, builds one
 * Properties per language column, checks it against the annotation's required keys and queues the
 * finished ProcessingItem in the shared context. In the final round, generatePropertiesFiles
 * writes each queued language map through the Filer. Problems are reported as compiler errors on
 * the element concerned.
 */
package io.github.valnovia.translate4j.processor;

import io.github.valnovia.translate4j.ProcessingContext;
import io.github.valnovia.translate4j.ProcessingItem;
import io.github.valnovia.translate4j.annotation.Translation;
import io.github.valnovia.translate4j.annotation.TranslationKey;
import io.github.valnovia.translate4j.exception.MissingTranslationKeyException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.Filer;
import javax.annotation.processing.Messager;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.TypeElement;
import javax.tools.Diagnostic;
import javax.tools.FileObject;
import javax.tools.StandardLocation;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TranslationProcessor extends AbstractProcessor {

	private static final Logger LOGGER = LoggerFactory.getLogger(TranslationProcessor.class);
	
	private ProcessingContext context;
	private Messager messager;
	private Filer filer;
	
	/**
	 * Generates a new processor 
	 */
	public TranslationProcessor() {
		// The context lives as long as this processor instance, so items collected in earlier
		// rounds are still there when the final round writes them.
		this.context = new ProcessingContext();
	}

	@Override
	public synchronized void init(ProcessingEnvironment processingEnv) {
		super.init(processingEnv);
		this.messager = processingEnv.getMessager();
        this.filer = processingEnv.getFiler();
    }
	
	@Override
	public Set<String> getSupportedAnnotationTypes() {
		Set<String> supportedAnnotationTypes = new LinkedHashSet<String>();
		supportedAnnotationTypes.add(Translation.class.getCanonicalName());
		return supportedAnnotationTypes;
	}
	
	@Override
	public SourceVersion getSupportedSourceVersion() {
		return SourceVersion.latestSupported();
	}
	
	@Override
	public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
		// Files are written only once, after the last round, so items gathered in every earlier
		// round are included.
		if (roundEnv.processingOver()) {
			generatePropertiesFiles();
		} else {
			processAnnotations(roundEnv);
		}
		return true;
	}

	private void processAnnotations(RoundEnvironment roundEnv) {
		Set<? extends Element> annotatedElements = roundEnv.getElementsAnnotatedWith(Translation.class);
		LOGGER.debug("Found {} elements for processing", annotatedElements.size());
        for (Element annotatedElement : annotatedElements) {
            // Only classes and interfaces are accepted; any other annotated element gets an ERROR
            // diagnostic instead of being processed.
            if (isAnnotatedCorrectly(annotatedElement)) {
                processElement(annotatedElement);
            } else {
                messager.printMessage(Diagnostic.Kind.ERROR, annotatedElement.getSimpleName() + " is not annotated correctly", annotatedElement);
            }
        }
	}
	
	private boolean isAnnotatedCorrectly(Element annotatedElement) {
		return annotatedElement.getKind() == ElementKind.CLASS
				|| annotatedElement.getKind() == ElementKind.INTERFACE;
	}
	
	private void processElement(Element annotatedElement) {
		LOGGER.debug("Processing element {}", annotatedElement.getSimpleName());
        
		Translation annotation = annotatedElement.getAnnotation(Translation.class);
        ProcessingItem processingItem = createProcessingItem(annotation);
        
        try {
            // The CSV is looked up at the root of the class output, so the input file name is a
            // path relative to that root.
            FileObject fileObject = filer.getResource(StandardLocation.CLASS_OUTPUT, "", processingItem.getInputFileName());
            try (Reader reader = fileObject.openReader(false)) {
                List<CSVRecord> fileRecords = CSVFormat.DEFAULT.parse(reader).getRecords();
                // Row 0 is the header: column 0 holds keys and each later column is a language,
                // lowercased, so "EN" becomes "en".
                CSVRecord headerRecord = fileRecords.get(0);
                
                for (int i  = 1; i < headerRecord.size(); i++) {
                    String language = headerRecord.get(i).toLowerCase();
                    Properties properties = new Properties();
                    
                    for (int j = 1; j < fileRecords.size(); j++) {
                        CSVRecord csvRecord = fileRecords.get(j);
                        // A row shorter than the header gives no entry for the missing languages.
                        // For example, the row "bye,Bye" under the header "key,en,de" adds bye
                        // only to "en".
                        if (i < csvRecord.size()) {
                            properties.put(csvRecord.get(0), csvRecord.get(i));
                        }
                    }
                    
                    processingItem.addLanguage(language, properties);
                }
                context.getProcessingItems().add(processingItem);
            }
        } catch (IOException e) {
            error("An error occurred during processing: " + e.getMessage(), annotatedElement);
		} catch (MissingTranslationKeyException e) {
			error("Translation key is missing: [" + e.getKey() + "]", annotatedElement);
		}
	}
	
	private void generatePropertiesFiles() {
        for (ProcessingItem processingItem : context.getProcessingItems()) {
        	LOGGER.debug("Generating properties files: {}", processingItem.getPropertiesMap());
            for (String language : processingItem.getPropertiesMap().keySet()) {
                Properties properties = processingItem.getPropertiesMap().get(language);
                // For example, bundle "messages" and language "de" give "messages_de.properties".
                String fileName = processingItem.getOutputBundleName() + "_" + language + ".properties";
                try {
                    FileObject fileObject = filer.createResource(StandardLocation.CLASS_OUTPUT, "", fileName);
                    try (OutputStream os = fileObject.openOutputStream()) {
                        // The input file name is written as the header comment of the generated
                        // properties file.
                        properties.store(os, processingItem.getInputFileName());
                    }
                } catch (IOException ex) {
                    error("An error occurred during generating properties: " + ex.getMessage());
                }
            }
        }
    }
	
	private ProcessingItem createProcessingItem(Translation annotation) {
        ProcessingItem processingItem = new ProcessingItem(annotation.inputFileName(), annotation.outputBundleName());
        // Each key declared on the annotation becomes a key that addLanguage requires in every
        // language column.
        for (TranslationKey key : annotation.keys()) {
            processingItem.getKeys().add(key.key());
        }
        return processingItem;
    }
	
    private void error(String message) {
        // A null element reports the error without pointing at any source element.
        error(message, null);
    }
	
    private void error(String message, Element element) {
        messager.printMessage(Diagnostic.Kind.ERROR, message, element);
    }

}
