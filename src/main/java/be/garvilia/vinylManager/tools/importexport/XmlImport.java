/*
 * Reads a vinyl collection XML file into a Collection of albums using Commons Digester. The static
 * importXml creates a fresh instance, parse registers the rules and runs them, and getCollection
 * returns what addAlbum gathered. Digester keeps an object stack with the importer at the bottom.
 * Each album, image, disc and track element pushes a new object, its child elements call setters
 * on it with their text, and when it closes the object is handed to its parent. Dates and image
 * files go through two converters registered in the ConvertUtils registry, and parse, rule or I/O
 * failures become a VinylManagerException.
 */
package be.garvilia.vinylManager.tools.importexport;

import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.entities.Collection;
import be.garvilia.vinylManager.entities.Disque;
import be.garvilia.vinylManager.entities.Image;
import be.garvilia.vinylManager.entities.Titre;
import be.garvilia.vinylManager.exceptions.VinylManagerException;
import be.garvilia.vinylManager.properties.Language;
import be.garvilia.vinylManager.tools.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.Converter;
import org.apache.commons.digester.Digester;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XmlImport {

	/**
	 * importe un fichier xml et retourne la collection d'albums retrouvée
	 */
	public static Collection importXml(File f) throws VinylManagerException {
		// Each import uses its own instance, so the collection and path of one call are not shared
		// with another.
		XmlImport importer = new XmlImport();
		importer.parse(f);
		return importer.getCollection();
	}

	/**
	 * Filled only by addAlbum as Digester closes each album element; it starts empty, so a file
	 * with no album elements yields an empty collection.
	 */
	private Collection collection;
	/**
	 * Absolute folder of the XML being parsed, set at the start of parse and read by the image
	 * converter.
	 */
	private String path;

	private XmlImport() {
		collection = new Collection();
	}

	public Collection getCollection() {
		return collection;
	}

	/**
	 * Stores the folder of the XML before any rule runs, because the byte[] converter resolves
	 * image file names against it. A bare relative name is taken from the working folder.
	 */
	public void parse(File f) throws VinylManagerException {
		path = f.getAbsoluteFile().getParent();

		Digester digester = new Digester();
		// Every warning, error and fatal error is rethrown, so the first problem the parser
		// reports stops the import and reaches the SAXException catch below.
		digester.setErrorHandler(new ErrorHandler() {
			@Override
			public void warning(SAXParseException exception)
					throws SAXException {
				throw new SAXException(exception);
			}

			@Override
			public void fatalError(SAXParseException exception)
					throws SAXException {
				throw new SAXException(exception);
			}

			@Override
			public void error(SAXParseException exception) throws SAXException {
				throw new SAXException(exception);
			}
		});
		// The importer sits at the bottom of the object stack, so the set-next rule for
		// collection/album calls addAlbum on it.
		digester.push(this);

		digester.setValidating(false);

		// pas de resolution des entites externes
		try {
			// If a feature cannot be set, the import is aborted instead of parsing with entity
			// resolution left as the parser's default.
			digester.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			digester.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
		} catch (ParserConfigurationException ex) {
			throw new VinylManagerException(
					Language.getInstance().get("xml.import.error"), ex);
		} catch (SAXException ex) {
			throw new VinylManagerException(
					Language.getInstance().get("xml.import.error"), ex);
		}

		// Turns the body text of dateAchat into a Date with the pattern day/month/four-digit year;
		// null or empty text gives null, non-matching text raises IllegalArgumentException, and
		// any target type other than Date is refused.
		class MyDateConverter implements Converter {
			public Object convert(Class clazz, Object value) {
				if (clazz.equals(Date.class)) {
					if (value == null) {
						return null;
					} else {
						String svalue = (String) value;
						if (svalue.isEmpty())
							return null;
						DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
						try {
							return df.parse(svalue);
						} catch (ParseException pe) {
							throw new IllegalArgumentException(pe);
						} catch (ClassCastException cce) {
							throw new IllegalArgumentException(cce);
						}
					}
				} else {
					throw new IllegalArgumentException("Expected Date class");
				}
			}
		}

		// ConvertUtils keeps one registry per process, so this converter is used for every later
		// Date conversion through ConvertUtils, including the CallMethodRule parameter declared as
		// Date.class.
		ConvertUtils.register(new MyDateConverter(), Date.class);

		// le contenu est lu depuis un fichier relatif au dossier du xml
		class MyFileByteArrayConverter implements Converter {
			@Override
			public Object convert(Class clazz, Object value) {
				// Resolves the fichier text as a name under the XML's folder and returns the whole
				// file content; null gives null, while a name outside the folder, a missing file
				// or a directory raises IllegalArgumentException.
				if (clazz.equals(byte[].class)) {
					if (value == null) {
						return null;
					} else {
						String fileName = (String) value;
						fileName = path + File.separator + fileName;

						File f = new File(fileName);
						// For an XML in /data, a fichier of ../etc/x becomes /data/../etc/x, whose
						// canonical form /etc/x fails the check and is refused before any read.
						if (!isInsideFolder(f)) {
							throw new IllegalArgumentException("Invalid file name");
						}
						if (f.exists() && f.isFile()) {
							InputStream is = null;
							ByteArrayOutputStream baos = null;
							try {
								is = new FileInputStream(f);
								baos = new ByteArrayOutputStream();
								Tools.copy(is, baos);
								return baos.toByteArray();
							} catch (IOException ex) {
								throw new IllegalArgumentException(ex);
							} finally {
								// Both streams are closed whether the copy succeeds or fails; on
								// success the byte array has already been taken for the return.
								Tools.closeQuietly(is);
								Tools.closeQuietly(baos);
							}
						} else {
							throw new IllegalArgumentException("File not exists");
						}
					}
				} else {
					throw new IllegalArgumentException("Expected byte[] class");
				}
			}

			/**
			 * Canonical paths remove .. segments and resolve links before the prefix test.
			 */
			private boolean isInsideFolder(File file) {
				try {
					String base = new File(String.valueOf(path))
							.getCanonicalPath();
					// The trailing separator keeps a sibling such as /data2/x from matching the
					// base /data; a root folder already ends with one, so it is not doubled.
					if (!base.endsWith(File.separator))
						base = base + File.separator;
					return file.getCanonicalPath().startsWith(base);
				} catch (IOException ex) {
					throw new IllegalArgumentException(ex);
				}
			}
		}

		// Used for the byte[] parameter of setContenu on images.
		ConvertUtils.register(new MyFileByteArrayConverter(), byte[].class);

		// Object-create pushes a new Album when the element opens and pops it when it closes, so
		// the setter calls below target that album.
		digester.addObjectCreate("collection/album", Album.class);
		// With zero parameters the element's body text is the single argument, passed as a String
		// unless a type array is given.
		digester.addCallMethod("collection/album/artiste", "setArtiste", 0);
		digester.addCallMethod("collection/album/titre", "setTitre", 0);
		digester.addCallMethod("collection/album/compositeur", "setCompositeur",
				0);
		digester.addCallMethod("collection/album/parolier", "setParolier", 0);
		digester.addCallMethod("collection/album/annee", "setAnnee", 0);
		digester.addCallMethod("collection/album/anneeParution",
				"setAnneeParution", 0);
		digester.addCallMethod("collection/album/pays", "setPays", 0);
		digester.addCallMethod("collection/album/commentaire", "setCommentaire",
				0);
		digester.addCallMethod("collection/album/genre", "setGenre", 0);
		digester.addCallMethod("collection/album/editeur", "setEditeur", 0);
		digester.addCallMethod("collection/album/etat", "setEtat", 0);
		digester.addCallMethod("collection/album/musiciens", "setMusiciens", 0);
		digester.addCallMethod("collection/album/chef", "setChef", 0);
		digester.addCallMethod("collection/album/orchestre", "setOrchestre", 0);
		digester.addCallMethod("collection/album/location", "setLocation", 0);
		digester.addCallMethod("collection/album/reference", "setReference", 0);
		digester.addCallMethod("collection/album/cote", "setCote", 0);
		digester.addCallMethod("collection/album/valeur", "setValeur", 0);
		// Typed parameters are converted from the body text through ConvertUtils; Boolean and
		// Integer use its standard converters.
		digester.addCallMethod("collection/album/possede", "setPossede", 0,
				new Class[]{Boolean.class});
		digester.addCallMethod("collection/album/support", "setSupport", 0,
				new Class[]{Integer.class});

		digester.addCallMethod("collection/album/compilation", "setCompilation",
				0, new Class[]{Boolean.class});

		digester.addCallMethod("collection/album/dateAchat", "setDateAchat", 0,
				new Class[]{Date.class});
		// An image is pushed above its album, so nom and fichier set the image, and set-next then
		// hands it to the album through setImageFromXML.
		digester.addObjectCreate("collection/album/image", Image.class);

		digester.addCallMethod("collection/album/image/nom", "setNom", 0);
		digester.addCallMethod("collection/album/image/fichier", "setContenu",
				0, new Class[]{byte[].class});

		digester.addSetNext("collection/album/image", "setImageFromXML");

		digester.addObjectCreate("collection/album/disques/disque",
				Disque.class);
		digester.addCallMethod("collection/album/disques/disque/num", "setNum",
				0, new Class[]{Integer.class});
		digester.addCallMethod("collection/album/disques/disque/disqueEtat",
				"setEtat", 0);
		digester.addCallMethod("collection/album/disques/disque/couleur",
				"setCouleur", 0);
		digester.addCallMethod("collection/album/disques/disque/vitesse",
				"setVitesse", 0, new Class[]{Integer.class});

		digester.addCallMethod("collection/album/disques/disque/taille",
				"setTaille", 0, new Class[]{Integer.class});

		digester.addCallMethod("collection/album/disques/disque/canaux",
				"setCanaux", 0, new Class[]{Integer.class});

		// Tracks under faceA and faceB share the same child rules but are attached to the
		// enclosing Disque through different methods, addTitreToFaceA and addTitreToFaceB.
		digester.addObjectCreate("collection/album/disques/disque/faceA/plage",
				Titre.class);
		digester.addCallMethod(
				"collection/album/disques/disque/faceA/plage/duree",
				"setDuree", 0, new Class[]{Integer.class});
		digester.addCallMethod(
				"collection/album/disques/disque/faceA/plage/numero",
				"setNum", 0, new Class[]{Integer.class});
		digester.addCallMethod(
				"collection/album/disques/disque/faceA/plage/titre", "setNom",
				0);
		digester.addCallMethod(
				"collection/album/disques/disque/faceA/plage/artiste",
				"setArtiste", 0);
		digester.addCallMethod(
				"collection/album/disques/disque/faceA/plage/annee",
				"setAnnee", 0);
		digester.addCallMethod(
				"collection/album/disques/disque/faceA/plage/paroles",
				"setLyrics", 0);

		digester.addSetNext("collection/album/disques/disque/faceA/plage",
				"addTitreToFaceA");

		digester.addObjectCreate("collection/album/disques/disque/faceB/plage",
				Titre.class);
		digester.addCallMethod(
				"collection/album/disques/disque/faceB/plage/duree",
				"setDuree", 0, new Class[]{Integer.class});
		digester.addCallMethod(
				"collection/album/disques/disque/faceB/plage/numero",
				"setNum", 0, new Class[]{Integer.class});
		digester.addCallMethod(
				"collection/album/disques/disque/faceB/plage/titre", "setNom",
				0);
		digester.addCallMethod(
				"collection/album/disques/disque/faceB/plage/artiste",
				"setArtiste", 0);
		digester.addCallMethod(
				"collection/album/disques/disque/faceB/plage/annee",
				"setAnnee", 0);
		digester.addCallMethod(
				"collection/album/disques/disque/faceB/plage/paroles",
				"setLyrics", 0);

		digester.addSetNext("collection/album/disques/disque/faceB/plage",
				"addTitreToFaceB");

		// For one pattern Digester runs end rules in reverse registration order, so set-next runs
		// while the created object is still on top with its parent beneath; each set-next must
		// stay registered after its object-create.
		digester.addSetNext("collection/album/disques/disque", "addDisque");

		digester.addSetNext("collection/album", "addAlbum");

		InputStream is = null;
		try {
			is = new FileInputStream(f);
			// Digester reports exceptions from rules, including those thrown by the converters, as
			// SAXException, which is caught below.
			digester.parse(is);
		} catch (IOException ex) {
			throw new VinylManagerException(
					Language.getInstance().get("xml.import.error"), ex);
		} catch (SAXException ex) {
			throw new VinylManagerException(
					Language.getInstance().get("xml.import.error"), ex);
		} finally {
			// Closes the input whether parsing succeeds or fails; is stays null if the file cannot
			// be opened.
			Tools.closeQuietly(is);
		}
	}

	/**
	 * Called by the set-next rule for each closed album, in document order.
	 */
	public void addAlbum(Album a) {
		collection.getAlbums().add(a);
	}
}
