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
    String s = input;
    int i = input.length();
    String s1 = "";
    if (i == 0)
    {
      s = "";
    } else
    {
      for (int j = 0; j < i; j++)
      {
        String s2;
        int code;
        if ((code = (s2 = s.substring(j, j + 1)).hashCode()) > 255)
          s1 = new StringBuffer().append(s1).append(String.valueOf((char)(code >> 8))).append(String.valueOf((char)(code & 0xff))).toString();
        else
          s1 = new StringBuffer().append(s1).append(String.valueOf((char)0)).append(s2).toString();
      }

      s = s1;
    }
    String s3 = s;
    int k = s.length();
    String s4 = "";
    Random random = new Random();
    for (int l = 0; l < k; l++)
    {
      String s5 = Integer.toHexString(s3.substring(l, l + 1).hashCode() >> 4);
      String s6 = Integer.toHexString(s3.substring(l, l + 1).hashCode() & 0xf);
      String s7 = Integer.toString(random.nextInt());
      String s8 = s7.substring(s7.length() - 1, s7.length());
      if (l % 3 == 0)
        s4 = new StringBuffer().append(s4).append(s8).append(s5).append(s6).toString();
      else
      if (l % 3 == 1)
        s4 = new StringBuffer().append(s4).append(s5).append(s8).append(s6).toString();
      else
        s4 = new StringBuffer().append(s4).append(s5).append(s6).append(s8).toString();
    }

    return s4;
  }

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
