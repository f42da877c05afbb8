/*
 * Gives "hello Project", so building it needs Ant on the classpath.
 */
package pkg;

public class HelloPage {
    public String text() {
        return Helper.greet() + org.apache.tools.ant.Project.class.getSimpleName();
    }
}
