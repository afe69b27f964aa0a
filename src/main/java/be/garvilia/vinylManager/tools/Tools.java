/*
 * Static helpers used across the application. They read files, streams and URLs into byte arrays,
 * decode images, scale them and write them back as PNG, and move images to and from the system
 * clipboard. They also open URLs and files with the desktop, escape HTML, fuzzy-match and parse
 * durations, and print JVM memory figures. Reading goes through copy, and streams are released
 * with closeQuietly in finally blocks. The image methods decode with ImageIO and scale with a
 * bicubic AffineTransformOp by the smaller of the width and height ratios, which keeps
 * proportions; their failures surface as VinylManagerException.
 */
package be.garvilia.vinylManager.tools;

import be.garvilia.vinylManager.exceptions.VinylManagerException;
import be.garvilia.vinylManager.properties.Language;
import be.garvilia.vinylManager.tools.log.VinylManagerLogger;

import java.awt.Desktop;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

public class Tools {
	
	/**
	 * Resolved once when the class initialises: UTF-8, or the platform default only if the lookup
	 * throws. VersionChecker decodes the version resource with it.
	 */
	public static final Charset defaultCharset = getDefaultCharset();
	
	/**
	 * Writes the message, then one class.method:line entry per frame, each ended by CRLF, and
	 * recurses down the cause chain with a "Caused by" header before each cause. A null throwable
	 * gives an empty string, and a null message is appended as the text "null".
	 */
	public static String getStackTrace(Throwable e) {
		if (e == null)
			return "";
		
		StringBuilder sb = new StringBuilder();
		sb.append(e.getMessage());
		sb.append("\r\n");
		
		for (StackTraceElement ste : e.getStackTrace()) {
			sb.append(ste.getClassName());
			sb.append(".");
			sb.append(ste.getMethodName());
			sb.append(":");
			sb.append(ste.getLineNumber());
			sb.append("\r\n");
		}
		
		if (e.getCause() != null) {
			sb.append("\r\nCaused by\r\n");
			sb.append(getStackTrace(e.getCause()));
		}
		
		return sb.toString();
	}
	
	/**
	 * Reads the whole file into memory. Any failure, a missing file included, is wrapped in
	 * VinylManagerException, and both streams are closed either way.
	 */
	public static byte[] getContenu(File f) throws VinylManagerException {
        InputStream is = null;
        ByteArrayOutputStream os = null;
        try {
            is = new FileInputStream(f);
            os = new ByteArrayOutputStream();
            
            copy(is, os);
            return os.toByteArray();
        } catch(Exception e) {
            throw new VinylManagerException(e);
        } finally {
        	closeQuietly(is);
        	closeQuietly(os);
        }
    }
	
	/**
	 * Fits the image inside a 200 x 200 box, keeping its proportions.
	 */
	public static byte[] getReducedImage(byte[] imaArray) throws VinylManagerException {
		return getReducedImage(imaArray, 200, 200);
	}

	/**
	 * When the image already fits, the input array itself comes back, in its own format; otherwise
	 * the result is PNG bytes of the scaled-down image.
	 */
	public static byte[] getReducedImage(byte[] imaArray, int maxWidth, int maxHeight) throws VinylManagerException {
    	ByteArrayOutputStream os = null;
		try {
			// ImageIO.read returns null for bytes it cannot decode, which is reported like any
			// other unreadable image.
			BufferedImage photo = ImageIO.read(new ByteArrayInputStream(imaArray));
			if (photo == null)
				throw new VinylManagerException("null");
			
			// For an 800 x 400 image in a 200 x 200 box the ratios are 0.25 and 0.5. The smaller,
			// 0.25, gives 200 x 100, so the tighter side fills the box and the other stays inside.
			double scale1 = ((double)maxWidth)/photo.getWidth();
			double scale2 = ((double)maxHeight)/photo.getHeight();
			double scaleValue = Math.min(scale1, scale2);
			// A ratio of 1 or more means both sides already fit, so this method never enlarges.
			if (scaleValue >= 1)
				return imaArray;
			
			AffineTransform tx = new AffineTransform();
			tx.scale(scaleValue, scaleValue);
			AffineTransformOp op = new AffineTransformOp(tx , AffineTransformOp.TYPE_BICUBIC);
			// Casting to int truncates, so the target can be one pixel smaller than the exact
			// product, and a thin image can come out 0 pixels wide or high. A TYPE_CUSTOM source,
			// which the constructor rejects, is scaled into an ARGB image.
			BufferedImage scaled = new BufferedImage((int)(photo.getWidth() *scaleValue),(int)(photo.getHeight() *scaleValue),photo.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : photo.getType());
			// The filter can still throw IllegalArgumentException, which is caught and wrapped below.
			scaled = op.filter(photo, scaled);
			os = new ByteArrayOutputStream();
	        // PNG is written whatever the input format, so a reduced JPEG comes back as PNG bytes.
	        ImageIO.write(scaled,"png",os);
	        return os.toByteArray();
		} catch (IOException e) {
			throw new VinylManagerException(e);
		} catch (java.lang.IllegalArgumentException e) {
			throw new VinylManagerException(e);
		} finally {
			closeQuietly(os);
			// Requests a garbage collection whether the call succeeded or threw.
			System.gc();
		}
	}
	
	/**
	 * Unlike getReducedImage there is no early return, so images are also enlarged: a 100 x 50
	 * image in a 400 x 400 box gets min(4, 8) = 4 and becomes 400 x 200. The result is PNG even
	 * when the ratio is exactly 1.
	 */
	public static byte[] getResizedImage(byte[] imaArray, int maxWidth, int maxHeight) throws VinylManagerException {
    	ByteArrayOutputStream os = null;
		try {
			BufferedImage photo = ImageIO.read(new ByteArrayInputStream(imaArray));
			if (photo == null)
				throw new VinylManagerException("null");
			
			double scale1 = ((double)maxWidth)/photo.getWidth();
			double scale2 = ((double)maxHeight)/photo.getHeight();
			double scaleValue = Math.min(scale1, scale2);
				
			AffineTransform tx = new AffineTransform();
			tx.scale(scaleValue, scaleValue);
			AffineTransformOp op = new AffineTransformOp(tx , AffineTransformOp.TYPE_BICUBIC);
			BufferedImage scaled = new BufferedImage((int)(photo.getWidth() *scaleValue),(int)(photo.getHeight() *scaleValue),photo.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : photo.getType());
			scaled = op.filter(photo, scaled);
			os = new ByteArrayOutputStream();
	        ImageIO.write(scaled,"png",os);
	        return os.toByteArray();
		} catch (IOException e) {
			throw new VinylManagerException(e);
		} catch (java.lang.IllegalArgumentException e) {
			throw new VinylManagerException(e);
		} finally {
			closeQuietly(os);
			System.gc();
		}
	}
	
	/**
	 * Réduit l'image et la convertit en PNG RVB si besoin
	 * @throws VinylManagerException
	 */
	public static byte[] getReducedImageForAndroid(byte[] imaArray) throws VinylManagerException {
    	ByteArrayOutputStream os = null;
		try {
			//converti toute les images customs en images "entières"
			imaArray = convertToRGB(imaArray);
			// convertToRGB gives null only for null or empty input, so such input returns null
			// here. Bytes that cannot be decoded throw from convertToRGB instead.
			if (imaArray == null)
				return null;
			
			BufferedImage photo = ImageIO.read(new ByteArrayInputStream(imaArray));
			
			// Fixed 80 x 80 bounding box, with the ratios worked out as in getReducedImage.
			double scale1 = ((double)80)/photo.getWidth();
			double scale2 = ((double)80)/photo.getHeight();
			double scaleValue = Math.min(scale1, scale2);
			// Images already within 80 x 80 come back as the bytes convertToRGB produced. That can
			// be the caller's original array and format rather than PNG.
			if (scaleValue >= 1)
				return imaArray;
			
			AffineTransform tx = new AffineTransform();
			tx.scale(scaleValue, scaleValue);
			AffineTransformOp op = new AffineTransformOp(tx , AffineTransformOp.TYPE_BICUBIC);
			BufferedImage scaled = new BufferedImage((int)(photo.getWidth() *scaleValue),(int)(photo.getHeight() *scaleValue),photo.getType());
			scaled = op.filter(photo, scaled);
			os = new ByteArrayOutputStream();
	        ImageIO.write(scaled,"png",os);
	        return os.toByteArray();
		} catch (IOException e) {
			throw new VinylManagerException(e);
		} catch (java.lang.IllegalArgumentException e) {
			throw new VinylManagerException(e);
		} finally {
			closeQuietly(os);
			System.gc();
		}
	}
	
	/**
	 * Convertit une image de type custom dans le format PNG RGB, les autres images sont retournées telles quelles.
	 * Retourne null si le paramètre est null ou vide.
	 * @throws VinylManagerException si ce n'est pas une image
	 */
	public static byte[] convertToRGB(byte[] source) throws VinylManagerException {
		if (source == null || source.length == 0)
			return null;
		
		ByteArrayInputStream is = null;
		ByteArrayOutputStream os = null;
        try {
        	is = new ByteArrayInputStream(source);
        	BufferedImage photo = ImageIO.read(is);
        	if (photo == null)
				throw new VinylManagerException("null");
        	
        	// Only TYPE_CUSTOM images are rewritten. Any other decoded type returns the very array
        	// passed in.
        	if (photo.getType() != BufferedImage.TYPE_CUSTOM)
        		return source;
        	
        	// TYPE_INT_RGB has no alpha channel, so transparency in the source is lost in the
        	// pixel copy below.
        	BufferedImage converted = new BufferedImage(photo.getWidth(),photo.getHeight(), BufferedImage.TYPE_INT_RGB);
        	
        	// Copies pixel by pixel through getRGB and setRGB, which pass each pixel through
        	// default sRGB. The cost grows with width times height.
        	for (int i=0; i<photo.getWidth(); i++)
	        	for (int j=0; j<photo.getHeight(); j++)
	        		converted.setRGB(i, j, photo.getRGB(i, j));
        	
        	os = new ByteArrayOutputStream();
            ImageIO.write(converted,"png",os);
            return os.toByteArray();
        } catch(Exception e) {
            throw new VinylManagerException(e);
        } finally {
        	closeQuietly(is);
        	closeQuietly(os);
        	System.gc();
        }
	}
	
	/**
	 * Null becomes an empty string; otherwise characters such as <, > and & become HTML 4
	 * entities, so "a<b" gives "a&lt;b".
	 */
	public static String formatHtml(String s) {
		if (s == null)
			return "";
		return StringEscapeUtils.escapeHtml4(s);
	}
	
	/**
	 * Failures are logged rather than thrown. writeByteArrayToFile is the variant that lets
	 * IOException reach the caller.
	 */
	public static void writeFile(File f, byte[] contenu) {
    	OutputStream os = null;
    	try {
			os = new FileOutputStream(f);
			os.write(contenu);
			os.flush();
		} catch (Exception e) {
			VinylManagerLogger.log(e);
		} finally {
			closeQuietly(os);
		}
    	
    }
	
	/**
	 * Returns 0 when from occurs inside to, ignoring case: "abbey" against "Abbey Road" scores 0
	 * instead of its case-sensitive edit distance of 6. Otherwise it returns the case-sensitive
	 * Levenshtein distance. Null on either side counts as empty, and an empty from is contained in
	 * any string, so it always scores 0.
	 */
	public static int distance(String from, String to) {
		if (from == null && to == null)
			return 0;
		
		if (to == null)
			to = "";
		
		if (from == null)
			from = "";
		
		if (to.toLowerCase().contains(from.toLowerCase()))
			return 0;
		
		return StringUtils.getLevenshteinDistance(from, to);
	}
	
	/**
	 * Each stage, parsing the URL, opening, connecting and reading, maps its failure to the same
	 * localised error.download message with the original exception as cause. The whole body is
	 * held in memory.
	 */
	public static byte[] downloadFile(String url) throws VinylManagerException {
		
		URL myurl;
		try {
			myurl = new URL(url);
		} catch (MalformedURLException ex) {
			throw new VinylManagerException(Language.getInstance().get("error.download"), ex);
		}
		
		URLConnection urlConnection;
		try {
			urlConnection = myurl.openConnection();
			// Turns off caches, so every call fetches the resource again.
			urlConnection.setUseCaches(false);
		} catch (IOException ex) {
			throw new VinylManagerException(Language.getInstance().get("error.download"), ex);
		}

		try {
			urlConnection.connect();
		} catch (IOException ex) {
			throw new VinylManagerException(Language.getInstance().get("error.download"), ex);
		}

		InputStream input = null;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		
		try {
			input = urlConnection.getInputStream();
			copy(input, output);
			return output.toByteArray();
		} catch (IOException ex) {
			throw new VinylManagerException(Language.getInstance().get("error.download"), ex);
		} finally {
			closeQuietly(input);
			closeQuietly(output);
		}
		
	}

	/**
	 * UTF-8 must be supported by every Java platform, so the platform-default fallback is only
	 * reached if that lookup throws.
	 */
	private static Charset getDefaultCharset() {
		Charset charset;
		try {
			charset = Charset.forName("UTF-8");
		} catch (IllegalArgumentException ex) {
			VinylManagerLogger.log(ex);
			charset = Charset.defaultCharset();
		}
		return charset;
	}
	
	/**
	 * Builds a CRLF-separated report of heap figures, then non-heap figures, each formatted by
	 * convertInKM. The French explanation lines are part of the returned text. Each
	 * getHeapMemoryUsage call takes a fresh snapshot, so the four figures can come from slightly
	 * different moments.
	 */
	public static String getMemoryUsage() {
	    MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();
	    StringBuilder contenu = new StringBuilder();
	    contenu.append("HEAP MEMORY (application)");
	    contenu.append("\r\n");
	    contenu.append("\tinit : La taille initiale de la mémoire utilisé par l'application (généralement 0, sauf si l'on a utilisé l'option -Xms de la JVM).");
	    contenu.append("\r\n");
	    contenu.append("\tinit : ");
	    contenu.append(convertInKM(memoryBean.getHeapMemoryUsage().getInit()));
	    contenu.append("\r\n");
	    contenu.append("\tused : La quantité de mémoire qui est réellement utilisée par votre application.");
	    contenu.append("\r\n");
	    contenu.append("\tused : ");
	    contenu.append(convertInKM(memoryBean.getHeapMemoryUsage().getUsed()));
	    contenu.append("\r\n");
	    contenu.append("\tcommitted : La quantité de mémoire qui a été réservée auprès du système d'exploitation.");
	    contenu.append("\r\n");
	    contenu.append("\tcommited : ");
	    contenu.append(convertInKM(memoryBean.getHeapMemoryUsage().getCommitted()));
	    contenu.append("\r\n");
	    contenu.append("\tmax : La quantité maximale que la JVM est authorisée à réserver auprès du système d'exploitation (modifiable avec l'option -Xmx de la JVM). Si l'application utilise plus de mémoire cela générera une OutOfMemoryError.");
	    contenu.append("\r\n");
	    contenu.append("\tmax : ");
	    contenu.append(convertInKM(memoryBean.getHeapMemoryUsage().getMax()));
	    contenu.append("\r\n");
	    contenu.append("\r\n");
	    contenu.append("\r\n");
	    contenu.append("NON HEAP MEMORY (JVM)");
	    contenu.append("\r\n");
	    contenu.append("\tinit : ");
	    contenu.append(convertInKM(memoryBean.getNonHeapMemoryUsage().getInit()));
	    contenu.append("\r\n");
	    contenu.append("\tused : ");
	    contenu.append(convertInKM(memoryBean.getNonHeapMemoryUsage().getUsed()));
	    contenu.append("\r\n");
	    contenu.append("\tcommited : ");
	    contenu.append(convertInKM(memoryBean.getNonHeapMemoryUsage().getCommitted()));
	    contenu.append("\r\n");
	    contenu.append("\tmax : ");
	    contenu.append(convertInKM(memoryBean.getNonHeapMemoryUsage().getMax()));
	    contenu.append("\r\n");
	    return contenu.toString();
	}
	
	/**
	 * Shows the raw byte count with rounded KiB and MiB: 5242880 gives "5242880 --> 5120K --> 5M".
	 * A max of -1, which MemoryUsage reports when undefined, gives "-1 --> 0K --> 0M".
	 */
	private static String convertInKM(long cont) {
		double k = cont / 1024d;
		double m = k / 1024d;
		return cont + " --> " + Math.round(k) + "K --> " + Math.round(m) + "M";
	}
	
	/**
	 * Returns null when the clipboard holds no image or its data cannot be read. An Image that is
	 * not a BufferedImage is drawn into a new ARGB image of its reported size.
	 */
	public static BufferedImage getImageFromClipboard() {
		if (isImageInClipboard()) {
			Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
			if (t == null)
				return null;
			try {
				Image i = (Image) t.getTransferData(DataFlavor.imageFlavor);
				if (i instanceof BufferedImage)
					return (BufferedImage) i;
				else {
					BufferedImage newImage = new BufferedImage(i.getWidth(null), i.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		            Graphics2D g = newImage.createGraphics();
		            g.drawImage(i, 0, 0, null);
		            g.dispose();
		            return newImage;
				}
			} catch (UnsupportedFlavorException | IOException ex) {
				VinylManagerLogger.log(ex);
				return null;
			}
		} else
			return null;
	}
	
	/**
	 * An ImageIcon hands over its Image directly. Any other Icon is painted at the origin, with no
	 * component, onto a new RGB image of its declared size, and that image is copied instead.
	 */
	public static void setClipboard(Icon icon) {
		if (icon instanceof ImageIcon)
			setClipboard(((ImageIcon)icon).getImage());
		else {//Icone custom -> cast en image
			BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
			icon.paintIcon(null, image.getGraphics(), 0, 0);
			setClipboard(image);
		}
	}
	
	/**
	 * The image goes to the system clipboard wrapped in ImageSelection; the null owner means no
	 * lostOwnership callback when it is replaced.
	 */
	public static void setClipboard(Image image) {
		ImageSelection imgSel = new ImageSelection(image);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(imgSel, null);
	}
	
	/**
	 * Replaces the content with an empty string selection, which offers no image flavor, so
	 * isImageInClipboard then returns false.
	 */
	public static void clearClipboard() {
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(""), null);
	}
	
	public static boolean isImageInClipboard() {
		Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
		return t != null && t.isDataFlavorSupported(DataFlavor.imageFlavor);
	}

    /**
     * Does nothing for null or where browsing is unsupported. Malformed URIs and launch failures
     * are only logged.
     */
    public static void openUrl(String url) {
    	if (url == null)
    		return;
    	
		if (Desktop.isDesktopSupported()) {
	        Desktop desktop = Desktop.getDesktop();
	        if (desktop.isSupported(Desktop.Action.BROWSE)){
	            try {
	                desktop.browse(new URI(url));
	            } catch (URISyntaxException ex) {
					VinylManagerLogger.log(ex);
				} catch (IOException ex) {
					VinylManagerLogger.log(ex);
				}
	        }
	    }
    }
    
    /**
     * Turns a duration into seconds. Plain digits are already seconds; "m:ss" or "m.ss" is
     * converted, so "3:45" and "3.45" both give 3*60+45 = 225. Null or blank text gives 0.
     */
    public static int getDuree(String text) throws VinylManagerException {
    	if (text == null || text.trim().equals(""))
    		return 0;
    	
    	// With no separator the value is taken as seconds and any int is accepted, negative ones
    	// included, without the range checks of the m:ss form.
    	if (!text.contains(":") && !text.contains(".")) {//integer
    		try {
		    	return Integer.parseInt(text);
		    } catch(NumberFormatException ex) {
		    	throw new VinylManagerException(Language.getInstance().get("error.number.duree.conversion"), ex);
		    }
    	}
    	else {
    		String[] sep;
    		// A colon takes precedence, so "1.2:30" splits into "1.2" and "30" and the minute part
    		// then fails to parse.
    		if (text.contains(":"))
    			sep = text.split(":");
    		else
    			sep = text.split("\\.");
	    	// Exactly two parts are required. split drops trailing empty strings, so "3:" gives
	    	// one part and is rejected, while ":45" gives an empty minute that fails parseInt.
	    	if (sep.length != 2)
	    		throw new VinylManagerException(Language.getInstance().get("error.number.duree.conversion"));
	    	int min = 0, sec = 0;
	    	try {
	    		min = Integer.parseInt(sep[0]);
	    		sec = Integer.parseInt(sep[1]);
	    	} catch(NumberFormatException ex) {
		    	throw new VinylManagerException(Language.getInstance().get("error.number.duree.conversion"), ex);
		    }
	    	if (min < 0)
	    		throw new VinylManagerException(Language.getInstance().get("error.number.duree.conversion"));
	    	if (sec < 0)
	    		throw new VinylManagerException(Language.getInstance().get("error.number.duree.conversion"));
	    	// Seconds must be 0 to 59; minutes have no upper bound, so "90:00" gives 5400.
	    	if (sec >= 60)
	    		throw new VinylManagerException(Language.getInstance().get("error.number.duree.conversion"));
	    	return min*60 + sec;
    	}
    }
    
    /**
     * Desktop support is checked first, so without it any path, even null, fails with
     * error.open.external.file. With support, a null or empty path throws an exception with no
     * message. A missing path or a directory throws error.file.not.exists, with %1 replaced by the
     * absolute path.
     */
    public static void openFile(String path) throws VinylManagerException{
    	if (Desktop.isDesktopSupported()) {
			if (path == null || path.isEmpty())
				throw new VinylManagerException();
			
	    	File f = new File(path);
	    	if (!f.exists() || !f.isFile())
	    		throw new VinylManagerException(Language.getInstance().get("error.file.not.exists").replace("%1", f.getAbsolutePath()));
	    	
	    	try {
	    	    Desktop.getDesktop().open(f);
	    	} catch (Exception ex) {
	    		throw new VinylManagerException(Language.getInstance().get("error.open.external.file"), ex);
	    	}
    	} else
    		throw new VinylManagerException(Language.getInstance().get("error.open.external.file"));
    }
    
    /**
     * Skips null and swallows IOException from close, so finally blocks can pass streams that were
     * never assigned.
     */
    public static void closeQuietly(Closeable c) {
    	if (c != null) {
    		try {
    			c.close();
    		} catch (IOException e) {}//ignored
    	}
    }
    
    /**
     * Copies in 8 KB chunks until read reports end of stream. Neither stream is flushed or closed
     * here; that is left to the caller.
     */
    public static void copy (InputStream in, OutputStream out) throws IOException {
    	byte[] buffer = new byte[8192];
    	int len;
    	while ((len = in.read(buffer)) > 0)
    		out.write(buffer, 0, len);	
    }
    
    /**
     * Unlike writeFile, the IOException reaches the caller; the stream is closed either way.
     */
    public static void writeByteArrayToFile(File f, byte[] content) throws IOException {
    	OutputStream os = null;
    	try {
			os = new FileOutputStream(f);
			os.write(content);
    	} finally {
    		closeQuietly(os);
    	}
    }
    
    /**
     * Same reading as getContenu, but a raw IOException is thrown instead of being wrapped.
     */
    public static byte[] readFile(File f) throws IOException {
    	InputStream is = null;
    	ByteArrayOutputStream os = null;
    	try {
    		is = new FileInputStream(f);
			os = new ByteArrayOutputStream();
			copy(is, os);
			return os.toByteArray();
    	} finally {
    		closeQuietly(is);
    		closeQuietly(os);
    	}
    }
}
