import io.github.valnovia.translate4j.annotation.Translation;
import io.github.valnovia.translate4j.annotation.TranslationKey;

/**
 * Example class whose translations are generated from messages.csv.
 *
 */
@Translation(inputFileName = "messages.csv", outputBundleName = "messages",
        keys = {@TranslationKey(key = "greeting"), @TranslationKey(key = "farewell")})
public class Messages {
}
