/*
 * Reads resources either as plain classpath files or as byte ranges inside pak archives whose
 * directories were first registered with loadIndex. loadIndex parses a pak's header and directory
 * into a static list of entries shared by all paks, each holding the pak path, the packed file
 * name and two offsets. open looks up the last segment of a path in that list. On a match it
 * returns a stream on the pak positioned at the entry's start; otherwise it falls back to the
 * resource at the path itself. Streams opened from a pak keep their entry, so available reports
 * that entry's end field.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class PakStream extends DataInputStream {
   /**
    * Grows one slot at a time and holds entries from every loaded pak; this class never removes
    * them, and a name present in two paks resolves to the one registered first.
    */
   private static Vector entries = new Vector(0, 1);
   private KeyEntry kentry = null;

   private PakStream(InputStream stream) {
      super(stream);
   }

   // Opens a file packed in a registered pak, or else the plain resource of that path.
   public static PakStream open(String path) {
      int index = 0;
      PakStream result = null;
      InputStream stream = null;
      KeyEntry entry = null;
      String fileName = path;
      String[] parts;
      // Only the last path segment is matched, so "/gfx/a.png" and "a.png" find the same packed
      // entry.
      if ((parts = ArabicText.split('/', path)) != null && parts.length > 0) {
         fileName = parts[parts.length - 1];
      }

      // Moves past entries until the first whose name equals the file name, or past the end of the
      // list, and then returns on that same pass.
      while(true) {
         if (index < entries.size()) {
            KeyEntry candidate;
            if ((candidate = (KeyEntry)entries.elementAt(index)).value.compareTo(fileName) != 0) {
               ++index;
               continue;
            }

            entry = candidate;
         }

         if (entry != null) {
            try {
               new DataInputStream(stream = (new Object()).getClass().getResourceAsStream(entry.name)).skipBytes(entry.start);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         // Reached when no entry matched or the pak could not be opened; a leading slash is added
         // so relative paths resolve from the classpath root.
         if (stream == null) {
            try {
               if (path.charAt(0) == '/') {
                  stream = (new Object()).getClass().getResourceAsStream(path);
               } else {
                  stream = (new Object()).getClass().getResourceAsStream("/" + path);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         if (stream != null) {
            result = new PakStream(stream);
            if (entry != null) {
               result.kentry = entry;
            }
         }

         return result;
      }
   }

   public final int available() throws IOException {
      return this.kentry != null ? this.kentry.end : super.available();
   }

   // Reads the pak header (ident, directory offset, directory size) and registers each 64-byte directory entry.
   public static boolean loadIndex(String pakPath) throws IOException {
      try {
         InputStream stream = (new Object()).getClass().getResourceAsStream(pakPath);
         byte[] header = new byte[12];
         stream.read(header);
         int ident = readInt(header, 0);
         int dirOffset = readInt(header, 4);
         int dirSize = readInt(header, 8);
         if (ident != 1397905257 && ident != 1262698832) {
            throw new NullPointerException("no ident");
         } else {
            // Each directory record is 64 bytes: a zero-terminated name from its first byte, then
            // start at offset 56 and end at offset 60, both little-endian. For example, dirSize
            // 192 gives 3 records, and the third begins at byte 128 with its start read at 184.
            int count = dirSize / 64;
            byte[] directory = new byte[dirSize];
            // The pak is reopened to seek to the directory, because the first stream has already
            // consumed the 12-byte header.
            stream.close();
            new DataInputStream(stream = (new Object()).getClass().getResourceAsStream(pakPath)).skipBytes(dirOffset);
            new DataInputStream(stream).readFully(directory);
            stream.close();

            for(int i = 0; i < count; ++i) {
               int nameLength;
               for(nameLength = 0; directory[(i << 6) + nameLength] != 0; ++nameLength) {
               }

               // Records with an empty name are skipped. A record with a non-positive start or end
               // aborts the load and returns false, but records added before it stay registered.
               if (nameLength > 0) {
                  String name = new String(directory, i << 6, nameLength);
                  int start = readInt(directory, (i << 6) + 56);
                  int end = readInt(directory, (i << 6) + 60);
                  if (end <= 0 || start <= 0) {
                     throw new NullPointerException("bad pak info");
                  }

                  KeyEntry entry;
                  (entry = new KeyEntry()).name = pakPath;
                  entry.value = name;
                  entry.start = start;
                  entry.end = end;
                  entries.addElement(entry);
               }
            }

            return true;
         }
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Decodes four bytes little-endian, least significant byte first; bytes 0x10, 0x00, 0x00, 0x00
    * give 16.
    */
   private static int readInt(byte[] data, int offset) {
      return (data[offset + 3] & 255) << 24 | (data[offset + 2] & 255) << 16 | (data[offset + 1] & 255) << 8 | data[offset] & 255;
   }
}
