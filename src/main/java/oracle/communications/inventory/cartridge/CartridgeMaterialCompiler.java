/*
 * Maps extension point expression classes to compiler classes, and parser names to parser classes.
 * Both are held as class-name strings and loaded by reflection. A command-line run first parses
 * one expression from its arguments with parseEPExpression. It then passes that expression to
 * compileCartridgeMaterial, which compiles each expression against one environment built from an
 * output directory and a record file, and records the compiled results once at the end. Both maps
 * are filled in the constructor and are only read afterwards.
 */
package oracle.communications.inventory.cartridge;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Class to compile cartridge material
 */
public class CartridgeMaterialCompiler {
    /**
     * Keyed by the exact runtime class name of an expression. The value names a class that must
     * implement ExtensionPointCompiler and have an accessible no-argument constructor.
     */
    private Map<String,String> compilerTypeXEPType = new HashMap<String, String>();
    /**
     * Keyed by the short parser name given with -eptype. The value names a class that must
     * implement ExtensionPointParser and have an accessible no-argument constructor.
     */
    private Map<String,String> parserTypeXParserName;

    /**
     * Create a new CartridgeMaterialCompiler.
     */
    public CartridgeMaterialCompiler() {
        compilerTypeXEPType.put("oracle.communications.inventory.cartridge.contentep.AbstractContentEPExpression", "oracle.communications.inventory.cartridge.IdentityEPCompiler");
        compilerTypeXEPType.put("oracle.communications.inventory.cartridge.messagemapep.AbstractMessageMapEPExpression", "oracle.communications.inventory.cartridge.messagemapep.MessageMapEPCompiler");
        compilerTypeXEPType.put("oracle.communications.inventory.cartridge.tapestrypageep.TapestryPageSourceEPExpression", "oracle.communications.inventory.cartridge.tapestrypageep.TapestryPageEPCompiler");
        compilerTypeXEPType.put("oracle.communications.inventory.cartridge.tapestrypageep.AbstractMessageMappingEPExpression", "oracle.communications.inventory.cartridge.IdentityEPCompiler");
        compilerTypeXEPType.put("oracle.communications.inventory.cartridge.rulesetep.AbstractRuleSetEPExpression", "oracle.communications.inventory.cartridge.IdentityEPCompiler");
        compilerTypeXEPType.put("oracle.communications.inventory.cartridge.specificationep.AbstractSpecificationEPExpression", "oracle.communications.inventory.cartridge.IdentityEPCompiler");
        compilerTypeXEPType.put("oracle.communications.inventory.cartridge.jpaobjectep.AbstractJPAObjectEPExpression", "oracle.communications.inventory.cartridge.IdentityEPCompiler");
        compilerTypeXEPType.put("oracle.communications.inventory.cartridge.ajaoprulesep.AbstractAspectJAOPRulesEPExpression", "oracle.communications.inventory.cartridge.IdentityEPCompiler");
        compilerTypeXEPType.put("oracle.communications.inventory.cartridge.jpabundleep.AbstractJPABundleEPExpression", "oracle.communications.inventory.cartridge.IdentityEPCompiler");
        parserTypeXParserName= new HashMap<String, String>();
        parserTypeXParserName.put("tapestry_page", "oracle.communications.inventory.cartridge.tapestrypageep.TapestryPageSourceEPExpressionParser");
        parserTypeXParserName.put("rule_set", "oracle.communications.inventory.cartridge.rulesetep.RuleSetSourceEPExpressionParser");
        parserTypeXParserName.put("specification","oracle.communications.inventory.cartridge.specificationep.SpecificationSourceEPExpressionParser");
        parserTypeXParserName.put("jdo_object", "oracle.communications.inventory.cartridge.jpaobjectep.PersistentObjectSourceEPExpressionParser");
        parserTypeXParserName.put("ajaop_rules", "oracle.communications.inventory.cartridge.ajaoprulesep.AspectJAOPRulesSourceEPExpressionParser");
    }

    /**
     * Compile cartridge material.
     * @param epes               Collection of exension point expressions
     * @param outputDir          The output directort
     * @param recordFile         The record file
     * @throws java.io.IOException If it is not possible to compile the material
     */
    public void compileCartridgeMaterial(Collection<ExtensionPointExpression> epes, File outputDir, File recordFile) throws IOException {
        // A set, so compiled results that are equal collapse to one entry before they are
        // recorded.
        Collection<ExtensionPointExpression> depes = new HashSet<ExtensionPointExpression>();
        // One environment is shared by every compiler in the loop, so all output goes to the same
        // directory and record file.
        ExtensionPointCompilationEnvironment env = new DefaultEPCompilationEnvironment(outputDir, recordFile);
        for (ExtensionPointExpression epe : epes) {
            // The lookup uses only the exact class name; superclasses and interfaces of the
            // expression are not tried. A class with no entry throws an IOException that has no
            // message.
            String compilerType = compilerTypeXEPType.get(epe.getClass().getName());
            if (compilerType == null) {
                throw new IOException();
            }
            Class<?> clazz;
            try {
                // Reflection failures here and below are rethrown as IOException with the original
                // exception as cause, so callers handle a single exception type.
                clazz = Class.forName(compilerType);
            } catch (ClassNotFoundException e) {
                IOException ex = new IOException();
                ex.initCause(e);
                throw ex;
            }
            ExtensionPointCompiler compiler;
            try {
                // A new compiler instance is created for each expression, so no compiler state
                // carries over between expressions.
                compiler = (ExtensionPointCompiler)clazz.newInstance();
            } catch (IllegalAccessException e) {
                IOException ex = new IOException();
                ex.initCause(e);
                throw ex;
            } catch (InstantiationException e) {
                IOException ex = new IOException();
                ex.initCause(e);
                throw ex;
            }
            depes.add(compiler.compileExtensionPoint(epe, env));
        }
        // Recording happens once, after the loop. If any expression fails, this method records
        // nothing. An empty input records an empty set.
        env.recordExtensionPoints(depes);
    }

    /**
     * Parse an expression.
     * @param parserName  The name of the parser
     * @param args        The arguments
     * @return            An Extension Point Expression.
     * @throws java.io.IOException If it is not possible to parse the EP Expression
     */
    public ExtensionPointExpression parseEPExpression(String parserName, List<String> args) throws IOException {
        // For example, "rule_set" resolves to the rule set parser class. A name not in the map,
        // including null, throws IOException.
        String parserType = parserTypeXParserName.get(parserName);
        if (parserType == null) {
            throw new IOException();
        }
        Class<?> clazz;
        try {
            clazz = Class.forName(parserType);
        } catch (ClassNotFoundException e) {
            IOException ex = new IOException();
            ex.initCause(e);
            throw ex;
        }
        ExtensionPointParser parser;
        try {
            // A fresh parser is built for each call; failures are wrapped in the same way as in
            // compileCartridgeMaterial.
            parser = (ExtensionPointParser)clazz.newInstance();
        } catch (IllegalAccessException e) {
            IOException ex = new IOException();
            ex.initCause(e);
            throw ex;
        } catch (InstantiationException e) {
            IOException ex = new IOException();
            ex.initCause(e);
            throw ex;
        }
        // The remaining arguments are passed on unchanged, and the parser decides what they mean.
        ExtensionPointExpression epe = parser.parseExtensionPointExpression(args);
        return epe;
    }

    /**
     * Main method.
     * @param args   Arguments for the main method.
     */
    public static void main(String[] args) {
        List<String> argList = new ArrayList<String>();
        String parserName = null;
        String outputDir = null;
        String recordFile = null;
        // Each of -eptype, -output and -record consumes the following argument, and i is advanced
        // past it; any other argument is kept, in order, for the parser. For example, "-eptype
        // rule_set a -output out b -record rec" gives parser rule_set, output out, record rec and
        // arguments [a, b]. A repeated flag keeps its last value.
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg.equals("-eptype")) {
                // A flag in last position has no value to take, so it is rejected; the same check
                // follows the other two flags.
                if (i + 1 == args.length) {
                    throw new IllegalArgumentException();
                }
                parserName = args[i+1];
                i++;
            } else if (arg.equals("-output")) {
                if (i + 1 == args.length) {
                    throw new IllegalArgumentException();
                }
                outputDir = args[i+1];
                i++;
            } else if (arg.equals("-record")) {
                if (i + 1 == args.length) {
                    throw new IllegalArgumentException();
                }
                recordFile = args[i+1];
                i++;
            } else {
                argList.add(arg);
            }
        }
        // All three flags are required, and a missing one is reported before any class is loaded.
        if (parserName == null) {
            throw new IllegalArgumentException();
        }
        if (outputDir == null) {
            throw new IllegalArgumentException();
        }
        if (recordFile == null) {
            throw new IllegalArgumentException();
        }
        CartridgeMaterialCompiler compiler = new CartridgeMaterialCompiler();
        ExtensionPointExpression epe = null;
        try {
            epe = compiler.parseEPExpression(parserName, argList);
        } catch (IOException e) {
            e.printStackTrace();
            // Exiting with status 1 here also stops a null expression from reaching the compile
            // step.
            System.exit(1);
        }
        // Wrapped in a set because compileCartridgeMaterial works on a collection of expressions.
        Collection<ExtensionPointExpression> epes = new HashSet<ExtensionPointExpression>();
        epes.add(epe);
        try {
            compiler.compileCartridgeMaterial(epes, new File(outputDir), new File(recordFile));
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(1);
        }
    }
}
