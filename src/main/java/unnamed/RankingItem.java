/*
 * Stores a name and URL pair, and its static encode produces the padded hex text that this class
 * and Channel save. encode's output differs on each call because of random padding, and
 * Channel.decode reverses it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

public class RankingItem
{
  private String name;
  private String url;

  // Splits each character into two bytes, writes every byte as two hex digits
  // and pads each group with one random digit at a rotating position.
  public static String encode(String input)
  {
    if (input == null)
      return null;
    if (input.length() == 0)
      return "";
    String text = input;
    int i = input.length();
    String pairs = "";
    if (i == 0)
    {
      text = "";
    } else
    {
      for (int j = 0; j < i; j++)
      {
        String ch;
        int code;
        // A one-character string's hashCode equals its char code. Codes above 255 split into a
        // high and a low byte; smaller codes become a zero byte then the char. So 'A' (65) turns
        // into the codes 0 and 65.
        if ((code = (ch = text.substring(j, j + 1)).hashCode()) > 255)
          pairs = pairs + (char)(code >> 8) + (char)(code & 0xff);
        else
          pairs = pairs + (char)0 + ch;
      }

      text = pairs;
    }
    int k = text.length();
    String result = "";
    Random random = new Random();
    for (int l = 0; l < k; l++)
    {
      // Every value here is below 256, so each nibble is a single hex digit: 65 gives "4" and "1".
      String high = Integer.toHexString(text.substring(l, l + 1).hashCode() >> 4);
      String low = Integer.toHexString(text.substring(l, l + 1).hashCode() & 0xf);
      // The last character of a random int's decimal string is always a digit, and it serves as
      // the padding.
      String digits = Integer.toString(random.nextInt());
      String pad = digits.substring(digits.length() - 1, digits.length());
      // The padding goes first, in the middle or last as l % 3 is 0, 1 or 2. For example, "A"
      // encodes as "r00" then "4r1", where r is a random digit.
      if (l % 3 == 0)
        result = result + pad + high + low;
      else
      if (l % 3 == 1)
        result = result + high + pad + low;
      else
        result = result + high + low + pad;
    }

    return result;
  }

  /**
   * Strings are read in the order save writes them: name, then URL.
   */
  public RankingItem(DataInputStream stream)
    throws IOException
  {
    name = Channel.decode(stream.readUTF());
    url = Channel.decode(stream.readUTF());
  }

  public void save(DataOutputStream stream)
    throws IOException
  {
    stream.writeUTF(encode(name));
    stream.writeUTF(encode(url));
  }

  public String getName()
  {
    return name;
  }

  public String getUrl()
  {
    return url;
  }

  public RankingItem()
  {
  }
}
