/*
 * Turns a source-form Tapestry page expression into a compiled one. Name, specification, template
 * and message catalog are copied across. The page class and its dependencies are compiled together
 * through the destination environment. Compiled classes are then read back from the single
 * CompileResult by class name, so every source file looked up later must have been part of that
 * one compile call. loadDependencies walks nested dependency sets and hands each leaf to
 * loadDependency, which swaps source files for their compiled class content.
 */
package oracle.communications.inventory.cartridge.tapestrypageep;

import java.io.IOException;

import oracle.communications.inventory.cartridge.CompileResult;
import oracle.communications.inventory.cartridge.ExtensionPointCompilationEnvironment;
import oracle.communications.inventory.cartridge.ExtensionPointCompiler;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.JavaClassExpression;
import oracle.communications.inventory.cartridge.JavaClassExpressionContainer;
import oracle.communications.inventory.cartridge.JavaClassExpressionSet;
import oracle.communications.inventory.cartridge.JavaClassFile;
import oracle.communications.inventory.cartridge.JavaClassFileArchive;
import oracle.communications.inventory.cartridge.JavaClassFileDirectory;
import oracle.communications.inventory.cartridge.JavaSourceFile;
import oracle.communications.inventory.cartridge.Util;

public class TapestryPageEPCompiler implements ExtensionPointCompiler
{
    @Override
    public ExtensionPointExpression compileExtensionPoint(ExtensionPointExpression epe,
                                                          ExtensionPointCompilationEnvironment destination)
        throws IOException
    {
        // The cast assumes the parser's expression type; any other ExtensionPointExpression raises
        // ClassCastException.
        TapestryPageSourceEPExpression tpsepe = (TapestryPageSourceEPExpression)epe;

        // Transfer name and specification information
        AbstractTapestryPageEPExpression tpbepe = new AbstractTapestryPageEPExpression();
        tpbepe.pageName = tpsepe.pageName;
        tpbepe.pageSpecification = tpsepe.pageSpecification;

        // Compile page class
        JavaClassExpressionContainer classes = new JavaClassExpressionContainer();
        if (tpsepe.pageClass != null)
        {
            // Dependencies are compiled in the same batch as the page class, so their sources
            // resolve against each other and their class files can be read from br.
            classes.add(tpsepe.pageClass);
            if (tpsepe.internalPageClassDependencies != null)
                classes.add(tpsepe.internalPageClassDependencies);
            if (tpsepe.externalPageClassDependencies != null)
                classes.add(tpsepe.externalPageClassDependencies);
            CompileResult br = destination.compile(classes);
            // Any compiler output, not only a nonzero exit value, fails the step; the exception
            // message is the exit value followed by that output.
            if (br.procExitValue != 0 || !br.output.toString().equals(""))
                throw new IOException(br.procExitValue + " " + br.output.toString());
            tpbepe.pageClass = br.getClassFileContent(tpsepe.pageClass.getClassName());
            // Internal dependencies are rebuilt into a fresh container that holds only class
            // files, archives and directories; an absent source set still yields an empty
            // container.
            JavaClassExpressionContainer jcec = new JavaClassExpressionContainer();
            if (tpsepe.internalPageClassDependencies != null)
                loadDependencies(br, tpsepe.internalPageClassDependencies, jcec);
            tpbepe.internalPageClassDependencies = jcec;
            jcec = new JavaClassExpressionContainer();
            if (tpsepe.externalPageClassDependencies != null)
                loadDependencies(br, tpsepe.externalPageClassDependencies, jcec);
            // External dependencies pass through Util.getDependencies before being stored, while
            // the internal container is stored as built.
            tpbepe.externalPageClassDependencies = Util.getDependencies(jcec);
        }

        // Transfer template information
        tpbepe.pageTemplate = tpsepe.pageTemplate;

        // Transfer message catalog
        tpbepe.messageCatalog = tpsepe.messageCatalog;

        return tpbepe;
    }

    private void loadDependencies(CompileResult br,
                                  JavaClassExpressionSet source,
                                  JavaClassExpressionContainer target)
        throws IOException
    {
        // Nested containers are flattened: direct expressions go to loadDependency and child sets
        // recurse, so everything ends up in the one target container. Archives and directories
        // carry no source and pass through unchanged; any other set type is rejected.
        if (source instanceof JavaClassExpressionContainer)
        {
            JavaClassExpressionContainer jcec = (JavaClassExpressionContainer)source;
            for (JavaClassExpression jce : jcec.jces)
                loadDependency(br, jce, target);
            for (JavaClassExpressionSet jces : jcec.jcess)
                loadDependencies(br, jces, target);
        }
        else if (source instanceof JavaClassFileArchive)
            target.add(source);
        else if (source instanceof JavaClassFileDirectory)
            target.add(source);
        else
            throw new UnsupportedOperationException();
    }

    private void loadDependency(CompileResult br,
                                JavaClassExpression jce,
                                JavaClassExpressionContainer target)
        throws IOException
    {
        // Class files are kept as given, while a source file is replaced by the compiled class
        // that br holds under its class name.
        if (jce instanceof JavaClassFile)
            target.add(jce);
        else if (jce instanceof JavaSourceFile)
            target.add(br.getClassFileContent(jce.getClassName()));
        else
            throw new UnsupportedOperationException();
    }
}
