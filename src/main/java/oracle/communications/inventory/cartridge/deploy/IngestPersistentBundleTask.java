/*
 * Serializable task naming one persistent bundle's content location to ingest; equality and hash
 * use only that location, so two tasks for the same content count as duplicates.
 */
package oracle.communications.inventory.cartridge.deploy;

import java.io.Serializable;

import oracle.communications.inventory.cartridge.ContentLocation;

public
class IngestPersistentBundleTask
implements Task, Serializable
{

   /**
    * Must be non-null: equals and hashCode dereference it.
    */
   public ContentLocation jdoBundleContent;

   public IngestPersistentBundleTask (ContentLocation jdoBundleContent)
   {
      this.jdoBundleContent = jdoBundleContent;
   }

   @Override
   public boolean equals (Object o)
   {
      if (this == o) return true;
      if (!(o instanceof IngestPersistentBundleTask)) return false;
      IngestPersistentBundleTask that =
         (IngestPersistentBundleTask) o;
      if (!this.jdoBundleContent.equals (that.jdoBundleContent))
         return false;
      return true;
   }

   @Override
   public int hashCode ()
   {
      return this.jdoBundleContent.hashCode ();
   }
}
