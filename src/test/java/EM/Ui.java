package EM;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Drives the program's windows the way a user does, from the test thread. */
final class Ui {

    static final File DIR = new File(System.getProperty("user.dir"));

    static String lang(String key) {
        return ResourceBundle.getBundle("EM/lang").getString(key);
    }

    /** Empties the working folder that surefire gives the tests (target/work), and closes all windows. */
    static void freshFolder() throws Exception {
        for (Window w : Window.getWindows()) {
            SwingUtilities.invokeAndWait(w::dispose);
        }
        assertEquals("target" + File.separator + "work", DIR.getParentFile().getName() + File.separator + DIR.getName());
        for (File f : DIR.listFiles()) {
            Files.delete(f.toPath());
        }
    }

    static void write(String name, String text) throws IOException {
        Files.writeString(new File(DIR, name).toPath(), text);
    }

    /** Starts the program as its main does and returns the main window once it shows. */
    static MainFrame start() throws Exception {
        MainFrame.main(new String[0]);
        return until(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof MainFrame && f.isShowing()) {
                    return (MainFrame) f;
                }
            }
            return null;
        });
    }

    /** Evaluates the check on the event thread until it gives something other than null or false. */
    static <T> T until(Callable<T> check) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        for (int i = 0; i < 200; i++) {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(check.call());
                } catch (Exception e) {
                    result.set(null);
                }
            });
            if (result.get() != null && !Boolean.FALSE.equals(result.get())) {
                @SuppressWarnings("unchecked")
                T t = (T) result.get();
                return t;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting");
        return null;
    }

    /** Clicks the button with the given text later on the event thread, as a modal dialog may follow. */
    static void press(Container in, String text) throws Exception {
        AbstractButton b = until(() -> buttons(in).stream().filter(x -> text.equals(x.getText())).findFirst().orElse(null));
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Waits for a message dialog, returns its message and answers it with the given button. */
    static String answer(String button) throws Exception {
        JDialog d = until(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    return (JDialog) w;
                }
            }
            return null;
        });
        JOptionPane pane = (JOptionPane) d.getContentPane().getComponent(0);
        String message = String.valueOf(pane.getMessage());
        press(d, button);
        until(() -> !d.isShowing());
        return message;
    }

    static final String OK = javax.swing.UIManager.getString("OptionPane.okButtonText");

    static List<AbstractButton> buttons(Container c) {
        List<AbstractButton> all = new ArrayList<>();
        for (Component x : c.getComponents()) {
            if (x instanceof AbstractButton) {
                all.add((AbstractButton) x);
            }
            if (x instanceof Container) {
                all.addAll(buttons((Container) x));
            }
        }
        return all;
    }

    /** Reads one of a window's private components by its field name. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /** The plugin names the main list shows. */
    static List<String> names(MainFrame mf) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < mf.PlugList.getModel().getSize(); i++) {
            if (mf.PlugList.getModel().getElementAt(i) != null) {
                names.add(mf.PlugList.getModel().getElementAt(i).toString());
            }
        }
        return names;
    }
}
