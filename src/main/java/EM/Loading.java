/*
 * A panel placed at the given position and size with a red background, which paints the classpath
 * image Images/loading.png at its top-left corner each time it is painted.
 */
package EM;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class Loading extends JPanel
{
	// Variáveis:
	private ClassLoader MyClassLoader = super.getClass().getClassLoader();
	private ImageIcon Load = new ImageIcon(MyClassLoader.getResource("Images/loading.png"));
	private Image imagem;
	
	// Construtor:
    public Loading(int x, int y, int w, int h)
    {
    	setLocation(x, y);
        setSize(w, h);
        setBackground(Color.red);
    }
    
    public void paint(Graphics g) 
    {
    	// Obtém a imagem do ícone:
    	this.imagem = Load.getImage();
    	
        g.drawImage(imagem, 0, 0, this);
       
    }
	
}
