/*
 * Builds PDF listings of a collection with JasperReports, in a short and a long layout. Each
 * public generator puts a localized title under TITRE and passes a data source built from the
 * collection to generateDocument. That method loads a precompiled .jasper file from the classpath
 * folder jrxml under this package, fills it and exports the result to PDF in memory. createJasper
 * compiles the .jrxml sources into .jasper files under a src directory relative to the working
 * directory, while generation reads them through the classpath.
 */
package be.garvilia.vinylManager.pdf;

import be.garvilia.vinylManager.entities.Collection;
import be.garvilia.vinylManager.exceptions.VinylManagerException;
import be.garvilia.vinylManager.pdf.datasources.ListeCourt;
import be.garvilia.vinylManager.pdf.datasources.ListeLong;
import be.garvilia.vinylManager.properties.Language;
import be.garvilia.vinylManager.tools.Tools;
import be.garvilia.vinylManager.tools.log.VinylManagerLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRPdfExporter;

/**
 * Fabrique de documents PDF listant les vinyles de la collection.
 */
public class ReportGenerator {

	
	private static String jrxmlPath = null;

	static {
		// Gives a classpath-absolute folder such as "/be/garvilia/vinylManager/pdf/jrxml/". The
		// leading slash makes getResourceAsStream resolve from the classpath root, and the dot is
		// escaped because replaceAll takes a regex.
		jrxmlPath = "/" + ReportGenerator.class.getPackage().getName().replaceAll("\\.", "/") + "/jrxml/";
	}

	public static void createJasper() {
		try {
			// replace treats "." literally, so this yields
			// "src/be/garvilia/vinylManager/pdf/jrxml/" with the platform's separator.
			String path = "src" + File.separator + ReportGenerator.class.getPackage().getName().replace(".", File.separator);
			
			path += File.separator + "jrxml" + File.separator;
			
			JasperCompileManager.compileReportToFile(path + "ListeVinyleCourt.jrxml", path + "ListeVinyleCourt.jasper");
			JasperCompileManager.compileReportToFile(path + "ListeVinyleLong.jrxml", path + "ListeVinyleLong.jasper");

		}
		catch (JRException ex) {
			// A compile failure is only logged, and when the short report fails, the long one is
			// not compiled.
			VinylManagerLogger.log(ex);
		}
	}
	
	private static byte[] generateDocument(String documentName, Map reportParameters, JRDataSource jrds) throws JRException {
		InputStream reportIS = ReportGenerator.class.getResourceAsStream(jrxmlPath + documentName + ".jasper");

		/* remplir les parametres du rapport */
		JasperPrint jasperPrint;
		try {
			jasperPrint = JasperFillManager.fillReport(reportIS, reportParameters, jrds);
		}
		catch (JRException ex) {
			throw ex;
		}
		finally {
			// The stream is closed whether filling succeeds or fails, and the JRException reaches
			// the caller unchanged.
			Tools.closeQuietly(reportIS);
		}

		/* transformer en PDF */
		JRPdfExporter exporter = new JRPdfExporter();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, baos);
		exporter.exportReport();

		// The returned array is a copy of the buffer, so closing the stream afterwards leaves it
		// intact.
		byte[] ret = baos.toByteArray();

		Tools.closeQuietly(baos);
		return ret;
	}

	public static byte[] genererRapportCourt(Collection collection) throws VinylManagerException {

		Map<String, String> parameters = new HashMap<String, String>();
		// The title text comes from the language key pdf.titre.
		parameters.put("TITRE", Language.getInstance().get("pdf.titre"));

		try {
			return generateDocument("ListeVinyleCourt", parameters, new ListeCourt(collection));
		}
		catch (JRException ex) {
			VinylManagerLogger.log(ex);
			// After logging, the error is wrapped with a localized message, so callers handle only
			// VinylManagerException.
			throw new VinylManagerException(Language.getInstance().get("pdf.error"), ex);
		}
	}

	public static byte[] genererRapportLong(Collection collection) throws VinylManagerException {

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("TITRE", Language.getInstance().get("pdf.titre"));

		try {

			// The long layout follows the same steps as the short one, using the ListeVinyleLong
			// report and a ListeLong data source.
			return generateDocument("ListeVinyleLong", parameters, new ListeLong(collection));
		}
		catch (JRException ex) {
			VinylManagerLogger.log(ex);
			throw new VinylManagerException(Language.getInstance().get("pdf.error"), ex);
		}
	}
}
