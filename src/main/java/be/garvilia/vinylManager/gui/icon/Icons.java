/*
 * Loads a fixed set of PNG images from the classpath once and hands them out as public ImageIcon
 * fields of one lazily created shared instance. The first call to getInstance builds the instance,
 * and its constructor runs loadImages. Every field starts as an empty ImageIcon, and loadImage
 * fills that same object in place through setImage. An IOException during a read is logged, and
 * the icon keeps whatever image it already had.
 */
package be.garvilia.vinylManager.gui.icon;

import be.garvilia.vinylManager.tools.Tools;
import be.garvilia.vinylManager.tools.log.VinylManagerLogger;

import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public final class Icons {
	
	/**
	 * Each icon is created empty up front so that loadImage can fill the existing object, and
	 * other code can hold the reference before or whatever the read outcome.
	 */
	public ImageIcon etoileVide = new ImageIcon();
	public ImageIcon etoilePlein = new ImageIcon();
	public ImageIcon icon = new ImageIcon();
	public ImageIcon fleche = new ImageIcon();
	public ImageIcon etoileDemi = new ImageIcon();
	public ImageIcon poubelle = new ImageIcon();
	public ImageIcon loupe = new ImageIcon();
	public ImageIcon up = new ImageIcon();
	public ImageIcon down = new ImageIcon();
	public ImageIcon folder = new ImageIcon();
	public ImageIcon logo = new ImageIcon();
	public ImageIcon pen = new ImageIcon();
	public ImageIcon penVide = new ImageIcon();
	public ImageIcon link = new ImageIcon();
	public ImageIcon linkVide = new ImageIcon();
	public ImageIcon leftArrow = new ImageIcon();
	public ImageIcon rightArrow = new ImageIcon();

	/**
	 * Stays null until the first getInstance call and is reused after that.
	 */
	private static Icons _instance = null;
	
	private Icons() {
		loadImages();
	}
	
	/**
	 * Synchronized so that two threads calling at the same time cannot both see null and load the
	 * images twice.
	 */
	public static synchronized Icons getInstance() {
		if(_instance == null) _instance = new Icons();
		return _instance;
	}
	
	private void loadImages() {
		loadImage(etoilePlein, "/be/garvilia/vinylManager/gui/icon/etplein.png");
		loadImage(etoileVide, "/be/garvilia/vinylManager/gui/icon/etvide.png");
		loadImage(etoileDemi, "/be/garvilia/vinylManager/gui/icon/etdemi.png");
		loadImage(icon, "/be/garvilia/vinylManager/gui/icon/icon.png");
		loadImage(fleche, "/be/garvilia/vinylManager/gui/icon/fleche.png");
		loadImage(poubelle, "/be/garvilia/vinylManager/gui/icon/poubelle.png");
		loadImage(loupe, "/be/garvilia/vinylManager/gui/icon/loupe.png");
		loadImage(up, "/be/garvilia/vinylManager/gui/icon/up.png");
		loadImage(down, "/be/garvilia/vinylManager/gui/icon/down.png");
		loadImage(folder,"/be/garvilia/vinylManager/gui/icon/folder.png");
		loadImage(logo,"/be/garvilia/vinylManager/gui/icon/logo.png");
		loadImage(pen,"/be/garvilia/vinylManager/gui/icon/pen.png");
		loadImage(penVide,"/be/garvilia/vinylManager/gui/icon/pen-vide.png");
		loadImage(link,"/be/garvilia/vinylManager/gui/icon/link.png");
		loadImage(linkVide,"/be/garvilia/vinylManager/gui/icon/link-vide.png");
		loadImage(leftArrow,"/be/garvilia/vinylManager/gui/icon/leftArrow.png");
		loadImage(rightArrow,"/be/garvilia/vinylManager/gui/icon/rightArrow.png");
	}
	
	/**
	 * Replaces the image of the given icon rather than returning a new one, so the public field
	 * keeps its identity; the stream is closed in the finally block whether or not the read
	 * succeeds.
	 */
	private void loadImage(ImageIcon ii, String resource) {
		InputStream is = null;
		try {
			
			is = this.getClass().getResourceAsStream(resource);
			
			ii.setImage(ImageIO.read(is));
		} catch (IOException ex) {
			VinylManagerLogger.log(ex);
		} finally {
			Tools.closeQuietly(is);
		}
	}
}
