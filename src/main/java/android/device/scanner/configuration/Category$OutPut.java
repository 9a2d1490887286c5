/*
 * Holds a Category reference passed in at construction, kept final.
 */
package android.device.scanner.configuration;

public class Category$OutPut {
    final Category category;

    public Category$OutPut(Category category) {
        this.category = category;
    }
}
