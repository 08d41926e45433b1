/*
 * Loads a text resource from the classpath as UTF-8 and answers "key:value" lookups on its lines.
 * open reads the bytes, decodes them and keeps the text in content. Every getter then trims the
 * text, splits it on CRLF and returns the remainder of the first line that begins with the key and
 * a colon. Missing keys give null, or 0 for getInt. clear empties the buffer, after which every
 * lookup returns null.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceReader {
   public StringBuffer content = new StringBuffer();

   private ResourceReader() {
   }

   /**
    * Returns null for a null path or when the resource cannot be read or decoded, so callers must
    * check the result before calling getters.
    */
   public static final ResourceReader open(String path) {
      ResourceReader r = new ResourceReader();
      if(path == null) {
         return null;
      } else {
         String text;
         if((text = readText(path)) == null) {
            return null;
         }

         r.content.append(text);

         return r;
      }
   }

   public final String getString(String key) {
      return findValue(this.content.toString().trim(), key);
   }

   public final int getInt(String key) {
      String value;
      if((value = findValue(this.content.toString().trim(), key)) == null) {
         return 0;
      } else {
         return GameUtil.parseIntOrZero(value);
      }
   }

   public final String[] getStringArray(String key) {
      String value;
      if((value = findValue(this.content.toString().trim(), key)) == null) {
         return null;
      } else {
         return GameUtil.splitString(value, ",");
      }
   }

   /**
    * Each comma-separated piece goes through parseIntOrZero, so "3,5,7" gives {3, 5, 7}.
    */
   public final int[] getIntArray(String key) {
      String value;
      if((value = findValue(this.content.toString().trim(), key)) == null) {
         return null;
      } else {
         String[] parts;
         if((parts = GameUtil.splitString(value, ",")) == null) {
            return null;
         } else {
            int[] numbers = new int[parts.length];

            for(int i = 0; i < parts.length; ++i) {
               numbers[i] = GameUtil.parseIntOrZero(parts[i]);
            }

            return numbers;
         }
      }
   }

   private static final String readText(String path) {
      byte[] data = null;
      if(path != null && !path.equals("")) {
         if((data = readBytes(path)) == null) {
            return null;
         } else {
            String text = null;
            // skip the UTF-8 byte order mark
            if(data.length > 3 && data[0] == -17 && data[1] == -69 && data[2] == -65) {
               try {
                  text = new String(data, 3, data.length - 3, "UTF-8");
               } catch (Exception e) {
                  e.printStackTrace();
               }
            } else {
               try {
                  text = new String(data, "UTF-8");
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }

            return text;
         }
      } else {
         return null;
      }
   }

   private static final byte[] readBytes(String path) {
      if(path != null && !path.equals("")) {
         InputStream in = null;
         byte[] data = null;

         try {
            // path.getClass() is String.class, so the resource is resolved through that class, and
            // an absolute path such as "/res/menu/menuHelp.txt" is looked up from the root.
            if((in = path.getClass().getResourceAsStream(path)) == null) {
               return null;
            }

            int size;
            // When available() reports a size, the bytes are read with one readFully. Otherwise
            // the stream is copied in 2048-byte chunks until end of stream.
            if((size = in.available()) > 0) {
               data = new byte[size];
               new DataInputStream(in).readFully(data);
               return data;
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[2048];

            int n;
            while((n = in.read(buf)) != -1) {
               out.write(buf, 0, n);
            }

            data = out.toByteArray();
         } catch (IOException ex) {
            return data;
         } finally {
            try {
               if(in != null) {
                  in.close();
               }
            } catch (IOException e) {
               e.printStackTrace();
            }

         }

         return data;
      } else {
         return null;
      }
   }

   private static final String findValue(String text, String key) {
      if(text != null && key != null && !text.equals("") && !key.equals("")) {
         String[] lines = GameUtil.splitString(text, "\r\n");
         int i = 0;

         while(lines != null && i < lines.length) {
            // The colon is part of the prefix, so key "1" matches "1:a" but not "10:b". The value
            // is not trimmed, so "count: 12" yields " 12".
            if(lines[i] != null && !lines[i].equals("") && lines[i].startsWith(new StringBuffer().append(key).append(":").toString())) {
               int prefixLength = new StringBuffer().append(key).append(":").toString().length();
               return lines[i].substring(prefixLength);
            }

            ++i;
         }

         return null;
      } else {
         return null;
      }
   }

   public final void clear() {
      this.content.delete(0, this.content.length());
   }
}
