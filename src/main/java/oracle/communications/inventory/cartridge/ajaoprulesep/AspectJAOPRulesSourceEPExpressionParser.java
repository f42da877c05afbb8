/*
 * Builds an AspectJ AOP rules expression from command-line style arguments, where each recognized
 * flag takes the next argument as its value. Flags may come in any order and may repeat, with a
 * later value overwriting an earlier one. A flag left out leaves its field unset.
 */
package oracle.communications.inventory.cartridge.ajaoprulesep;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.ListIterator;

import oracle.communications.inventory.cartridge.ContentLocation;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.ExtensionPointParser;
import oracle.communications.inventory.cartridge.FileSystemContentContext;
import oracle.communications.inventory.cartridge.FileSystemContentID;
import oracle.communications.inventory.cartridge.rulesetep.AbstractRuleSetEPExpression;

public class AspectJAOPRulesSourceEPExpressionParser
    implements ExtensionPointParser
{
  @Override
  public ExtensionPointExpression parseExtensionPointExpression(
      List<String> args)
      throws IOException
  {
    AbstractAspectJAOPRulesEPExpression arsepe =
        new AbstractAspectJAOPRulesEPExpression();
    ListIterator<String> iter = args.listIterator();

    while (iter.hasNext())
    {
      String arg = iter.next();
      if (arg.equals("-name"))
      {
        // A flag given as the last argument has no value and is rejected with
        // IllegalArgumentException.
        if (!iter.hasNext())
        {
          throw new IllegalArgumentException();
        }
        arsepe.name = iter.next();
      }
      else if (arg.equals("-pointcut"))
      {
        if (!iter.hasNext())
        {
          throw new IllegalArgumentException();
        }
        // The pointcut, eplist and eprslist values are file paths wrapped as file-system content
        // locations; the files are not opened here.
        arsepe.AJAOPXMLContent =
            new ContentLocation(new FileSystemContentContext(),
                new FileSystemContentID(new File(iter.next())));
      }
      else if (arg.equals("-eplist"))
      {
        if (!iter.hasNext())
        {
          throw new IllegalArgumentException();
        }
        arsepe.AJAOPEPDirectoryContent =
            new ContentLocation(new FileSystemContentContext(),
                new FileSystemContentID(new File(iter.next())));
      }
      else if (arg.equals("-eprslist"))
      {
        if (!iter.hasNext())
        {
          throw new IllegalArgumentException();
        }
        arsepe.AJAOPEPRuleSetDirectoryContent =
            new ContentLocation(new FileSystemContentContext(),
                new FileSystemContentID(new File(iter.next())));
      }
      else if (arg.equals("-ruleset"))
      {
        if (!iter.hasNext())
        {
          throw new IllegalArgumentException();
        }
        // The ruleset value names a file holding a serialized rule set expression, which is read
        // with Java deserialization; the finally block closes the stream whether or not reading
        // succeeds.
        ObjectInputStream in =
            new ObjectInputStream(new FileInputStream(new File(iter.next())));
        AbstractRuleSetEPExpression epe;
        try
        {
          epe = (AbstractRuleSetEPExpression) in.readObject();
        }
        catch (ClassNotFoundException e)
        {
          // A class missing during deserialization is reported as an IOException with the original
          // as its cause, matching the method's declared exception.
          IOException ex = new IOException();
          ex.initCause(e);
          throw ex;
        }
        finally
        {
          in.close();
        }
        arsepe.ruleSetEPExpression = epe;
      }
      else
      {
        // Any unrecognized argument, including a value that has no flag before it, stops parsing
        // with IllegalArgumentException.
        throw new IllegalArgumentException();
      }

    }

    // An empty argument list returns an expression with every field unset.
    return arsepe;
  }

}
