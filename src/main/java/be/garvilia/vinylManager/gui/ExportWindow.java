/*
 * Lets the user pick one of six export formats and then drives the chosen export: OK calls
 * exporter, which opens the matching chooser method, except for the table option, which hands off
 * to TableExportGui. Each chooser saves the chosen folder under the "export.path" preference,
 * fixes the file extension, asks before overwriting, and then calls one exporter method. Each
 * exporter method calls preExport on the event thread, runs the controller export on a new thread
 * and then calls postExport. postExport reads the shared exception field to decide whether to
 * close the window or show the error. The main window stays disabled while this window is in
 * charge.
 */
package be.garvilia.vinylManager.gui;

import be.garvilia.vinylManager.controller.Controller;
import be.garvilia.vinylManager.exceptions.VinylManagerException;
import be.garvilia.vinylManager.gui.icon.Icons;
import be.garvilia.vinylManager.properties.Language;
import be.garvilia.vinylManager.properties.Preferences;
import be.garvilia.vinylManager.tools.WaitThread;
import be.garvilia.vinylManager.tools.filter.FileFilterDirectory;
import be.garvilia.vinylManager.tools.filter.FileFilterPDF;
import be.garvilia.vinylManager.tools.filter.FileFilterVM;
import be.garvilia.vinylManager.tools.filter.FileFilterXML;
import be.garvilia.vinylManager.tools.log.VinylManagerLogger;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Fenêtre de choix de formats d'export. On peut choisir entre XML, PDF court, PDF long, HTML, table ou VM Lite.
 */
public class ExportWindow extends JFrame {
	private static final long serialVersionUID = 396612L;
	private Controller controller;
	/**
	 * All six boxes share this group, so they act as radio buttons: selecting one clears the
	 * others, and box1 (XML) starts selected, so at most one branch of exporter runs per click.
	 */
	private CheckboxGroup groupe = new CheckboxGroup();
	private Checkbox box1 = new Checkbox(Language.getInstance().get("export.xml"), groupe, true);
	private Checkbox box2 = new Checkbox(Language.getInstance().get("export.pdf.court"), groupe, false);
	private Checkbox box3 = new Checkbox(Language.getInstance().get("export.pdf.long"), groupe, false);
	private Checkbox box4 = new Checkbox(Language.getInstance().get("export.html"), groupe, false);
	private Checkbox box5 = new Checkbox(Language.getInstance().get("export.table"), groupe, false);
	private Checkbox box6 = new Checkbox(Language.getInstance().get("export.vm.lite"), groupe, false);

	//boutons
	private JButton ok = new JButton(Language.getInstance().get("button.valider"));
	private JButton cancel = new JButton(Language.getInstance().get("button.annuler"));

	//Wait thread
	private WaitThread waitThread;

	/**
	 * Constructeur par défaut inutilisé.
	 */
	@SuppressWarnings("unused")
	private ExportWindow() {
	}

	/**
	 * Constructeur normal utilisé.
	 * 
	 * @param controller Controller
	 */
	public ExportWindow(Controller controller) {
		super(Language.getInstance().get("export.window.title"));
		this.controller = controller;
		setIconImage(Icons.getInstance().icon.getImage());
		// Within this class the main window is enabled again only by cancel or by postExport after
		// a successful export; the table option hands control to TableExportGui without enabling
		// it.
		MainWindow.getInstance().setEnabled(false);
		setSize(550, 160);
		setLocationRelativeTo(null);
		setResizable(false);
		// The title-bar close button is ignored, so the user has to leave through cancel, which is
		// the path that enables the main window again.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		putElements();
		setVisible(true);
	}

	/**
	 * Ajout de tous les éléments graphiques de la fenêtre d'export.
	 */
	private void putElements() {
		Container c = this.getContentPane();
		// With no layout manager, every component below is placed in absolute pixels by setBounds,
		// so changing the 550x160 size means adjusting these bounds by hand.
		c.setLayout(null);
		c.setSize(550, 160);

		///GUI///
		JLabel choixL = new JLabel(Language.getInstance().get("export.choix") + " :");
		choixL.setBounds(5, 5, 150, 20);
		c.add(choixL);
		box1.setBounds(155, 10, 200, 15);
		box2.setBounds(155, 25, 200, 15);
		box3.setBounds(155, 40, 200, 15);
		box4.setBounds(155, 55, 200, 15);
		box5.setBounds(155, 70, 300, 15);
		box6.setBounds(155, 85, 300, 15);
		c.add(box1);
		c.add(box2);
		c.add(box3);
		c.add(box4);
		c.add(box5);
		c.add(box6);

		ok.setBounds(380, 5, 100, 25);
		c.add(ok);
		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				exporter();
			}
		});

		cancel.setBounds(380, 35, 100, 25);
		c.add(cancel);
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
				MainWindow.getInstance().setEnabled(true);
			}
		});
	}

	/**
	 * Appele la bonne finxtion d'export depuis le GUI grace au liste de checkbox et initialise l'export.
	 */
	private void exporter() {
		// Each format has its own if, but because of the shared group only one of these calls
		// happens on a given click.
		if (box1.getState()) {
			//Xml
			choixFichierExportXml();
		}
		if (box2.getState()) {
			//Pdf court
			choixFichierExportPdfShort();
		}
		if (box3.getState()) {
			//Pdf long
			choixFichierExportPdfLong();
		}
		if (box4.getState()) {
			//Html
			choixFichierExportHtml();
		}
		if (box5.getState()) {
			//Table
			displayTableExport();
		}
		if (box6.getState()) {
			//Vm lite
			choixFichierExportVmLite();
		}
	}

	/**
	 * Affiche l'interface graphique TableExportGui.
	 */
	private void displayTableExport() {
		// This window is closed first and the table window is registered with the main window
		// through setOpenWindow; the main window is not enabled here.
		dispose();
		TableExportGui teg = new TableExportGui(controller);
		MainWindow.getInstance().setOpenWindow(teg);
	}

	/**
	 * Choix du répertoire pour l'export html.
	 */
	private void choixFichierExportHtml() {
		try {
			// Disabling this frame while the chooser is open prevents a second OK click; it is
			// enabled again as soon as the dialog returns, whatever the answer.
			setEnabled(false);
			// The chooser opens in the last export folder saved under "export.path", or in the
			// user's home directory when none has been saved yet.
			JFileChooser fc = new JFileChooser(Preferences.getInstance().get("export.path", System.getProperty("user.home")));
			fc.setDialogTitle(Language.getInstance().get("export.dialog.title"));
			fc.setMultiSelectionEnabled(false);
			fc.setAcceptAllFileFilterUsed(false);
			fc.setFileFilter(new FileFilterDirectory());
			// HTML export writes into a folder, so only directories can be picked and an open
			// dialog is used rather than a save dialog.
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

			int res = fc.showOpenDialog(this);
			setEnabled(true);
			File f;
			if (res == JFileChooser.APPROVE_OPTION) {
				f = fc.getSelectedFile();
				// A typed path that does not exist, or that names a file, gets the error window
				// instead of an export; no folder is created.
				if (f.exists()) {
					if (f.isDirectory()) {
						// The folder is saved as the next start directory before any prompt, so it
						// is kept even if the user then declines to overwrite.
						Preferences.getInstance().set("export.path", f.getAbsolutePath());
						// An empty folder is exported into at once; otherwise the user must answer
						// yes to the prompt, and no or closing the prompt cancels the export.
						if (f.listFiles().length == 0) {
							exporterHtml(f);
						} else {
							int result = JOptionPane.showConfirmDialog(this,
									Language.getInstance().get("export.html.not.empty.dialog").replace("%1", f.getName()),
									Language.getInstance().get("export.overwrite.title"), JOptionPane.YES_NO_OPTION);
							switch (result) {
							case JOptionPane.YES_OPTION:
								exporterHtml(f);
								break;
							default:
								break;
							}
						}
					} else {
						new ErrorWindow(this, Language.getInstance().get("error.export.message"));
					}
				} else {
					new ErrorWindow(this, Language.getInstance().get("error.export.message"));
				}
			}
		} catch (Exception e) {
			VinylManagerLogger.log(e);
			new ErrorWindow(this, Language.getInstance().get("error.export.message"), e);
		}
	}

	/**
	 * Choix du fichier pour l'export xml.
	 */
	private void choixFichierExportXml() {
		try {
			setEnabled(false);
			JFileChooser fc = new JFileChooser(Preferences.getInstance().get("export.path", System.getProperty("user.home")));
			fc.setDialogTitle(Language.getInstance().get("export.dialog.title"));
			fc.setMultiSelectionEnabled(false);
			fc.setAcceptAllFileFilterUsed(false);
			fc.setFileFilter(new FileFilterXML());

			int res = fc.showSaveDialog(this);
			setEnabled(true);
			File f;
			if (res == JFileChooser.APPROVE_OPTION) {
				f = fc.getSelectedFile();
				// The parent folder is saved rather than the file itself, so the next chooser
				// opens beside the file just written.
				Preferences.getInstance().set("export.path", f.getParentFile().getAbsolutePath());
				// The suffix test ignores case: "list.XML" is kept as is, while "list" becomes
				// "list.xml". The existence check below then runs on that final name, so the
				// overwrite prompt concerns the file that will actually be written.
				if (!f.getAbsolutePath().toLowerCase().endsWith(".xml")) {
					f = new File(f.getAbsolutePath() + ".xml");
				}

				if (f.exists()) {
					int result = JOptionPane.showConfirmDialog(this, Language.getInstance().get("export.overwrite.dialog").replace("%1", f.getName()),
							Language.getInstance().get("export.overwrite.title"), JOptionPane.YES_NO_OPTION);
					switch (result) {
					case JOptionPane.YES_OPTION:
						exporterXML(f);
						break;
					default:
						break;
					}
				} else {
					exporterXML(f);
				}
			}
		} catch (Exception e) {
			VinylManagerLogger.log(e);
			new ErrorWindow(this, Language.getInstance().get("error.export.message"), e);
		}
	}

	/**
	 * Choix du fichier pour l'export vm lite.
	 */
	private void choixFichierExportVmLite() {
		// The same flow as the XML export, but the suffix is ".vm": "backup" becomes "backup.vm".
		try {
			setEnabled(false);
			JFileChooser fc = new JFileChooser(Preferences.getInstance().get("export.path", System.getProperty("user.home")));
			fc.setDialogTitle(Language.getInstance().get("export.dialog.title"));
			fc.setMultiSelectionEnabled(false);
			fc.setAcceptAllFileFilterUsed(false);
			fc.setFileFilter(new FileFilterVM());

			int res = fc.showSaveDialog(this);
			setEnabled(true);
			File f;
			if (res == JFileChooser.APPROVE_OPTION) {
				f = fc.getSelectedFile();
				Preferences.getInstance().set("export.path", f.getParentFile().getAbsolutePath());
				if (!f.getAbsolutePath().toLowerCase().endsWith(".vm")) {
					f = new File(f.getAbsolutePath() + ".vm");
				}

				if (f.exists()) {
					int result = JOptionPane.showConfirmDialog(this, Language.getInstance().get("export.overwrite.dialog").replace("%1", f.getName()),
							Language.getInstance().get("export.overwrite.title"), JOptionPane.YES_NO_OPTION);
					switch (result) {
					case JOptionPane.YES_OPTION:
						exporterVmLite(f);
						break;
					default:
						break;
					}
				} else {
					exporterVmLite(f);
				}
			}
		} catch (Exception e) {
			VinylManagerLogger.log(e);
			new ErrorWindow(this, Language.getInstance().get("error.export.message"), e);
		}
	}

	/**
	 * Choix du fichier pour l'export pdf court.
	 */
	private void choixFichierExportPdfShort() {
		// The same flow as the XML export with the ".pdf" suffix; here the default branch has no
		// break, which has the same effect because it is the last case.
		try {
			setEnabled(false);
			JFileChooser fc = new JFileChooser(Preferences.getInstance().get("export.path", System.getProperty("user.home")));
			fc.setDialogTitle(Language.getInstance().get("export.dialog.title"));
			fc.setMultiSelectionEnabled(false);
			fc.setAcceptAllFileFilterUsed(false);
			fc.setFileFilter(new FileFilterPDF());

			int res = fc.showSaveDialog(this);
			setEnabled(true);
			File f;
			if (res == JFileChooser.APPROVE_OPTION) {
				f = fc.getSelectedFile();
				Preferences.getInstance().set("export.path", f.getParentFile().getAbsolutePath());
				if (!f.getAbsolutePath().toLowerCase().endsWith(".pdf")) {
					f = new File(f.getAbsolutePath() + ".pdf");
				}

				if (f.exists()) {
					int result = JOptionPane.showConfirmDialog(this, Language.getInstance().get("export.overwrite.dialog").replace("%1", f.getName()),
							Language.getInstance().get("export.overwrite.title"), JOptionPane.YES_NO_OPTION);
					switch (result) {
					case JOptionPane.YES_OPTION:
						exportPdfCourt(f);
						break;
					default:
					}
				} else {
					exportPdfCourt(f);
				}
			}
		} catch (Exception e) {
			VinylManagerLogger.log(e);
			new ErrorWindow(this, Language.getInstance().get("error.export.message"), e);
		}
	}

	/**
	 * Choix du fichier pour l'export pdf long.
	 */
	private void choixFichierExportPdfLong() {
		// This shares the PDF filter and the ".pdf" suffix with the short PDF export; only the
		// final call to exportPdfLong differs.
		try {
			setEnabled(false);
			JFileChooser fc = new JFileChooser(Preferences.getInstance().get("export.path", System.getProperty("user.home")));
			fc.setDialogTitle(Language.getInstance().get("export.dialog.title"));
			fc.setMultiSelectionEnabled(false);
			fc.setAcceptAllFileFilterUsed(false);
			fc.setFileFilter(new FileFilterPDF());

			int res = fc.showSaveDialog(this);
			setEnabled(true);
			File f;
			if (res == JFileChooser.APPROVE_OPTION) {
				f = fc.getSelectedFile();
				Preferences.getInstance().set("export.path", f.getParentFile().getAbsolutePath());
				if (!f.getAbsolutePath().toLowerCase().endsWith(".pdf")) {
					f = new File(f.getAbsolutePath() + ".pdf");
				}

				if (f.exists()) {
					int result = JOptionPane.showConfirmDialog(this, Language.getInstance().get("export.overwrite.dialog").replace("%1", f.getName()),
							Language.getInstance().get("export.overwrite.title"), JOptionPane.YES_NO_OPTION);
					switch (result) {
					case JOptionPane.YES_OPTION:
						exportPdfLong(f);
						break;
					default:
						break;
					}
				} else {
					exportPdfLong(f);
				}
			}
		} catch (Exception e) {
			VinylManagerLogger.log(e);
			new ErrorWindow(this, Language.getInstance().get("error.export.message"), e);
		}
	}

	/**
	 * Cleared in preExport, set by the export threads on failure, and read in postExport to decide
	 * between closing and showing an error.
	 */
	private VinylManagerException exception = null;

	/**
	 * Appele par un des thread d'export.
	 * 
	 * @param exception VinylManagerException
	 */
	public void setException(VinylManagerException exception) {
		// This is public so that export threads can record a failure that postExport reads later.
		this.exception = exception;
	}

	/**
	 * Appelé pour le lancement des boite d'attente.
	 */
	private void preExport() {
		// Each export starts a new WaitThread, which postExport later stops through arrete.
		waitThread = new WaitThread();
		waitThread.start();
		// Every button and option is disabled, so no second export or cancel can start while this
		// one is running.
		ok.setEnabled(false);
		cancel.setEnabled(false);
		box1.setEnabled(false);
		box2.setEnabled(false);
		box3.setEnabled(false);
		box4.setEnabled(false);
		box5.setEnabled(false);
		box6.setEnabled(false);
		// Clearing the field discards the failure of an earlier attempt, so postExport judges only
		// this run.
		setException(null);
	}

	/**
	 * Appelé pour la réactivation des composants.
	 */
	private void postExport() {
		ok.setEnabled(true);
		cancel.setEnabled(true);
		box1.setEnabled(true);
		box2.setEnabled(true);
		box3.setEnabled(true);
		box4.setEnabled(true);
		box5.setEnabled(true);
		box6.setEnabled(true);
		// The wait display is stopped before either outcome below, so it never stays up over the
		// error window.
		waitThread.arrete();

		// When the export succeeds, the window closes and the main window is enabled again. When
		// it fails, the window stays open with its controls enabled again, so the user can retry
		// or cancel.
		if (exception == null) {
			dispose();
			MainWindow.getInstance().setEnabled(true);
		} else {
			new ErrorWindow(this, Language.getInstance().get("error.export.message"), exception);
		}
	}

	/**
	 * Exporte au format html.
	 * 
	 * @param f File
	 */
	private void exporterHtml(final File f) {

		preExport();
		// The export runs off the event thread so the wait window can show. postExport runs after
		// the controller call whether or not it throws VinylManagerException.
		new Thread() {
			@Override
			public void run() {
				try {
					controller.exporterHtml(f);
				} catch (VinylManagerException ex) {
					VinylManagerLogger.log(ex);
					setException(ex);
				}
				postExport();
			}
		}.start();
	}

	/**
	 * Exporte au format xml.
	 * 
	 * @param f File
	 */
	private void exporterXML(final File f) {
		// This call has no catch because it throws no checked exception, so the exception field
		// stays null from preExport, and postExport closes the window once the export returns.
		preExport();
		new Thread() {
			@Override
			public void run() {
				controller.exporterXML(f);
				postExport();
			}
		}.start();
	}

	/**
	 * Exporte au format vmlite.
	 * 
	 * @param f File
	 */
	private void exporterVmLite(final File f) {
		preExport();
		// The error is shown here directly instead of going through setException. The exception
		// field therefore stays null, and postExport closes the window after opening the error
		// window. The finally block runs postExport on every outcome.
		new Thread() {
			@Override
			public void run() {
				try {
					controller.exporterVmLite(f);
				} catch (VinylManagerException ex) {
					VinylManagerLogger.log(ex);
					new ErrorWindow(ExportWindow.this, Language.getInstance().get("error.export.message"), ex);
				} finally {
					postExport();
				}
			}
		}.start();
	}

	/**
	 * Exporte au format pdf court.
	 * 
	 * @param f File
	 * @throws VinylManagerException 
	 */
	private void exportPdfCourt(final File f) throws VinylManagerException {
		// A failure is stored through setException, so postExport leaves the window open and shows
		// the error.
		preExport();
		new Thread() {
			@Override
			public void run() {
				try {
					controller.exportPdfCourt(f);
				} catch (VinylManagerException ex) {
					VinylManagerLogger.log(ex);
					setException(ex);
				}
				postExport();
			}
		}.start();
	}

	/**
	 * Exporte au format pdf long.
	 * 
	 * @param f File
	 * @throws VinylManagerException 
	 */
	private void exportPdfLong(final File f) throws VinylManagerException {
		// A VinylManagerException from the long PDF export is caught inside the thread and stored,
		// so the calling chooser never receives it; postExport then shows it and keeps the window
		// open.
		preExport();
		new Thread() {
			@Override
			public void run() {
				try {
					controller.exportPdfLong(f);
				} catch (VinylManagerException ex) {
					VinylManagerLogger.log(ex);
					setException(ex);
				}
				postExport();
			}
		}.start();
	}
}
