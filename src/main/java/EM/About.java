package EM;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class About extends JFrame {

	// Variáveis
	private ClassLoader MyClassLoader = super.getClass().getClassLoader();
	private ImageIcon AppIcon = new ImageIcon(MyClassLoader.getResource("Images/pm.gif"));

	/**
	 * Creates new form About. Closing it only hides it (the JFrame default), so the program goes on.
	 */
    public About() {
        initComponents();
        this.setIconImage(AppIcon.getImage());
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jLabel1 = new JLabel();
        jB_OK = new JButton();

        setTitle(ResourceBundle.getBundle("EM/lang").getString("MainAbout"));
        setResizable(false);

        jLabel1.setText(ResourceBundle.getBundle("EM/lang").getString("MainTitle"));

        jB_OK.setText("OK");
        jB_OK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jB_OKActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.CENTER)
                    .add(jLabel1)
                    .add(jB_OK))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel1)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jB_OK)
                .addContainerGap())
        );

        pack();
    }// </editor-fold>

    private void jB_OKActionPerformed(ActionEvent evt) {
        setVisible(false);
    }

    private JButton jB_OK;
    private JLabel jLabel1;
    // End of variables declaration
}
