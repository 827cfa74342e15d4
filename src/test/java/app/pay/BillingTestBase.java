package app.pay;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;

import org.junit.AfterClass;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

import unnamed.GameTestBase;

/** The billing screens as the game's main menu reaches them, with the stand-in server of stubs/ when a test starts it. */
public abstract class BillingTestBase extends GameTestBase {
    static Process server;

    static void startServer() throws Exception {
        // Runs the stub server as a separate java process from the basedir property, or from the
        // working directory if that is unset.
        server = new ProcessBuilder("java", "stubs/BillingServer.java", "8765").inheritIO()
                .directory(new File(System.getProperty("basedir", "."))).start();
        // The server counts as ready once port 8765 accepts a connection; waitFor fails the test
        // after 20 seconds.
        waitFor(() -> {
            try (Socket s = new Socket("localhost", 8765)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @AfterClass
    public static void stopServer() throws InterruptedException {
        // Runs after each test class. Classes that never start the server leave it null.
        if (server != null) {
            server.destroy();
            server.waitFor();
        }
    }

    /** Chooses a main-menu item by moving left from 开始游戏 (1: 更多精彩, 2: 退出游戏). */
    static PurchaseForm choose(int lefts) {
        for (int i = 0; i < lefts; i++) {
            press(LEFT);
        }
        press(FIVE);
        waitFor(() -> display().getCurrent() instanceof PurchaseForm);
        return (PurchaseForm) display().getCurrent();
    }

    static String text(PurchaseForm form) {
        return ((StringItem) form.get(0)).getText();
    }

    static void command(PurchaseForm form, String name) throws Exception {
        // Private command fields are read by name, so renaming one in PurchaseForm breaks these
        // tests at run time.
        Field f = PurchaseForm.class.getDeclaredField(name);
        f.setAccessible(true);
        display().commandAction((Command) f.get(form), form);
    }

    /** The MIDlet has called notifyDestroyed and the emulator went back to its launcher. */
    static void waitClosed() {
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }

    static PurchaseController controller() {
        // Assumes the shared instance is the controller; the cast fails otherwise.
        return (PurchaseController) SingletonProvider.getInstance();
    }
}
