/*
 * Implements a plugin store window: a left pane shows a store page fetched over HTTP, and
 * activating a link in it loads that plugin's description into the right pane and decides whether
 * the install button is enabled. Link handling stores the parsed link in linkParts, and the
 * install handler later reuses it to download a .emp file and a .inis metadata file into the
 * working directory. It then copies the metadata into a new section of db.ini and calls
 * MF.UpdateList(). Closing the window or pressing OK deletes every leftover .inis file in the
 * working directory.
 */
package EM;

import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.Timer;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.ini4j.Ini;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class PluginBrowser extends javax.swing.JFrame implements
        HyperlinkListener {

    public MainFrame MF;
    private int _x, _y;
    private URL u;
    private java.io.InputStream in = null;
    private java.io.OutputStream out = null;
    private String link;
    private ClassLoader MyClassLoader = super.getClass().getClassLoader();
    private javax.swing.ImageIcon AppIcon = new javax.swing.ImageIcon(MyClassLoader.getResource("Images/pm.gif"));
    /**
     * One-shot install timer; it is created anew on each install click and stops itself after its
     * first tick.
     */
    private javax.swing.Timer timer;
    /**
     * One-shot timer that defers the first store page load until after the constructor has
     * returned.
     */
    private javax.swing.Timer loaderT;
    private ResourceBundle RB;
    private JButton jB_install;
    private JButton jB_ok;
    private JEditorPane jEP_desc;
    private JEditorPane jEP_web;
    private JPanel jPanel1;
    private JScrollPane jSP_desc;
    private JScrollPane jSP_web;
    private JSplitPane jSplitPane2;
    /**
     * Parsed link from the last activated hyperlink: index 0 is the plugin id used in store
     * queries, and index 1 is the plugin name used for local file names and the db.ini section.
     */
    private String[] linkParts;

    /** Creates the plugin browser window. */
    public PluginBrowser(MainFrame owner) {
        MF = owner;
        initComponents();
        setIconImage(AppIcon.getImage());
        // Runs once on the event thread 10 ms after construction, so the window can appear before
        // the blocking setPage call.
        ActionListener loader = new ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                try {
                    jEP_web.setPage("http://plugin-store.example/Plugins/appStore.php");
                } catch (IOException ae) {
                    javax.swing.JOptionPane.showMessageDialog(null, ResourceBundle.getBundle("EM/lang").getString("PBCTS") + "\n" + ae, "Error", javax.swing.JOptionPane.WARNING_MESSAGE);
                }
                Loading ld = new Loading(0, 0, 338, 36);
                jPanel1.add(ld);
                jPanel1.setVisible(false);
                // A Swing Timer repeats by default, so stopping it here keeps the page from being
                // reloaded every 10 ms.
                loaderT.stop();
            }
        };
        loaderT = new Timer(10, loader);
        loaderT.start();
        // The listener is registered only after the timer is set up, so link clicks are handled by
        // hyperlinkUpdate below.
        jEP_web.addHyperlinkListener(this);

    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent evt) {
        // Hover enter and exit events arrive too; only a click (ACTIVATED) should change the
        // selection.
        if (evt.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
            return;
        }
        try {
            // links have the form "<id>-emp://<name>"
            link = evt.getDescription();
            linkParts = link.split("-");
            char[] scheme = {'e', 'm', 'p', ':', '/', '/'};
            boolean go = true;
            for (int i = 0; i < scheme.length; i++) {
                if (go) {
                    if (linkParts[1].charAt(i) == scheme[i]) {
                        go = true;
                    } else {
                        go = false;
                    }
                }
            }
            if (go) {
                linkParts[1] = linkParts[1].replace("emp://", "");
                // Refuses names whose .emp or .inis file would resolve outside the working
                // directory, and disables install so a stale selection cannot be installed.
                if (!isInWorkingDir(linkParts[1])) {
                    jB_install.setEnabled(false);
                    javax.swing.JOptionPane.showMessageDialog(this, linkParts[1]);
                    return;
                }
                // The description is fetched by plugin id, not by name, e.g.
                // ...appStore.php?plug=12.
                jEP_desc.setPage("http://plugin-store.example/Plugins/appStore.php?plug="
                        + linkParts[0]);
                // Install is offered only when the plugin's .emp file is not already present in
                // the working directory.
                jB_install.setEnabled(!new File(linkParts[1] + ".emp").exists());
            } else {
                javax.swing.JOptionPane.showMessageDialog(this, linkParts[1]);
            }
        } catch (Exception e) {
            // Missing link parts, short schemes and page load failures all end up in this generic
            // warning.
            javax.swing.JOptionPane.showMessageDialog(null, ResourceBundle.getBundle("EM/lang").getString("PBCTS") + "\n" + e, "Error", javax.swing.JOptionPane.WARNING_MESSAGE);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jSplitPane2 = new JSplitPane();
        jSP_web = new JScrollPane();
        jEP_web = new JEditorPane();
        jSP_desc = new JScrollPane();
        jEP_desc = new JEditorPane();
        jB_ok = new JButton();
        jB_install = new JButton();
        jPanel1 = new JPanel();

        setTitle(ResourceBundle.getBundle("EM/lang").getString("PBTitle"));
        addWindowListener(new java.awt.event.WindowAdapter() {

            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jSplitPane2.setDividerLocation(184);
        jSplitPane2.setOneTouchExpandable(true);

        jEP_web.setEditable(false);
        jSP_web.setViewportView(jEP_web);

        jSplitPane2.setLeftComponent(jSP_web);

        jEP_desc.setText("Select plugin\n");
        jSP_desc.setViewportView(jEP_desc);

        jSplitPane2.setRightComponent(jSP_desc);

        jB_ok.setText(ResourceBundle.getBundle("EM/lang").getString("PBOK"));
        jB_ok.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jB_okActionPerformed(evt);
            }
        });

        jB_install.setIcon(new javax.swing.ImageIcon(super.getClass().getResource("/Images/active.png")));
        jB_install.setText(ResourceBundle.getBundle("EM/lang").getString("PBInstall"));
        // Install stays disabled until a valid plugin link has been activated.
        jB_install.setEnabled(false);
        jB_install.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jB_installActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(0, 338, Short.MAX_VALUE));
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(0, 36, Short.MAX_VALUE));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(jB_ok).addPreferredGap(LayoutStyle.RELATED).add(jB_install).addPreferredGap(LayoutStyle.RELATED).add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()).add(jSplitPane2, GroupLayout.DEFAULT_SIZE, 498, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, layout.createSequentialGroup().add(jSplitPane2, GroupLayout.DEFAULT_SIZE, 384, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createParallelGroup(GroupLayout.BASELINE).add(jB_ok,
                GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE).add(jB_install,
                GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)).add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap()));

        pack();
    }// </editor-fold>

    /**
     * Removes every *.inis file in the working directory when the window is closed.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        String curDir = System.getProperty("user.dir");
        FilenameFilter filter = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".inis");
            }
        };
        File dir = new File(curDir);
        File[] flist = dir.listFiles(filter);
        for (int i = 0; i < flist.length; i++) {
            flist[i].delete();
        }
    }

    /**
     * Checks that both files built from the name resolve, after canonicalisation, inside the
     * working directory. For example, "../x" gives a parent-level x.emp and returns false. Any
     * IOException from resolving a path also counts as outside.
     */
    private static boolean isInWorkingDir(String name) {
        try {
            File base = new File("").getCanonicalFile();
            File emp = new File(name + ".emp").getCanonicalFile();
            File inis = new File(name + ".inis").getCanonicalFile();
            // Both paths are checked because each file is written separately during install.
            return emp.toPath().startsWith(base.toPath())
                    && inis.toPath().startsWith(base.toPath());
        } catch (IOException e) {
            return false;
        }
    }

    private void jB_installActionPerformed(java.awt.event.ActionEvent evt) {
        // Checks the selection again, because the button could still be enabled from an earlier
        // link or the state could have changed since.
        if (linkParts == null || linkParts.length < 2 || !isInWorkingDir(linkParts[1])) {
            jB_install.setEnabled(false);
            return;
        }
        if (new File(linkParts[1] + ".emp").exists()) {
            javax.swing.JOptionPane.showMessageDialog(this, "This plugin already exist!!");
        } else {
            // Shows the panel holding the Loading component while the download runs.
            jPanel1.setVisible(true);
            int delay = 100; //milliseconds
            ActionListener taskPerformer = new ActionListener() {

                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Runs on the event thread after 100 ms, so the panel can paint before the
                    // downloads block the UI.
                    FileH fh = new FileH();
                    fh.DownloadFile("http://plugin-store.example/Plugins/uploads/" + linkParts[1] + ".emp", linkParts[1] + ".emp");
                    // The metadata comes from the store by plugin id with action=ini and is saved
                    // as <name>.inis beside the .emp file.
                    fh.DownloadFile("http://plugin-store.example/Plugins/appStore.php?plug=" + linkParts[0] + "&action=ini", linkParts[1] + ".inis");
                    try {
                        FileReader dpf = new FileReader(linkParts[1] + ".inis");
                        // Marks the file for deletion at JVM exit in case a failure below skips
                        // the explicit delete.
                        new File(linkParts[1] + ".inis").deleteOnExit();
                        Ini dp = new Ini(dpf);
                        // The .inis file must contain a section named exactly after the plugin,
                        // e.g. [foo]. Without one it is treated as a failed download.
                        Ini.Section rpl = dp.get(linkParts[1]);
                        if (rpl == null) {
                            throw new IOException(linkParts[1] + ".inis has no [" + linkParts[1] + "] section");
                        }
                        // db.ini is read in full, extended with a section named after the plugin,
                        // and then rewritten in full. A missing db.ini ends up in the
                        // FileNotFoundException branch.
                        Ini db = new Ini(new FileReader("db.ini"));
                        Ini.Section plug = db.add(linkParts[1]);
                        plug.put("plugname", rpl.get("plugname"));
                        plug.put("version", rpl.get("version"));
                        plug.put("emv", rpl.get("emv"));
                        plug.put("author", rpl.get("author"));
                        plug.put("lang", rpl.get("lang"));
                        plug.put("plugdes", rpl.get("plugdes"));
                        plug.put("file", rpl.get("file"));
                        // A newly installed plugin is always recorded as active, whatever the
                        // downloaded metadata says.
                        plug.put("active", "true");
                        FileWriter dbw = new FileWriter("db.ini");
                        db.store(dbw);
                        dbw.close();
                        // Called only after db.ini has been written and closed, so MF sees the new
                        // section.
                        MF.UpdateList();
                        new File(linkParts[1] + ".inis").delete();
                        javax.swing.JOptionPane.showMessageDialog(null, ResourceBundle.getBundle("EM/lang").getString("PBPIS"));
                        jB_install.setEnabled(false);
                    } catch (FileNotFoundException ex) {
                        ex.printStackTrace();
                        // On any read or parse failure the downloaded .emp is removed, so a later
                        // click is not refused as "already exist".
                        new File(linkParts[1] + ".emp").delete();
                        javax.swing.JOptionPane.showMessageDialog(null, ResourceBundle.getBundle("EM/lang").getString("PBCTS") + "\n" + ex, "Error", javax.swing.JOptionPane.WARNING_MESSAGE);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        new File(linkParts[1] + ".emp").delete();
                        javax.swing.JOptionPane.showMessageDialog(null, ResourceBundle.getBundle("EM/lang").getString("PBCTS") + "\n" + ex, "Error", javax.swing.JOptionPane.WARNING_MESSAGE);
                    }
                    jPanel1.setVisible(false);
                    // Stops the timer after one run, on success or failure, so the download does
                    // not repeat every 100 ms.
                    timer.stop();
                }
            };
            timer = new Timer(delay, taskPerformer);
            timer.start();

        }
    }

    /**
     * Same cleanup as closing the window; afterwards it only hides the frame instead of disposing
     * it.
     */
    private void jB_okActionPerformed(java.awt.event.ActionEvent evt) {
        String curDir = System.getProperty("user.dir");
        FilenameFilter filter = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".inis");
            }
        };
        File dir = new File(curDir);
        File[] flist = dir.listFiles(filter);
        for (int i = 0; i < flist.length; i++) {
            flist[i].delete();
        }
        setVisible(false);
    }
}
