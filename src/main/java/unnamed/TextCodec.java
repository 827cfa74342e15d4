package unnamed;

/**
 * The inverse steps of RankingItem.encode, used by Channel.decode.
 */
final class TextCodec
{
  // The value of one hex digit, 0 to 15.
  static int hexValue(char c)
  {
    // Character.digit returns -1 for a character that is not a hex digit.
    return Character.digit(c, 16);
  }

  // Joins each pair of characters, high byte first, back into one character.
  static String fromBytePairs(String pairs)
  {
    StringBuffer buffer = new StringBuffer();
    // Each pair gives one char, so 0x4E then 0x2D give U+4E2D. An odd last character is dropped.
    for (int i = 0; i + 1 < pairs.length(); i += 2)
      buffer.append((char)((pairs.charAt(i) << 8) | pairs.charAt(i + 1)));
    return buffer.toString();
  }
}
