package EM;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.HyperlinkEvent;

import org.ini4j.Ini;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The plugin browser against the store stand-in of stubs/, started here on a free port. */
class PluginBrowserTest {

    static final File STUBS = new File(System.getProperty("basedir"), "stubs");
    static Process store;
    static String port;

    @BeforeAll
    static void startStore() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            port = String.valueOf(s.getLocalPort());
        }
        store = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/PluginStore.java", port).directory(STUBS.getParentFile()).inheritIO().start();
        Ui.until(() -> {
            try (Socket s = new Socket("127.0.0.1", Integer.parseInt(port))) {
                return true;
            }
        });
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
    }

    @AfterAll
    static void stopStore() {
        store.destroy();
    }

    @BeforeEach
    void fresh() throws Exception {
        Ui.freshFolder();
    }

    @Test
    void getMoreShowsTheStoreListPage() throws Exception {
        PluginBrowser pb = browser(Ui.start());
        String list = Ui.until(() -> pane(pb, "jEP_web").getText());
        assertTrue(list.contains("1-emp://hello") && list.contains("Hello World"));
        assertTrue(list.contains("2-emp://clock"));
    }

    @Test
    void getMoreWarnsWhenTheStoreCannotBeReached() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
        }
        try {
            Ui.press(Ui.start(), Ui.lang("MainGMore"));
            assertTrue(Ui.answer(Ui.OK).startsWith(Ui.lang("PBCTS")));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    void storeLinksOpenThePluginPageAndEnableInstallOnlyForNewPluginsInTheFolder() throws Exception {
        Ui.write("clock.emp", "c");
        PluginBrowser pb = browser(Ui.start());
        JButton install = Ui.field(pb, "jB_install");

        click(pb, "5-http://elsewhere");
        assertEquals("http://elsewhere", Ui.answer(Ui.OK));
        click(pb, "1-emp://../hello");
        assertEquals("../hello", Ui.answer(Ui.OK));
        assertFalse(install.isEnabled());

        click(pb, storeLink(pb, "hello"));
        Ui.until(() -> pane(pb, "jEP_desc").getText().contains("Greets you when the editor starts."));
        Ui.until(install::isEnabled);

        click(pb, storeLink(pb, "clock"));
        Ui.until(() -> pane(pb, "jEP_desc").getText().contains("Status Clock"));
        Ui.until(() -> !install.isEnabled());
    }

    @Test
    void installDownloadsThePluginAndRecordsItInDbIni() throws Exception {
        MainFrame mf = Ui.start();
        PluginBrowser pb = browser(mf);
        JButton install = Ui.field(pb, "jB_install");
        click(pb, storeLink(pb, "hello"));
        Ui.until(install::isEnabled);
        Ui.press(pb, Ui.lang("PBInstall"));
        assertEquals(Ui.lang("PBPIS"), Ui.answer(Ui.OK));

        assertArrayEquals(Files.readAllBytes(new File(STUBS, "store/uploads/hello.emp").toPath()),
                Files.readAllBytes(new File("hello.emp").toPath()));
        Ini.Section record = new Ini(new File("db.ini")).get("hello");
        Ini.Section offered = new Ini(new File(STUBS, "store/catalogue.ini")).get("1");
        for (String key : new String[] {"plugname", "version", "emv", "author", "lang", "plugdes", "file"}) {
            assertEquals(offered.get(key), record.get(key));
        }
        assertEquals("true", record.get("active"));
        assertTrue(Ui.names(mf).contains("hello"));
        assertFalse(new File("hello.inis").exists());

        click(pb, storeLink(pb, "clock"));
        Ui.until(install::isEnabled);
        Ui.write("clock.emp", "mine");
        Ui.press(pb, Ui.lang("PBInstall"));
        assertEquals("This plugin already exist!!", Ui.answer(Ui.OK));
        assertEquals("mine", Files.readString(new File("clock.emp").toPath()));
    }

    @Test
    void installStopsWithAWarningWhenTheRecordLacksThePluginsSection() throws Exception {
        PluginBrowser pb = browser(Ui.start());
        JButton install = Ui.field(pb, "jB_install");
        click(pb, "2-emp://hello");
        Ui.until(install::isEnabled);
        Ui.press(pb, Ui.lang("PBInstall"));
        assertTrue(Ui.answer(Ui.OK).startsWith(Ui.lang("PBCTS")));
        Ui.until(() -> !Ui.<Timer>field(pb, "timer").isRunning() && !Ui.<JPanel>field(pb, "jPanel1").isVisible());
        assertFalse(new Ini(new File("db.ini")).containsKey("hello"));
    }

    @Test
    void aFailedDownloadLeavesNoFile() {
        new FileH().DownloadFile("http://plugin-store.example/Plugins/uploads/missing.emp", "missing.emp");
        assertFalse(new File("missing.emp").exists());
    }

    @Test
    void okOrClosingTheBrowserDeletesInisFilesAndHidesIt() throws Exception {
        MainFrame mf = Ui.start();
        PluginBrowser pb = browser(mf);
        Ui.write("a.inis", "[a]");
        Ui.press(pb, Ui.lang("PBOK"));
        Ui.until(() -> !pb.isShowing());
        assertFalse(new File("a.inis").exists());

        Ui.press(mf, Ui.lang("MainGMore"));
        Ui.until(pb::isShowing);
        Ui.write("b.inis", "[b]");
        SwingUtilities.invokeAndWait(() -> pb.dispatchEvent(new WindowEvent(pb, WindowEvent.WINDOW_CLOSING)));
        Ui.until(() -> !pb.isShowing());
        assertFalse(new File("b.inis").exists());
        assertTrue(mf.isShowing());
    }

    /** Presses Get more and waits for the browser to show the store's list. */
    static PluginBrowser browser(MainFrame mf) throws Exception {
        Ui.press(mf, Ui.lang("MainGMore"));
        PluginBrowser pb = Ui.until(() -> Ui.<PluginBrowser>field(mf, "pb"));
        Ui.until(() -> pb.isShowing() && pane(pb, "jEP_web").getText().contains("emp://"));
        return pb;
    }

    static JEditorPane pane(PluginBrowser pb, String name) throws Exception {
        return Ui.field(pb, name);
    }

    /** The href of the list page's link to the named plugin. */
    static String storeLink(PluginBrowser pb, String name) throws Exception {
        Matcher m = Pattern.compile("href=\"([^\"]*-emp://" + name + ")\"").matcher(pane(pb, "jEP_web").getText());
        assertTrue(m.find());
        return m.group(1);
    }

    /** Activates a link of the list page as a click on it does. */
    static void click(PluginBrowser pb, String href) throws Exception {
        JEditorPane web = pane(pb, "jEP_web");
        SwingUtilities.invokeLater(() -> web.fireHyperlinkUpdate(
                new HyperlinkEvent(web, HyperlinkEvent.EventType.ACTIVATED, null, href)));
    }
}
