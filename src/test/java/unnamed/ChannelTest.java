/*
 * Checks that Channel.decode undoes RankingItem.encode, maps an empty string to an empty string,
 * and returns "-1" for input whose length it rejects.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChannelTest {
    @Test
    public void decodeReversesEncodeAndRejectsBrokenLength() {
        String text = "热门游戏 http://localhost/a?b=1";
        assertEquals(text, Channel.decode(RankingItem.encode(text)));
        assertEquals("", Channel.decode(""));
        assertEquals("-1", Channel.decode("abcd"));
    }
}
