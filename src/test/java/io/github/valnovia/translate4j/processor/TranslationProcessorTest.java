/*
 * Tests the annotation processor end to end by compiling small sources in-process with the JDK
 * compiler and checking the resulting error messages and generated bundle files. Each test writes
 * its sources with source, runs compile, then reads bundles back with load. The temporary folder
 * is shared by all three helpers: it holds the csv files, the source files, the compiled classes
 * and the generated .properties files. Because writeCsv runs before every test, messages.csv is
 * always present in that folder when a test compiles.
 */
package io.github.valnovia.translate4j.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Compiles small sources with the JDK's compiler, which finds the processor through META-INF/services.
 *
 */
class TranslationProcessorTest {

    /**
     * JUnit gives each test a fresh folder, so bundles written by one test never show up in
     * another.
     */
    @TempDir
    Path dir;

    /**
     * Put the csv file into the output folder, where the processor reads it.
     *
     * @throws IOException When the file cannot be written
     */
    @BeforeEach
    void writeCsv() throws IOException {
        // The header row names the languages, and the first column holds the key. The tests expect
        // the language name to be lowercased in the bundle name: column EN with row greeting ends
        // up as greeting=Hello in bundle_en.properties.
        write("messages.csv", "key,EN,de\ngreeting,Hello,Hallo\nfarewell,Goodbye,Tschuess\n");
    }

    @Test
    void generatesOneBundlePerLanguage() throws IOException {
        List<String> errors = compile(source("Messages", "@Translation(inputFileName = \"messages.csv\", outputBundleName = \"bundle\","
                + " keys = {@TranslationKey(key = \"greeting\"), @TranslationKey(key = \"farewell\")}) public class Messages {}"));

        // Comparing against an empty list means a failure prints every error message, not just a
        // count.
        assertEquals(new ArrayList<String>(), errors);
        Properties en = load("bundle_en.properties");
        Properties de = load("bundle_de.properties");
        assertEquals("Hello", en.getProperty("greeting"));
        assertEquals("Goodbye", en.getProperty("farewell"));
        assertEquals("Hallo", de.getProperty("greeting"));
        assertEquals("Tschuess", de.getProperty("farewell"));
    }

    @Test
    void classAndInterfaceInOneCompileGetTheirOwnBundles() throws IOException {
        // A class and an interface in one compile both read the same csv, and each writes bundles
        // under its own outputBundleName.
        List<String> errors = compile(source("Messages", "@Translation(inputFileName = \"messages.csv\", outputBundleName = \"bundle\")"
                + " public class Messages {}"), source("Other", "@Translation(inputFileName = \"messages.csv\", outputBundleName = \"other\")"
                + " public interface Other {}"));

        assertEquals(new ArrayList<String>(), errors);
        assertEquals("Hello", load("bundle_en.properties").getProperty("greeting"));
        assertEquals("Hello", load("other_en.properties").getProperty("greeting"));
    }

    @Test
    void missingKeyStopsTheCompile() throws IOException {
        List<String> errors = compile(source("Messages", "@Translation(inputFileName = \"messages.csv\", outputBundleName = \"bundle\","
                + " keys = {@TranslationKey(key = \"greeting\"), @TranslationKey(key = \"absent\")}) public class Messages {}"));

        // The missing keys are reported as a bracketed list; here that list holds one key.
        assertEquals(Arrays.asList("Translation key is missing: [absent]"), errors);

        // The farewell row has no de value, so de lacks that key even though EN has it. Neither
        // this compile nor the one above writes bundle_en, so a missing key stops every bundle
        // from being written.
        write("short.csv", "key,EN,de\ngreeting,Hello,Hallo\nfarewell,Goodbye\n");
        errors = compile(source("Short", "@Translation(inputFileName = \"short.csv\", outputBundleName = \"bundle\","
                + " keys = {@TranslationKey(key = \"farewell\")}) public class Short {}"));
        assertEquals(Arrays.asList("Translation key is missing: [farewell]"), errors);
        assertFalse(Files.exists(dir.resolve("bundle_en.properties")));
    }

    @Test
    void enumIsNotAnnotatedCorrectly() throws IOException {
        // @Target(TYPE) admits enums, yet the processor reports this enum as not annotated
        // correctly.
        List<String> errors = compile(source("Colour", "@Translation(inputFileName = \"messages.csv\", outputBundleName = \"bundle\")"
                + " public enum Colour { RED }"));

        assertEquals(Arrays.asList("Colour is not annotated correctly"), errors);
    }

    @Test
    void unreadableCsvStopsTheCompile() throws IOException {
        List<String> errors = compile(source("Messages", "@Translation(inputFileName = \"absent.csv\", outputBundleName = \"bundle\")"
                + " public class Messages {}"));

        // Only the message prefix is checked, since the rest of the message comes from the failure
        // reading absent.csv.
        assertEquals(1, errors.size());
        assertTrue(errors.get(0).startsWith("An error occurred during processing"), errors.get(0));
    }

    private void write(String fileName, String content) throws IOException {
        Files.write(dir.resolve(fileName), content.getBytes(StandardCharsets.UTF_8));
    }

    private Properties load(String fileName) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(dir.resolve(fileName))) {
            // Properties.load reads ISO-8859-1, which is fine here because every expected value is
            // ASCII.
            properties.load(in);
        }
        return properties;
    }

    /**
     * Write the named class with the imports of the annotation types.
     *
     * @return Source file written
     */
    private File source(String className, String declaration) throws IOException {
        // The imports are prepended so the declaration can use the short annotation names. The
        // files have no package, so they sit at the root of the folder.
        write(className + ".java", "import io.github.valnovia.translate4j.annotation.Translation;\n"
                + "import io.github.valnovia.translate4j.annotation.TranslationKey;\n" + declaration);
        return dir.resolve(className + ".java").toFile();
    }

    /**
     * Compile the given files into the temporary folder, with the test's class path.
     *
     * @return Messages of the errors reported
     */
    private List<String> compile(File... files) throws IOException {
        // This needs the tests to run on a JDK, because it uses the JDK's system compiler.
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        try (StandardJavaFileManager fileManager = compiler.getStandardFileManager(diagnostics, Locale.ROOT, StandardCharsets.UTF_8)) {
            Iterable<? extends JavaFileObject> units = fileManager.getJavaFileObjects(files);
            // The test class path lets javac find the annotation types and the processor. With -d
            // pointing at the temporary folder, class files and bundles land where load looks for
            // them.
            List<String> options = Arrays.asList("-classpath", System.getProperty("java.class.path"), "-d", dir.toString());
            // The outcome is judged from the collected diagnostics rather than from the flag this
            // call returns.
            compiler.getTask(null, fileManager, diagnostics, options, null, units).call();
        }
        List<String> errors = new ArrayList<>();
        for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics()) {
            // Warnings and notes are dropped, so the tests compare errors only.
            if (diagnostic.getKind() == Diagnostic.Kind.ERROR) {
                // Locale.ROOT keeps the messages the same whatever the machine's locale.
                errors.add(diagnostic.getMessage(Locale.ROOT));
            }
        }
        return errors;
    }
}
