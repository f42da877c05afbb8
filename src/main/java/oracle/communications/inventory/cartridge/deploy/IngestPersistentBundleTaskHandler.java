/*
 * Runs a batch of deployment tasks and acts only on IngestPersistentBundleTask entries, resolving
 * each bundle's content to a file and importing it through XmlIngestorImpl. The returned map holds
 * one IOException per failed task. Tasks that succeeded, or are of other types, are absent, so an
 * empty map means nothing failed. A failed task does not stop later tasks.
 */
package oracle.communications.inventory.cartridge.deploy;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import oracle.communications.inventory.api.common.container.ImportInventoryContainer;
import oracle.communications.inventory.api.common.container.ImportInventoryResult;
import oracle.communications.inventory.api.common.impl.XmlIngestorImpl;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.cartridge.ExtensionPointDeploymentEnvironment;

public
class IngestPersistentBundleTaskHandler
implements TaskHandler
{
    private static Log log = LogFactory.getLog(IngestPersistentBundleTaskHandler.class);
    /**
     * Read once per instance, so debug logging follows the level set at construction.
     */
    private final boolean debugEnabled = log.isDebugEnabled();
    
   /* (non-Javadoc)
    * @see oracle.communications.inventory.cartridge.deploy.TaskHandler#handleTasks(java.util.Collection, oracle.communications.inventory.cartridge.ExtensionPointDeploymentEnvironment)
    */
   @Override
   public Map<Task, Throwable> handleTasks
   (Collection<Task> tasks,
      ExtensionPointDeploymentEnvironment env)
   {
	   if(debugEnabled) log.debug("", new Object[]{"handleTasks -->start()"});
      Map<Task, Throwable> throwableXTask =
         new HashMap<Task, Throwable> ();
      for (Task task : tasks)
      {
         if (task instanceof IngestPersistentBundleTask)
         {
            IngestPersistentBundleTask t = (IngestPersistentBundleTask)task;
            File jdoBundleFile;
            try
            {
               // When the content cannot be turned into a file, the cause is recorded and the task
               // is skipped.
               jdoBundleFile = t.jdoBundleContent.getContentAsFile ();
            }
            catch (IOException e)
            {
               throwableXTask.put (task, e);
               continue;
            }
            
            ImportInventoryContainer iic =  new ImportInventoryContainer();           
            iic.setFile(jdoBundleFile);
            XmlIngestorImpl ingestor= new XmlIngestorImpl(); 
         	// Call MDS Import
            ImportInventoryResult iir = null;
        	// Any Throwable from the import, checked or not, becomes an IOException entry, so one
        	// failing bundle cannot abort the batch.
        	try {
        		iir = ingestor.performImport(iic,true);
        	} catch (Throwable e) {
        		/**
        		 * Work around to give user more meaningful msg instead of exception trace.
        		 */
        		String msg = e.getMessage();
        		// Extracts names from the message text. For example,
        		// "nowhere/CartA/model/SpecX#7.3.0_b0" gives cartName "CartA", specName "SpecX"
        		// and version "7.3.0". Offset 8 skips "nowhere" plus one separator, and offset 6
        		// skips "model/". Where a missing marker fails a substring, the general message is given.
        		if (msg != null && msg.contains("dependent on another cartridge that is not yet imported")) {
        		  try {
	        		int startIndex = msg.indexOf("nowhere");
	        		int endIndex = msg.indexOf("_b0");
	        		String cartFullName = msg.substring(startIndex + 8, endIndex);
	        		int cartEndIndex = cartFullName.indexOf("/");
	        		String cartName = cartFullName.substring(0, cartEndIndex);
	        		String specName = cartFullName.substring(cartFullName.indexOf("model") + 6, cartFullName.indexOf("#"));
	        		String cartVersion = cartFullName.substring(cartFullName.indexOf("#") + 1);
	        		// For the example above this gives "The deployed dependent cartridge (CartA_
	        		// 7.3.0) is not in sync and missing the specification (SpecX)".
	        		throwableXTask.put
	                (task, new IOException
	                    ("The deployed dependent cartridge (" + cartName  + "_ "+ cartVersion + ") is not in sync and missing the specification ("+ specName + ")"));
        		  } catch (IndexOutOfBoundsException x) {
        			 throwableXTask.put
			          (task, new IOException
			              ("The model data can not be imported. - " + msg + " \n Please verify logs for more Information"));
        		  }
        		} else {
        			 // Other import failures keep the original message text, which shows as "null"
        			 // when there is none.
        			 throwableXTask.put
			          (task, new IOException
			              ("The model data can not be imported. - " + e.getMessage() + " \n Please verify logs for more Information"));
        		}
        	 }
        	// iir stays null when performImport threw, so a task gets at most one entry; a
        	// returned result with any failed record still counts as a failure.
        	if (iir != null && iir.getFailedCount() > 0) {
        		throwableXTask.put
                (task, new IOException
                    ("The model data can not be imported.\n Please verify logs for more Information"));	
        	}         
            
         }
      }
      if(debugEnabled) log.debug("", new Object[]{"handleTasks -->stop()"});
      return throwableXTask;
   }
}
