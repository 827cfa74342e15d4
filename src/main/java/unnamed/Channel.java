package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Channel
{
  private String name;
  private String address;
  private int version;

  // Reverses RankingItem.encode: drops the padding digit from each triple,
  // then turns the hex pairs back into characters.
  public static String decode(String input)
  {
    if (input == null)
      return null;
    if (input.length() == 0)
      return "";
    String s = input;
    String s1 = "";
    String s2 = "";
    if (input.length() % 3 != 0)
      return "-1";

    for (int i = 0; i < s.length() / 3; i++)
      if (i % 3 == 0)
        s1 = new StringBuffer().append(s1).append(s.substring(i * 3 + 1, (i + 1) * 3)).toString();
      else if (i % 3 == 1)
        s1 = new StringBuffer().append(s1).append(s.substring(i * 3, i * 3 + 1)).append(s.substring(i * 3 + 2, (i + 1) * 3)).toString();
      else
        s1 = new StringBuffer().append(s1).append(s.substring(i * 3, i * 3 + 2)).toString();

    for (int j = 0; j < s1.length() / 2; j++)
      s2 = new StringBuffer().append(s2).append(String.valueOf((char)((TextCodec.hexValue(s1.charAt(j << 1)) << 4) + TextCodec.hexValue(s1.charAt((j << 1) + 1))))).toString();

    return TextCodec.fromBytePairs(s2);
  }

  public Channel(String address)
  {
    this.address = address;
    version = 1;
  }

  public Channel(DataInputStream stream)
    throws IOException
  {
    name = decode(stream.readUTF());
    address = decode(stream.readUTF());
    version = stream.readInt();
  }

  public void save(DataOutputStream stream)
    throws IOException
  {
    stream.writeUTF(RankingItem.encode(name));
    stream.writeUTF(RankingItem.encode(address));
    stream.writeInt(version);
  }

  public String getName()
  {
    return name;
  }

  public String getAddress()
  {
    return address;
  }

  public int getVersion()
  {
    return version;
  }

  public Channel()
  {
  }
}
