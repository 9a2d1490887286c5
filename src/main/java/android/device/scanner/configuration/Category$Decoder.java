/*
 * Holds a Category reference passed in at construction, kept final.
 */
package android.device.scanner.configuration;

public class Category$Decoder {
    final Category category;

    public Category$Decoder(Category category) {
        this.category = category;
    }
}
