package EM;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.ini4j.Ini;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The main window, each test in the emptied working folder. */
class MainFrameTest {

    static final String[] FIELDS = {"jTF_PN", "jTF_PV", "jTF_EMV", "jTF_PA", "jTF_PL", "jTF_PF", "jTP_DSC"};

    @BeforeEach
    void fresh() throws Exception {
        Ui.freshFolder();
    }

    @Test
    void startListsPluginsCreatesDbIniAndDeletesInis() throws Exception {
        Ui.write("alpha.emp", "a");
        Ui.write("beta.emp", "b");
        Ui.write("notes.txt", "n");
        Ui.write("left.inis", "[x]");
        MainFrame mf = Ui.start();
        assertEquals(Ui.lang("MainTitle"), mf.getTitle());
        List<String> names = Ui.names(mf);
        assertEquals(2, names.size());
        assertTrue(names.containsAll(List.of("alpha", "beta")));
        assertEquals(0, new File("db.ini").length());
        assertTrue(new File("db.ini").exists());
        assertFalse(new File("left.inis").exists());
    }

    @Test
    void detailsComeFromTheSectionOrArePlaceholdersAndAMissingFileDropsItsSection() throws Exception {
        Ui.write("alpha.emp", "a");
        Ui.write("beta.emp", "b");
        Ui.write("gone.emp", "g");
        Ui.write("db.ini", "[alpha]\nplugname = Alpha\nversion = 1.2\nemv = 2.0\nauthor = Ann\nlang = English\n"
                + "file = alpha.emp\nplugdes = Does alpha things\n\n[gone]\nplugname = Gone\n");
        MainFrame mf = Ui.start();

        select(mf, "alpha");
        String[] alpha = {"Alpha", "1.2", "2.0", "Ann", "English", "alpha.emp", "Does alpha things"};
        for (int i = 0; i < FIELDS.length; i++) {
            assertEquals(alpha[i], text(mf, FIELDS[i]));
        }

        select(mf, "beta");
        for (String field : FIELDS) {
            assertEquals("Hand instaled plugin", text(mf, field));
        }

        new File("gone.emp").delete();
        select(mf, "gone");
        assertEquals(Ui.lang("MainFNF"), Ui.answer(Ui.OK));
        Ui.until(() -> !Ui.names(mf).contains("gone"));
        Ini db = new Ini(new File("db.ini"));
        assertNull(db.get("gone"));
        assertEquals("Alpha", db.get("alpha", "plugname"));
    }

    @Test
    void uninstallAsksAndOnlyOkRemovesFileAndSection() throws Exception {
        Ui.write("alpha.emp", "a");
        Ui.write("beta.emp", "b");
        Ui.write("db.ini", "[alpha]\nplugname = Alpha\n\n[beta]\nplugname = Beta\n");
        MainFrame mf = Ui.start();
        select(mf, "alpha");

        Ui.press(mf, Ui.lang("MainUn"));
        assertTrue(Ui.answer(UIManager.getString("OptionPane.cancelButtonText")).startsWith(Ui.lang("MainASU")));
        assertTrue(new File("alpha.emp").exists());
        assertEquals("Alpha", new Ini(new File("db.ini")).get("alpha", "plugname"));

        Ui.press(mf, Ui.lang("MainUn"));
        assertTrue(Ui.answer(Ui.OK).contains("alpha"));
        assertEquals(Ui.lang("MainDONE"), Ui.answer(Ui.OK));
        assertFalse(new File("alpha.emp").exists());
        Ini db = new Ini(new File("db.ini"));
        assertNull(db.get("alpha"));
        assertEquals("Beta", db.get("beta", "plugname"));
        assertEquals(List.of("beta"), Ui.names(mf));
    }

    @Test
    void aboutOpensCentredOnceAndClosingItKeepsTheProgram() throws Exception {
        MainFrame mf = Ui.start();
        Ui.press(mf, Ui.lang("MainAbout"));
        About ab = Ui.until(() -> Ui.<About>field(mf, "ab"));
        Ui.until(() -> ab.isShowing());
        SwingUtilities.invokeAndWait(() -> ab.dispatchEvent(new WindowEvent(ab, WindowEvent.WINDOW_CLOSING)));
        Ui.until(() -> !ab.isShowing());
        assertTrue(mf.isShowing());

        // Without a window manager the toolkit at times reports a new window at 0,0 though it
        // stands centred; the place is checked on the next opening, which goes the same way.
        Ui.press(mf, Ui.lang("MainAbout"));
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        Ui.until(() -> ab.isShowing() && ab.getX() == (int) (d.getWidth() / 2) - ab.getWidth() / 2
                && ab.getY() == (int) (d.getHeight() / 2) - ab.getHeight() / 2);

        Ui.press(mf, Ui.lang("MainAbout"));
        Ui.until(() -> ab.isShowing());
        assertSame(ab, Ui.field(mf, "ab"));
    }

    @Test
    void okEndsTheProgram() throws Exception {
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), MainFrameTest.class.getName()).inheritIO().start();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
    }

    /** The child JVM of okEndsTheProgram: starts the program and presses its OK button. */
    public static void main(String[] args) throws Exception {
        Ui.press(Ui.start(), "OK");
        Thread.sleep(30000);
        System.exit(1);
    }

    static void select(MainFrame mf, String name) throws Exception {
        SwingUtilities.invokeLater(() -> mf.PlugList.setSelectedValue(name, false));
        Ui.until(() -> name.equals(mf.PlugList.getSelectedValue()));
    }

    static String text(MainFrame mf, String field) throws Exception {
        return Ui.until(() -> Ui.<JTextComponent>field(mf, field).getText());
    }
}
