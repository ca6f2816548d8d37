/*
 * Main window that lists the .emp files in the working directory and shows details for the
 * selected one, read from the section of the same name in db.ini using ini4j. The constructor sets
 * the system look and feel, builds and centers the window, creates an empty db.ini if there is
 * none, fills the list and deletes any .inis files in the working directory. Selecting an entry
 * fills the right-hand fields. The uninstall button deletes the entry's .emp file and its db.ini
 * section, then rebuilds the list. The other buttons open one reused PluginBrowser or About
 * window, or end the program.
 */
package EM;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.ini4j.Ini;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class MainFrame extends JFrame {

    
	// Variáveis
	private OutputStream out;
	private Component jSplitPane1;
	private ClassLoader MyClassLoader = super.getClass().getClassLoader();
	/**
	 * Loaded through the class loader when the frame is constructed, so the path is taken from the
	 * classpath root without a leading slash.
	 */
	private ImageIcon AppIcon = new ImageIcon(MyClassLoader.getResource("Images/pm.gif"));
	/**
	 * Both windows are created on the first click of their button and kept afterwards, so each
	 * button reuses one instance for the life of this frame.
	 */
	private PluginBrowser pb = null;
	private About ab = null;
	private java.util.ResourceBundle RB;
	/**
	 * Creates new form MainFrame
	 */
    public MainFrame() {
    	
    	String laf = UIManager.getSystemLookAndFeelClassName();
          // If the system look and feel cannot be applied, the failure is only printed and the
          // frame is built with the look and feel already in effect.
          try {
              UIManager.setLookAndFeel( laf );
          } catch (UnsupportedLookAndFeelException exc) {
              System.err.println("Warning: UnsupportedLookAndFeel: " + laf);
          } catch (Exception exc) {
        	  System.err.println("Error loading " + laf + ": " + exc);
          }
    	
        // Must come before the centering code, because pack() inside initComponents sets the frame
        // size that the centering arithmetic subtracts.
        initComponents();
        
     // Center the window on screen
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        // Half the screen size minus half the frame size; for example, a 1920x1080 screen and a
        // 400x500 frame give x = 960 - 200 = 760 and y = 540 - 250 = 290.
        this.setLocation((int)(d.getWidth()/2)-this.getWidth()/2, (int)(d.getHeight()/2)-this.getHeight()/2);
     // Ícone da janela
        this.setIconImage(AppIcon.getImage());
        // Create an empty db.ini if it does not exist yet
        if (new File("db.ini").exists())
		{
			
		}
		else
		{
			try 
			{
				// Opening a FileOutputStream creates the file, and closing it straight away leaves
				// a zero-byte db.ini, so later FileReader calls on it find a file to read.
				out = new FileOutputStream("db.ini");
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			}
			try 
			{
				if (out != null) out.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
        
        UpdateList();
        
        try {
			Ini db = new Ini(new FileReader("db.ini"));
		
		} catch (FileNotFoundException ex) 
		{
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
        
    	
        // Remove all .inis files from the working directory
        String curDir = System.getProperty("user.dir");

        // The suffix test is case-sensitive, so only names ending in lower-case .inis are deleted.
        FilenameFilter filter = new FilenameFilter() 
        {
            public boolean accept(File dir, String name) {
                    return name.endsWith(".inis");
            }
        };

        File dir = new File(curDir); 
        File[] flist = dir.listFiles(filter); 

        for (int i = 0; i < flist.length; i++)     
                flist[i].delete();
        
    }
    
    /**
     * Rebuilds the list from the names of the .emp files in the working directory, with the
     * extension removed, so the name shown is also the db.ini section name and the base of the
     * file name. For example, tool.emp is listed as tool. The constructor and both removal paths
     * call it after they change files.
     */
    public void UpdateList()
    {
    	String curDir = System.getProperty("user.dir");

        // Create a filenames filter and only return files with the emp extension
        FilenameFilter filter = new FilenameFilter() 
        {
            public boolean accept(File dir, String name) {
                    return name.endsWith(".emp");
            }
        };

        //Apply the filter
        File dir = new File(curDir); 
        // The list follows the order returned by listFiles, and the JDK does not define that
        // order.
        File[] flist = dir.listFiles(filter); 

        // List to contain filenames
        String list[]=null; 

        // Fixed-size list of 1000 entries
        list = new String[1000];

        // Add file names to list
        for (int i = 0; i < flist.length; i++)     
                list[i] = flist[i].getName().replace(".emp", "");
        // Display the plugin names
        PlugList.removeAll();
        // removeAll comes from Container and removes child components, not entries; it is
        // setListData that replaces the whole model with the 1000-slot array, whose slots past the
        // last file name stay null.
        PlugList.setListData(list);
    }
    
    
    /**
     * Builds the split pane. The left side holds the list in a scroll pane. The right side holds
     * seven label rows with a text field or description pane under each, plus the uninstall
     * button. OK, About and the more-plugins button sit below. Label and button texts come from
     * the EM/lang bundle, so a missing key throws MissingResourceException while the frame is
     * built.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jSplitPane2 = new JSplitPane();
        jPanel1 = new JPanel();
        jScrollPane1 = new JScrollPane();
        PlugList = new JList<>();
        jPanel2 = new JPanel();
        jLabel1 = new JLabel();
        jTF_PN = new JTextField();
        jLabel2 = new JLabel();
        jTF_PV = new JTextField();
        jLabel3 = new JLabel();
        jTF_EMV = new JTextField();
        jLabel4 = new JLabel();
        jTF_PA = new JTextField();
        jLabel5 = new JLabel();
        jTF_PL = new JTextField();
        jLabel6 = new JLabel();
        jTF_PF = new JTextField();
        jLabel7 = new JLabel();
        jScrollPane2 = new JScrollPane();
        jTP_DSC = new JTextPane();
        jB_Un = new JButton();
        jB_OK = new JButton();
        jB_About = new JButton();
        jB_GMore = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle(ResourceBundle.getBundle("EM/lang").getString("MainTitle")); 
        // The divider starts 200 pixels from the left edge, which matches the roughly 199-pixel
        // default width given to the list's scroll pane.
        jSplitPane2.setDividerLocation(200);

        // With single selection, getSelectedValue names the one entry that both the selection
        // handler and the uninstall handler act on.
        PlugList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        PlugList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                PlugListValueChanged(evt);
            }
        });
        jScrollPane1.setViewportView(PlugList);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 199, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 426, Short.MAX_VALUE)
        );

        jSplitPane2.setLeftComponent(jPanel1);

        jLabel1.setText(ResourceBundle.getBundle("EM/lang").getString("MainName")); 
        jLabel2.setText(ResourceBundle.getBundle("EM/lang").getString("MainPv")); 
        jLabel3.setText(ResourceBundle.getBundle("EM/lang").getString("MainEMv")); 
        jLabel4.setText(ResourceBundle.getBundle("EM/lang").getString("MainAuthor"));
        jLabel5.setText(ResourceBundle.getBundle("EM/lang").getString("MainLang"));
        jLabel6.setText(ResourceBundle.getBundle("EM/lang").getString("MainFile"));
        jLabel7.setText(ResourceBundle.getBundle("EM/lang").getString("MainDesc"));

        jScrollPane2.setViewportView(jTP_DSC);

        // The leading slash makes Class.getResource resolve from the classpath root, which is the
        // same Images folder the class-loader lookups use without a slash.
        jB_Un.setIcon(new ImageIcon(super.getClass().getResource("/Images/inactive.png")));
        jB_Un.setText(ResourceBundle.getBundle("EM/lang").getString("MainUn")); 
        jB_Un.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jB_UnActionPerformed(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jScrollPane2, GroupLayout.DEFAULT_SIZE, 162, Short.MAX_VALUE)
                    .add(jTF_PN, GroupLayout.DEFAULT_SIZE, 162, Short.MAX_VALUE)
                    .add(jLabel1)
                    .add(jLabel2)
                    .add(jTF_PV, GroupLayout.DEFAULT_SIZE, 162, Short.MAX_VALUE)
                    .add(jLabel3)
                    .add(jTF_EMV, GroupLayout.DEFAULT_SIZE, 162, Short.MAX_VALUE)
                    .add(jLabel4)
                    .add(jTF_PA, GroupLayout.DEFAULT_SIZE, 162, Short.MAX_VALUE)
                    .add(jLabel5)
                    .add(jTF_PL, GroupLayout.DEFAULT_SIZE, 162, Short.MAX_VALUE)
                    .add(jLabel6)
                    .add(jTF_PF, GroupLayout.DEFAULT_SIZE, 162, Short.MAX_VALUE)
                    .add(jLabel7)
                    .add(jB_Un, GroupLayout.DEFAULT_SIZE, 162, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel1)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jTF_PN, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel2)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jTF_PV, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel3)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jTF_EMV, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel4)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jTF_PA, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel5)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jTF_PL, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel6)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jTF_PF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel7)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPane2, GroupLayout.DEFAULT_SIZE, 89, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jB_Un)
                .add(5, 5, 5))
        );

        jSplitPane2.setRightComponent(jPanel2);

        jB_OK.setText("OK"); 
        jB_OK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jB_OKActionPerformed(evt);
            }
        });

        jB_About.setText(ResourceBundle.getBundle("EM/lang").getString("MainAbout")); 
        jB_About.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jB_AboutActionPerformed(evt);
            }
        });

        jB_GMore.setText(ResourceBundle.getBundle("EM/lang").getString("MainGMore")); 
        jB_GMore.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jB_GMoreActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jB_OK)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jB_About)
                .addPreferredGap(LayoutStyle.RELATED, 177, Short.MAX_VALUE)
                .add(jB_GMore)
                .addContainerGap())
            .add(jSplitPane2, GroupLayout.DEFAULT_SIZE, 388, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(jSplitPane2, GroupLayout.PREFERRED_SIZE, 428, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jB_OK)
                    .add(jB_GMore)
                    .add(jB_About))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Sizes the window to its preferred layout sizes, and the constructor's centering relies
        // on that size.
        pack();
    }// </editor-fold>                        

    /**
     * Asks for confirmation, then deletes name.emp and removes the section named after the entry
     * from db.ini. It then rebuilds the list and shows the done message. The done message still
     * appears when reading or writing db.ini fails, because those exceptions are only printed.
     * With nothing selected, toString throws and the outer catch ends the handler without any
     * dialog.
     */
    private void jB_UnActionPerformed(ActionEvent evt) {                                      
        try
        {
        	String pl = PlugList.getSelectedValue().toString();
        	int r = JOptionPane.showConfirmDialog(this, ResourceBundle.getBundle("EM/lang").getString("MainASU")+"\n "+pl+" ?", ResourceBundle.getBundle("EM/lang").getString("MainUn")+"?", JOptionPane.OK_CANCEL_OPTION);
        	if(r == JOptionPane.OK_OPTION)
        	{
				// Remove the file:
        		
		    	new File(pl+".emp").delete();
		    	try
		    	{
		    		// The whole file is parsed into memory before FileWriter truncates db.ini;
		    		// opening the writer first would empty the file before it could be read.
		    		Ini db = new Ini(new FileReader("db.ini"));
		    		db.remove(pl);
		    		FileWriter dbw = new FileWriter("db.ini");
		    		db.store(dbw);
		    		dbw.close();
		    		UpdateList();
		    	} catch (FileNotFoundException ex) {
					ex.printStackTrace();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
		    	JOptionPane.showMessageDialog(this, ResourceBundle.getBundle("EM/lang").getString("MainDONE"));
        	}
        }catch(Exception e){
        }
    }                                     

    /**
     * Runs on every selection change. If the entry's .emp file is missing, it shows the not-found
     * message, removes the entry's section from db.ini and rebuilds the list. Otherwise it copies
     * the entry's section into the fields. For example, selecting tool checks for tool.emp, then
     * reads the keys plugname, version, emv, author, lang, file and plugdes from section tool.
     */
    private void PlugListValueChanged(ListSelectionEvent evt) {                                      
        try
        {
        	// Set the text of the labels on right panel

        	String pl = PlugList.getSelectedValue().toString();
        	// The file is looked up relative to the working directory, the same place UpdateList
        	// lists it from.
        	if(!(new File(pl+".emp").exists()))
        	{
        		JOptionPane.showMessageDialog(this, ResourceBundle.getBundle("EM/lang").getString("MainFNF"));
        		try {
        			Ini db = new Ini(new FileReader("db.ini"));
        			db.remove(pl);
        			FileWriter dbw = new FileWriter("db.ini");
        			db.store(dbw);
        			dbw.close();
        			UpdateList();
        		} catch (FileNotFoundException ex) {
        			ex.printStackTrace();
        		} catch (IOException ex) {
        			ex.printStackTrace();
        		}
        		
        	}
        	else
        	{

        		try {
        			Ini db = new Ini(new FileReader("db.ini"));
        			// A key absent from the section gives null, which JTextComponent.setText
        			// treats as empty text, so that field is cleared.
        			if(db.containsKey(pl))
        			{
        				Ini.Section p = db.get(pl);

        				jTF_PN.setText(p.get("plugname"));
        				jTF_PV.setText(p.get("version"));
        				jTF_EMV.setText(p.get("emv"));
        				jTF_PA.setText(p.get("author"));
        				jTF_PL.setText(p.get("lang"));	
        				jTF_PF.setText(p.get("file"));
        				jTP_DSC.setText(p.get("plugdes"));
        			}
        			else
        			{
        				// An entry with an .emp file but no db.ini section shows the same fixed
        				// placeholder text in all seven fields.
        				jTF_PN.setText("Hand instaled plugin");
        				jTF_PV.setText("Hand instaled plugin");
        				jTF_EMV.setText("Hand instaled plugin");
        				jTF_PA.setText("Hand instaled plugin");
        				jTF_PL.setText("Hand instaled plugin");
        				jTF_PF.setText("Hand instaled plugin");
        				jTP_DSC.setText("Hand instaled plugin");
        			}
        		} catch (FileNotFoundException ex) {
        			ex.printStackTrace();
        		} catch (IOException ex) {
        			ex.printStackTrace();
        		}

        	}
        }
        catch (Exception e){}
    }                                     

    /**
     * Creates the browser once, passing this frame, and centers it with the same arithmetic as the
     * constructor, but only while it is hidden. If it is already showing, it is only set visible
     * again and keeps its position.
     */
    private void jB_GMoreActionPerformed(ActionEvent evt) {                                         
    	if(pb==null)
    	{
    		pb = new PluginBrowser(this);
    	}
    	if(!pb.isVisible())
    	{
    		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    		pb.setLocation((int)(d.getWidth()/2)-pb.getWidth()/2, (int)(d.getHeight()/2)-pb.getHeight()/2);
	    	pb.setVisible(true);
    	}
    	else
    	{
    		pb.setVisible(true);
    	}
    }                                        

    /**
     * Ends the JVM with status 0, the same outcome as closing the window, since the close
     * operation is EXIT_ON_CLOSE.
     */
    private void jB_OKActionPerformed(ActionEvent evt) {                                      
        // bye bye 
        System.exit(0);
    }                                     

    /**
     * Same lazy creation and center-when-hidden rule as the plugin browser. The About window is
     * built without a reference to this frame.
     */
    private void jB_AboutActionPerformed(ActionEvent evt) {                                         
    	if(ab==null)
    	{
    		ab = new About();
    	}
    	if(!ab.isVisible())
    	{
    		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    		ab.setLocation((int)(d.getWidth()/2)-ab.getWidth()/2, (int)(d.getHeight()/2)-ab.getHeight()/2);
	    	ab.setVisible(true);
    	}
    	else
    	{
    		ab.setVisible(true);
    	}
    	
    }                                        

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Creates and shows the frame on the event dispatch thread, where Swing expects components
        // to be built.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new MainFrame().setVisible(true);
            }
        });
    }

    /**
     * The only public component. Its entries are file names without the .emp extension, and all
     * handlers use them as db.ini section names.
     */
    public JList PlugList;
    private JButton jB_About;
    private JButton jB_GMore;
    private JButton jB_OK;
    private JButton jB_Un;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JSplitPane jSplitPane2;
    private JTextField jTF_EMV;
    private JTextField jTF_PA;
    private JTextField jTF_PF;
    private JTextField jTF_PL;
    private JTextField jTF_PN;
    private JTextField jTF_PV;
    private JTextPane jTP_DSC;
    // End of variables declaration                   
}
