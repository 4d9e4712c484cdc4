/*
 * Prints one random UUID in its standard 36-character hyphenated form.
 */
import java.util.UUID;

public class TestOneTimePayMentWay {
    public static void main(String[] args) {
        System.out.println(UUID.randomUUID().toString());
    }
}
