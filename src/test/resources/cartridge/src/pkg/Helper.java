/*
 * Supplies HelloPage's greeting, including its trailing space.
 */
package pkg;

public class Helper {
    public static String greet() {
        return "hello ";
    }
}
