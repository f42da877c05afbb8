/*
 * Collects the extent XML from every IngestTask in a batch into one temporary zip archive, adds a
 * config.txt entry, commits the archive and imports it with a single XmlIngestorImpl call. The
 * result maps each task to a Throwable, and null means success. Tasks of other types are skipped
 * and get no entry. The exception is when creating or committing the archive fails: then every
 * task is mapped to that exception.
 */
package oracle.communications.inventory.cartridge.deploy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.api.common.container.ImportInventoryContainer;
import oracle.communications.inventory.api.common.container.ImportInventoryResult;
import oracle.communications.inventory.api.common.impl.XmlIngestorImpl;
import oracle.communications.inventory.cartridge.Archive;
import oracle.communications.inventory.cartridge.ContentLocation;
import oracle.communications.inventory.cartridge.ExtensionPointDeploymentEnvironment;
import oracle.communications.inventory.cartridge.ExtentUtil;
import oracle.communications.inventory.cartridge.StringContentContext;
import oracle.communications.inventory.cartridge.StringContentID;

public class IngestTaskHandler implements TaskHandler {
   @Override
   public Map<Task, Throwable> handleTasks(Collection<Task> tasks, ExtensionPointDeploymentEnvironment env) {
      // A null value marks a task that bundled. The failed-import check below overwrites only
      // those entries.
      Map<Task, Throwable> throwables = new HashMap<Task, Throwable>();

      File extentsArchiveFile;
      try {
         extentsArchiveFile = oracle.communications.inventory.cartridge.Util.createTempFile("mslvinv", ".zip");
      } catch (IOException e1) {
         for (Task task : tasks)
            throwables.put(task, e1);
         return throwables;
      }

      // The archive exists only to feed the import. It is removed when the JVM exits, not right
      // after the import.
      extentsArchiveFile.deleteOnExit();
      Archive extentsContent;
      try {
         extentsContent = new Archive(extentsArchiveFile);
      } catch (IOException e1) {
         for (Task task : tasks)
            throwables.put(task, e1);
         return throwables;
      }

      List<String> path = new ArrayList<String>();
      path.add("");
      for (Task task : tasks) {
         // On this path, non-ingest tasks are left out of the map entirely.
         if (!(task instanceof IngestTask))
            continue;

         IngestTask t = (IngestTask) task;

         try {
            ExtentUtil.bundleExtensionPoint(t.extentXMLContent, t.oid, extentsContent, path, t.overwrite);
            throwables.put(task, null);
         } catch (IOException e) {
            throwables.put(task, e);
         }
      }

      String config = "com.metasolv.api.entity.RuleSetEntity#true\n" +
            "com.metasolv.impl.entity.SpecificationDAO#true";

      path = new ArrayList<String>();
      path.add("config.txt");
      try {
         extentsContent.place(new ContentLocation(new StringContentContext(), new StringContentID(config)), path);
         // The commit must finish before the import, because the importer reads the archive from
         // extentsArchiveFile.
         extentsContent.commit();
      } catch (IOException e) { // have to assume all tasks failed
         for (Task task : tasks)
            throwables.put(task, e);
         return throwables;
      }

      ImportInventoryContainer importContainer = new ImportInventoryContainer();
      importContainer.setFile(extentsArchiveFile);

      XmlIngestorImpl ingestor = new XmlIngestorImpl();
      // The import runs even if some tasks failed to bundle, and those tasks keep their
      // exceptions. Failed records fail every task that bundled.
      ImportInventoryResult result = ingestor.performImport(importContainer);
      // The result gives only a count, not which records failed, so no single bundled task can be
      // singled out.
      if (result.getFailedCount() > 0) {
         for (Map.Entry<Task, Throwable> entry : throwables.entrySet())
            if (entry.getValue() == null)
               entry.setValue(new IOException("The model data can not be imported.\n Please verify logs for more Information"));
      }

      return throwables;
   }
}
