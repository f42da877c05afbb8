/*
 * Gathers single class expressions and nested expression sets in two public hash sets, filled
 * through the two add overloads. getJavaClasses returns a fresh set copied from the single
 * expressions. It throws UnsupportedOperationException as soon as any nested set is present, so
 * only flat containers can be expanded this way. Util.getDependencies instead reads both
 * collections directly. Equality and hash code depend on the contents of both collections.
 */
package oracle.communications.inventory.cartridge;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class JavaClassExpressionContainer
implements JavaClassExpressionSet, Serializable {
    // API
    public void add(
            JavaClassExpression jce) {
        this.jces.add(jce);
    }

    public void add(
            JavaClassExpressionSet jcess) {
        this.jcess.add(jcess);
    }

    // implementation methods and classes
    @Override
    public Set<JavaClassExpression> getJavaClasses()
    throws IOException {
        Set<JavaClassExpression> classes = new HashSet<JavaClassExpression>();
        classes.addAll(this.jces);
        // The loop body runs at most once: the first nested set aborts the call, and the exception
        // message is that set's class name.
        for (JavaClassExpressionSet jces : this.jcess) {
            // Nested expression sets are not supported.
            throw new UnsupportedOperationException(jces.getClass().getName());
        }
        return classes;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof JavaClassExpressionContainer)) {
            return false;
        }
        JavaClassExpressionContainer that = (JavaClassExpressionContainer)obj;
        if (!this.jces.equals(that.jces)) {
            return false;
        }
        if (!this.jcess.equals(that.jcess)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.jces.hashCode() ^ this.jcess.hashCode();
    }

    @Override
    public String toString() {
        return "<" + getClass().getName() + " " + this.jces + " " + this.jcess + ">";
    }

    // instance variable declarations
    public Collection<JavaClassExpression> jces = new HashSet<JavaClassExpression>();
    public Collection<JavaClassExpressionSet> jcess = new HashSet<JavaClassExpressionSet>();
}
