// Stand-in for Minecraft's KeyBinding: counts the presses of its key until they are taken.
package net.minecraft;

/**
 * The key type argument is ignored, unlike Minecraft's KeyBinding, which keeps it with the key
 * code as its default key.
 */
public class class_304 {
    private final String translationKey;
    private final int code;
    private final String category;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.code = code;
        this.category = category;
    }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public void press(int keyCode) {
        if (keyCode == code) timesPressed++;
    }

    public String method_1431() {
        return translationKey;
    }

    public String method_1423() {
        return category;
    }

    public int code() {
        return code;
    }
}
