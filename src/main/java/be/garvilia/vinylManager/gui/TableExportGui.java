/*
 * Builds a fixed-size export settings window where the user picks which table fields to export,
 * orders them, chooses CSV or Excel and a target file. The chosen fields are restored from the
 * "export.table.fields" preference as enum names joined by ";", and are saved back in the same
 * form when Exporter is pressed. After that, choixFichierExport asks for the file and handles the
 * extension and overwrite questions, then exporter runs controller.exportTable on a separate
 * thread. preExport and postExport wrap that thread with the wait display and the error check. The
 * main window stays disabled from construction until Cancel or a successful export re-enables it.
 */
package be.garvilia.vinylManager.gui;

import be.garvilia.vinylManager.controller.Controller;
import be.garvilia.vinylManager.exceptions.VinylManagerException;
import be.garvilia.vinylManager.gui.icon.Icons;
import be.garvilia.vinylManager.properties.Language;
import be.garvilia.vinylManager.properties.Preferences;
import be.garvilia.vinylManager.tools.WaitThread;
import be.garvilia.vinylManager.tools.filter.FileFilterCSV;
import be.garvilia.vinylManager.tools.filter.FileFilterXLSX;
import be.garvilia.vinylManager.tools.importexport.TableFormatExportField;
import be.garvilia.vinylManager.tools.log.VinylManagerLogger;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Fenetre de parametrage d'export
 */
public class TableExportGui extends JFrame {

	private static final long serialVersionUID = 51603320945678L;
	
	private Controller controller;
	private WaitThread waitThread;
	
	/**
	 * Constructeur de la fenetre d'export
	 * @param c Controller
	 */
	public TableExportGui(Controller c) {
		super(Language.getInstance().get("export.window.title"));
		this.controller = c;
		setIconImage(Icons.getInstance().icon.getImage());
		// Disabling the main window makes this frame act as a modal dialog, so every path that
		// closes it must re-enable the main window.
		MainWindow.getInstance().setEnabled(false);
		setSize(710, 520);
		setLocationRelativeTo(null);
		setResizable(false);
		// The title-bar close does nothing, so the main window cannot be left disabled; Cancel and
		// a successful export are the only ways out.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		putElements();
		setVisible(true);
	}

	/**
	 * Cree les elements de l'interface
	 */
	private void putElements() {
		Container c = getContentPane();
		// With a null layout, every component is placed by absolute bounds that match the 710x520
		// size, which is why the frame is not resizable.
		c.setLayout(null);
		c.setSize(710, 520);
		
		DefaultListModel<TableFormatExportField> dlmGauche = new DefaultListModel<TableFormatExportField>();
		JList<TableFormatExportField> listG = new JList<TableFormatExportField>(dlmGauche);
		JScrollPane listGSP = new JScrollPane(listG);
		
		DefaultListModel<TableFormatExportField> dlmDroite = new DefaultListModel<TableFormatExportField>();
		JList<TableFormatExportField> listD = new JList<TableFormatExportField>(dlmDroite);
		JScrollPane listDSP = new JScrollPane(listD);
		
		// An empty preference splits into a single empty string, which matches no field, so on
		// first use every field starts in the left list.
		List<String> selectedFields = Arrays.asList(Preferences.getInstance().get("export.table.fields", "").split(";"));
		
		// The left list keeps the enum's declaration order and holds every field not named in the
		// preference.
		for(TableFormatExportField field : TableFormatExportField.values()) {
			if(!selectedFields.contains(field.name())) {
				dlmGauche.addElement(field);
			}
		}
		// The right list follows the saved order; saved names that match no enum constant are
		// skipped.
		for(String selected : selectedFields) {
			for(TableFormatExportField field : TableFormatExportField.values()) {
				if(field.name().equals(selected)) {
					dlmDroite.addElement(field);
					break;
				}
			}
		}
		
		JLabel possibles = new JLabel("Champs possibles");
		possibles.setBounds(10, 10, 200, 20);
		c.add(possibles);
		
		JLabel selections = new JLabel("Champs sélectionnés");
		selections.setBounds(350, 10, 200, 20);
		c.add(selections);
		
		listGSP.setBounds(10, 40, 300, 370);
		c.add(listGSP);
		listDSP.setBounds(350, 40, 300, 370);
		c.add(listDSP);
		
		JButton moveRight = new JButton(Icons.getInstance().rightArrow);
		JButton moveLeft = new JButton(Icons.getInstance().leftArrow);
		
		moveRight.setBounds(317, 50, 25, 25);
		moveLeft.setBounds(317, 100, 25, 25);
		c.add(moveRight);
		c.add(moveLeft);
		
		JButton up = new JButton(Icons.getInstance().up);
		JButton down = new JButton(Icons.getInstance().down);
		
		up.setBounds(660, 50, 25, 25);
		down.setBounds(660, 100, 25, 25);
		c.add(up);
		c.add(down);
		
		listG.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A left double-click does the same move as the right-arrow button; it acts on
				// whatever item the first click selected.
				if(SwingUtilities.isLeftMouseButton(e) && e.getClickCount()==2) {
					TableFormatExportField sel = listG.getSelectedValue();
					if(sel!=null) {
						dlmGauche.removeElement(sel);
						dlmDroite.addElement(sel);
					}
				}
			}
		});
		moveRight.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TableFormatExportField sel = listG.getSelectedValue();
				if(sel!=null) {
					dlmGauche.removeElement(sel);
					dlmDroite.addElement(sel);
				}
			}
		});
		
		listD.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if(SwingUtilities.isLeftMouseButton(e) && e.getClickCount()==2) {
					TableFormatExportField sel = listD.getSelectedValue();
					if(sel!=null) {
						dlmDroite.removeElement(sel);
						dlmGauche.addElement(sel);
					}
				}
			}
		});
		moveLeft.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TableFormatExportField sel = listD.getSelectedValue();
				if(sel!=null) {
					dlmDroite.removeElement(sel);
					dlmGauche.addElement(sel);
				}
			}
		});
		
		up.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TableFormatExportField sel = listD.getSelectedValue();
				if(sel!=null) {
					// The item is removed and reinserted at the target index, with index 0 left
					// unchanged. For example, in [A,B,C] with B selected, index becomes 0, removal
					// gives [A,C] and insertion gives [B,A,C].
					int index = dlmDroite.indexOf(sel);
					if(index>0) {
						index--;
					}
					dlmDroite.removeElement(sel);
					dlmDroite.add(index, sel);
					listD.setSelectedIndex(index);
				}
			}
		});
		down.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TableFormatExportField sel = listD.getSelectedValue();
				if(sel!=null) {
					int index = dlmDroite.indexOf(sel);
					// The last item keeps its index; since the model shrinks by one on removal,
					// reinserting at that index appends it again. For example, B in [A,B,C] moves
					// to index 2, giving [A,C,B].
					if(index<dlmDroite.getSize()-1) {
						index++;
					}
					dlmDroite.removeElement(sel);
					dlmDroite.add(index, sel);
					// The moved item is reselected so that repeated clicks keep moving the same
					// field.
					listD.setSelectedIndex(index);
				}
			}
		});
		
		JLabel format = new JLabel("Format : ");
		format.setBounds(10, 420, 80, 15);
		c.add(format);
		
		// The CheckboxGroup allows only one selected box, so box1.getState() is true only when CSV
		// is the selected format.
		CheckboxGroup groupe = new CheckboxGroup();
		Checkbox box1 = new Checkbox("CSV", groupe, true);
		Checkbox box2 = new Checkbox("Excel", groupe, true);
		box1.setBounds(90, 420, 50, 15);
		box2.setBounds(150, 420, 50, 15);
		
		c.add(box1);
		c.add(box2);
		
		JButton exporter = new JButton("Exporter");
		exporter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The right list is joined with ";" into the same format read at startup. For
				// example, [TITLE,YEAR] gives "TITLE;YEAR", and an empty list gives an empty
				// string.
				String pref = "";
				List<TableFormatExportField> fields = new ArrayList<>();
				for(int i=0 ; i<dlmDroite.getSize() ; i++) {
					if(!pref.isEmpty()) {
						pref+=";";
					}
					TableFormatExportField elem = dlmDroite.get(i);
					pref+=elem.name();
					fields.add(elem);
				}
				// The order is saved before the file is chosen, so it is kept even if the user
				// cancels the save dialog.
				Preferences.getInstance().set("export.table.fields", pref);
				choixFichierExport(fields, box1.getState());
			}
		});
		exporter.setBounds(90, 445, 100, 25);
		c.add(exporter);
		
		JButton cancel = new JButton(Language.getInstance().get("button.annuler"));
		cancel.setBounds(210, 445, 100, 25);
		c.add(cancel);
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
				MainWindow.getInstance().setEnabled(true);
			}
		});
	}

	/**
	 * Choisir le fichier de sortie
	 * @param fields Liste des champs voulus
	 * @param csv Si sortie CSV
	 */
	private void choixFichierExport(List<TableFormatExportField> fields, boolean csv) {
		try {
			// This frame is disabled while the save dialog is open and enabled again at 261 once
			// the dialog returns.
			setEnabled(false);

			// The dialog starts in the last export directory, or in the user's home directory if
			// none has been saved yet.
			JFileChooser fc = new JFileChooser(Preferences.getInstance().get("export.path", System.getProperty("user.home")));

			fc.setDialogTitle(Language.getInstance().get("export.dialog.title"));
			fc.setMultiSelectionEnabled(false);
			// Only the filter for the chosen format is offered.
			fc.setAcceptAllFileFilterUsed(false);
			if (csv) {
				fc.setFileFilter(new FileFilterCSV());
			} else {
				fc.setFileFilter(new FileFilterXLSX());
			}
			
			int res = fc.showSaveDialog(this);
			setEnabled(true);
			if(res==JFileChooser.APPROVE_OPTION) {
				File f = fc.getSelectedFile();
				// The parent directory is stored so the next export starts there.
				Preferences.getInstance().set("export.path", f.getParentFile().getAbsolutePath());
				String extension;
				if (csv) {
					extension = ".csv";
				} else {
					extension = ".xlsx";
				}
				// The check ignores case, so "Liste.CSV" is kept as it is, while "disques" becomes
				// "disques.csv".
				if(!f.getAbsolutePath().toLowerCase().endsWith(extension)) {
					f = new File(f.getAbsolutePath()+extension);
				}
				if(f.exists()) {
					int result = JOptionPane.showConfirmDialog(this, Language.getInstance().get("export.overwrite.dialog").replace("%1", f.getName()), Language.getInstance().get("export.overwrite.title"), JOptionPane.YES_NO_OPTION);
					// Answering No or closing the confirmation leaves the window open with nothing
					// exported.
					switch(result) {
					case JOptionPane.YES_OPTION:
						exporter(f, fields, csv);
						break;
					case JOptionPane.NO_OPTION:
						break;
					}
				} else {
					exporter(f, fields, csv);
				}
			}
		}catch(Exception e) {
			VinylManagerLogger.log(e);
			new ErrorWindow(this, Language.getInstance().get("error.export.message"), e);
		}
	}
	
	/**
	 * Lancer l'export de la table
	 * @param f Fichier cible
	 * @param fields Liste des champs
	 * @param csv Si sortie CSV
	 */
	private void exporter(final File f, final List<TableFormatExportField> fields, final boolean csv) {
		// The wait display starts and the previous error is cleared before the worker thread
		// begins, so postExport never sees a stale error.
		preExport();
		new Thread() {
			public void run() {
				try {
					controller.exportTable(f, fields, csv);
				}catch(VinylManagerException ex) {
					VinylManagerLogger.log(ex);
					setException(ex);
				}
				// Runs on the event thread whether or not the export failed.
				SwingUtilities.invokeLater(() -> postExport());
			}
		}.start();
	}

	/**
	 * This field is set by the worker thread and read by postExport on the event thread; preExport
	 * resets it to null before each run.
	 */
	private VinylManagerException exception = null;
	public void setException(VinylManagerException exception) {
		this.exception = exception;
	}
	/**
	 * The wait thread is recreated for each export, so postExport always stops the one started for
	 * the current run.
	 */
	private void preExport() {
		waitThread = new WaitThread();
		waitThread.start();
		setException(null);
	}
	/**
	 * On failure the window stays open and the main window stays disabled, so the user can change
	 * the settings and export again or cancel.
	 */
	private void postExport() {
		waitThread.arrete();
		if(exception==null) {
			dispose();
			MainWindow.getInstance().setEnabled(true);
		} else {
			new ErrorWindow(this, Language.getInstance().get("error.export.message"), exception);
		}
	}
}
