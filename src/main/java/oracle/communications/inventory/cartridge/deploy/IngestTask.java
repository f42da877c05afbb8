/*
 * Serializable task describing one XML extent import: the extent content, an oid and an overwrite
 * flag. Equality requires all three to match, and the hash XORs theirs, so tasks that differ only
 * in overwrite still hash apart (Boolean hashes are 1231 for true and 1237 for false).
 */
package oracle.communications.inventory.cartridge.deploy;

import java.io.Serializable;

import oracle.communications.inventory.cartridge.ContentLocation;

public
class IngestTask
implements Task, Serializable
{

   /**
    * Must be non-null, as must oid, because equals and hashCode dereference both.
    */
   public ContentLocation extentXMLContent;
   
   public String oid;

   public boolean overwrite;

   public IngestTask
   (ContentLocation extentXMLContent,
      String oid,
      boolean overwrite)
   {
      this.extentXMLContent = extentXMLContent;
      this.oid = oid;
      this.overwrite = overwrite;
   }

   @Override
   public boolean equals (Object o)
   {
      if (this == o) return true;
      if (!(o instanceof IngestTask)) return false;
      IngestTask that =
         (IngestTask) o;
      if (!this.extentXMLContent.equals (that.extentXMLContent))
         return false;
      if (!this.oid.equals (that.oid))
         return false;
      if (this.overwrite != that.overwrite)
         return false;
      return true;
   }

   @Override
   public int hashCode ()
   {
      return
         this.extentXMLContent.hashCode () ^
         this.oid.hashCode () ^
         Boolean.valueOf (overwrite).hashCode ();
   }
}
