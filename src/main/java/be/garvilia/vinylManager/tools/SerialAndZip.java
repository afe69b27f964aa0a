package be.garvilia.vinylManager.tools;

import be.garvilia.vinylManager.exceptions.VinylManagerException;
import be.garvilia.vinylManager.properties.Language;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Classe servant à enregistrer/lire un fichier VinylManager
 */
public class SerialAndZip {
	private static final int BUFFER = 2048;

	/**
	 * Deserialization accepts only application classes and java.* classes; any other class in the
	 * stream is rejected and load fails.
	 */
	private static final ObjectInputFilter LOAD_FILTER = ObjectInputFilter.Config
			.createFilter("be.garvilia.vinylManager.**;java.**;!*");

	/**
	 * Enregistre une collection dans le fichier passé en paramètre
	 * 
	 * @param o
	 *            Collection à enregistrer dans le fichier
	 * @param f
	 *            File fichier à écrire
	 * @throws VinylManagerException
	 *             Erreur rencontrée en essayant d'écrire ou de lire le fichier
	 */
	public static void save(Object o, File f) throws VinylManagerException {

		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		FileOutputStream dest = null;
		CheckedOutputStream checksum = null;
		BufferedOutputStream buff = null;
		ZipOutputStream out = null;
		ByteArrayInputStream fi = null;
		BufferedInputStream buffi = null;
		try {
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(o);
			oos.flush();
			baos.flush();

			dest = new FileOutputStream(f.getAbsolutePath());
			checksum = new CheckedOutputStream(dest, new CRC32());
			buff = new BufferedOutputStream(checksum);
			out = new ZipOutputStream(buff);

			out.setMethod(ZipOutputStream.DEFLATED);
			out.setLevel(Deflater.BEST_COMPRESSION);

			byte[] data = new byte[BUFFER];

			fi = new ByteArrayInputStream(baos.toByteArray());
			buffi = new BufferedInputStream(fi, BUFFER);

			ZipEntry entry = new ZipEntry("temp.file");

			out.putNextEntry(entry);

			int count;
			while ((count = buffi.read(data, 0, BUFFER)) != -1) {
				out.write(data, 0, count);
			}

			out.closeEntry();
			// Fermé ici, pour qu'une erreur en écrivant la fin du zip fasse échouer l'enregistrement
			out.close();

		} catch (IOException ex) {
			throw new VinylManagerException(Language.getInstance().get("error.save.message"), ex);
		} catch (Exception ex) {
			throw new VinylManagerException(Language.getInstance().get("error.save.message"), ex);
		} finally {
			Tools.closeQuietly(buffi);
			Tools.closeQuietly(fi);
			Tools.closeQuietly(out);
			Tools.closeQuietly(buff);
			Tools.closeQuietly(checksum);
			Tools.closeQuietly(dest);
			Tools.closeQuietly(oos);
			Tools.closeQuietly(baos);
		}
	}

	/**
	 * Lie le fichier passé en paramètre et charge la collection
	 * 
	 * @param f
	 *            Fichier à charger
	 * @return Object Collection lue dans le fichier
	 * @throws VinylManagerException
	 *             Erreur rencontrée en essayant d'écrire ou de lire le fichier
	 */
	public static Object load(File f) throws VinylManagerException {
		BufferedOutputStream dest = null;
		FileInputStream fis = null;
		BufferedInputStream buffi = null;
		ZipInputStream zis = null;
		ByteArrayOutputStream baos = null;
		InputStream is = null;
		ObjectInputStream ois = null;
		try {
			dest = null;

			fis = new FileInputStream(f.getAbsolutePath());
			buffi = new BufferedInputStream(fis);
			zis = new ZipInputStream(buffi);

			// Un seul fichier dans le zip
			zis.getNextEntry();

			byte[] data = new byte[BUFFER];

			baos = new ByteArrayOutputStream();
			dest = new BufferedOutputStream(baos, BUFFER);

			int count;
			while ((count = zis.read(data, 0, BUFFER)) != -1) {
				dest.write(data, 0, count);
			}

			dest.flush();

			is = new ByteArrayInputStream(baos.toByteArray());
			ois = new ObjectInputStream(is);
			// The filter must be set before readObject, since it cannot be installed once reading
			// has begun.
			ois.setObjectInputFilter(LOAD_FILTER);
			return ois.readObject();
		} catch (IOException ex) {
			throw new VinylManagerException(Language.getInstance().get("error.open.message"), ex);
		} catch (ClassNotFoundException ex) {
			throw new VinylManagerException(Language.getInstance().get("error.open.message"), ex);
		} catch (Exception ex) {
			throw new VinylManagerException(Language.getInstance().get("error.open.message"), ex);
		} finally {
			Tools.closeQuietly(ois);
			Tools.closeQuietly(is);
			Tools.closeQuietly(baos);
			Tools.closeQuietly(zis);
			Tools.closeQuietly(buffi);
			Tools.closeQuietly(fis);
			Tools.closeQuietly(dest);
		}
	}
}
