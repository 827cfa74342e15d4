/*
 * Holds a name, address and version that are written to and read from data streams. Both strings
 * go through RankingItem.encode on save and through decode on load.
 */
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
    String hex = "";
    String bytes = "";
    // A length that is not a multiple of three cannot come from encode, so "-1" is returned as a
    // marker instead of a decoded string.
    if (input.length() % 3 != 0)
      return "-1";

    // Each group of three holds one padding digit whose position rotates with the group index, as
    // in encode: for example, group 0 "700" keeps "00" and group 1 "451" keeps "41".
    for (int i = 0; i < input.length() / 3; i++)
      if (i % 3 == 0)
        hex = hex + input.substring(i * 3 + 1, (i + 1) * 3);
      else if (i % 3 == 1)
        hex = hex + input.substring(i * 3, i * 3 + 1) + input.substring(i * 3 + 2, (i + 1) * 3);
      else
        hex = hex + input.substring(i * 3, i * 3 + 2);

    // Every two hex digits become one character code, so "0041" yields the codes 0 and 65.
    for (int j = 0; j < hex.length() / 2; j++)
      bytes = bytes + (char)((TextCodec.hexValue(hex.charAt(j << 1)) << 4) + TextCodec.hexValue(hex.charAt((j << 1) + 1)));

    return TextCodec.fromBytePairs(bytes);
  }

  public Channel(String address)
  {
    this.address = address;
    // A channel built from an address alone starts at version 1 and has no name.
    version = 1;
  }

  public Channel(DataInputStream stream)
    throws IOException
  {
    // Fields are read in the order save writes them: name, address, then version.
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
