/*
 * Stand-in for the billing service (the real one can't be had): a small HTTP server on loopback
 * answering every path the app.pay package requests. It answers unpaid: a purchase or a recharge
 * is never granted, and the product it sends is expired.
 *
 * Run: java stubs/BillingServer.java [port]   (default 8765, the host in src/main/resources/pay.txt)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Random;

public class BillingServer {
    private static final Random RANDOM = new Random();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v4/ping.jsp", exchange -> answer(exchange, new ByteArrayOutputStream()));
        server.createContext("/v4/update.jsp", exchange -> {
            DataInputStream in = new DataInputStream(exchange.getRequestBody());
            System.out.println("update " + in.readUTF() + " " + in.readUTF());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // the product (Order), expired since it was never paid
            text(out, "10660001");
            text(out, "2");
            text(out, "游戏服务商");
            text(out, "游戏激活");
            out.writeInt(2);
            text(out, "010-55501234");
            out.writeLong(0L);
            text(out, "M001");
            out.writeInt(1);
            text(out, "http://localhost/download");
            out.writeInt(1);
            text(out, "10660002");
            // merchant, message centre, notice link, enabled, ready
            text(out, "M001Q01");
            text(out, "+8613800100500");
            text(out, "http://localhost/free");
            out.writeBoolean(true);
            out.writeBoolean(false);
            // the other games of the rankings screen: name and link
            String[][] games = {{"武侠传说", "http://localhost/game1"}, {"仙剑奇缘", "http://localhost/game2"}, {"江湖行", "http://localhost/game3"}};
            out.writeInt(games.length);
            for (String[] game : games) {
                text(out, game[0]);
                text(out, game[1]);
            }
            answer(exchange, bytes);
        });
        server.createContext("/v4/getkb.jsp", exchange -> {
            DataInputStream in = new DataInputStream(exchange.getRequestBody());
            String user = in.readUTF();
            in.readUTF();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(1);
            out.writeUTF(user);
            out.writeUTF(user);
            out.writeInt(0); // no game coins
            answer(exchange, bytes);
        });
        server.createContext("/v4/buy.jsp", exchange -> refuse(exchange, null));
        server.createContext("/v4/charge.jsp", exchange -> refuse(exchange, "充值未成功"));
        server.createContext("/v4/status.jsp", exchange -> refuse(exchange, "充值未到账"));
        server.start();
        System.out.println("billing stand-in on port " + port);
    }

    private static void refuse(HttpExchange exchange, String reason) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0);
        if (reason != null) {
            out.writeUTF(reason);
        }
        answer(exchange, bytes);
    }

    private static void answer(HttpExchange exchange, ByteArrayOutputStream body) throws IOException {
        exchange.sendResponseHeaders(200, body.size() == 0 ? -1 : body.size());
        exchange.getResponseBody().write(body.toByteArray());
        exchange.close();
    }

    /**
     * The billing data's string format, which Channel.decode reads: each character as two bytes,
     * each byte as two hex digits, and every byte's pair padded with one random digit at the
     * position byte index % 3.
     */
    private static void text(DataOutputStream out, String s) throws IOException {
        StringBuilder hex = new StringBuilder();
        int index = 0;
        for (char c : s.toCharArray()) {
            for (int b : new int[] {c >> 8, c & 0xff}) {
                String pair = String.format("%02x", b);
                String pad = String.valueOf(RANDOM.nextInt(10));
                int at = index++ % 3;
                hex.append(pair, 0, Math.min(at, 2)).append(pad).append(pair.substring(Math.min(at, 2)));
            }
        }
        out.writeUTF(hex.toString());
    }
}
