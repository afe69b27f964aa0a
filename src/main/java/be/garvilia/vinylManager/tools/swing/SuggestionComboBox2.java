package be.garvilia.vinylManager.tools.swing;

import be.garvilia.vinylManager.tools.Sort;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Instead of using a combobox with selectable values, this comboBox will suggest values according to what
 * is typed in.<br>
 * <br>
 * For this version, you specify the suggestions, and the class searches for them.<br>
 * <br>
 * Using the keyboard arrows, you can choose the desired suggestion (it is highlighted in cyan), and hitting enter will
 * select it and hide the suggestions. Clicking on one of the suggestions (that are visible) will also select it.<br>
 * <ul>
 * <b>NOTES:</b><br>
 * <br>
 * <li>The suggestions are scrollable using the mouse wheel, and the suggestions' panel is scrolled along with the
 * arrow keys.
 * <li>The selection process loops: going up from the first suggestion highlights the last suggestion, and
 * likewise for from last to first.
 * </ul>
 *
 *
 */
public class SuggestionComboBox2 extends JComponent{
	
	private static final long serialVersionUID = 78553784662L;
	
	private JTextField field;
	private JPanel suggestions = new JPanel();
	private List<JLabel> labels = new ArrayList<>();
	private JScrollPane suggestionsPane;
	
	private JPanel panel;
	
	private int width = 0;
	private int textFieldHeight = 0;
	private int listHeight = 0;
	private int listWidth = 0;
	
	private boolean showSuggestions = false;
	
	private List<String> allSuggestions;
	
	/**
	 * Keeps callers from building the component without a suggestion list.
	 */
	@SuppressWarnings("unused")
	private SuggestionComboBox2() {}

	/**
	 * Creates a new {@link SuggestionComboBox2} instance with the displayed list of suggested items. This
	 * list will be sorted when the combobox is created (and if list is updated without the constructor being called, the
	 * list has to be sorted by that process).
	 */
	public SuggestionComboBox2(List<String> allSuggestions) {
		Sort.sort(allSuggestions);
		
		// The list is kept by reference. Changes made to it later take effect on the next filter,
		// but they are not sorted here.
		this.allSuggestions = allSuggestions;
		placeComponents();
	}
	
	private void placeComponents() {
		// A null layout is used, so the field and the scroll pane are placed only by the setBounds
		// calls in setSize.
		panel = new JPanel(null);
		field = new JTextField();
		panel.add(field);
		
		suggestionsPane = new JScrollPane(suggestions);
		// Each mouse-wheel step scrolls 6 pixels.
		suggestionsPane.getVerticalScrollBar().setUnitIncrement(6);
		panel.add(suggestionsPane);
		
		field.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				int position;

				switch(e.getKeyCode()) {
					case KeyEvent.VK_UP:
						// Stepping up is only possible from index 1 or higher. From the first
						// entry, or with no selection (-1), this wraps to the last entry.
						if(currentSelection > 0 && currentSelection < labels.size()) {
							labels.get(currentSelection).setBackground(Color.white);
							currentSelection--;
							labels.get(currentSelection).setBackground(Color.cyan);
						} else if(!labels.isEmpty()) {
							// Clears the first label, which is the one left highlighted when
							// wrapping up from index 0.
							labels.get(0).setBackground(Color.white);
							currentSelection = labels.size() - 1;
							labels.get(currentSelection).setBackground(Color.cyan);
						}
						
						// Scrolls in proportion to the selection's place in the list. With 10
						// labels, selection 3 and a scroll maximum of 170, the value becomes 3/10
						// * 170 = 51.
						position = (int) (currentSelection * 1.0 / (labels.size() * 1.0)
							* suggestionsPane.getVerticalScrollBar().getMaximum());
						suggestionsPane.getVerticalScrollBar().setValue(position);
						break;
					
					case KeyEvent.VK_DOWN:
						// Stepping down is only possible below the last index. From the last
						// entry, or with no selection (-1), this goes to the first entry.
						if(currentSelection >= 0 && currentSelection < labels.size() - 1) {
							labels.get(currentSelection).setBackground(Color.white);
							currentSelection++;
							labels.get(currentSelection).setBackground(Color.cyan);
						} else if(!labels.isEmpty()) {
							// Clears the last label, which is the one left highlighted when
							// wrapping down from the end.
							labels.get(labels.size() - 1).setBackground(Color.white);
							currentSelection = 0;
							labels.get(currentSelection).setBackground(Color.cyan);
						}

						position = (int) (currentSelection * 1.0 / (labels.size() * 1.0)
							* suggestionsPane.getVerticalScrollBar().getMaximum());
						suggestionsPane.getVerticalScrollBar().setValue(position);
						break;
					
					case KeyEvent.VK_ENTER:
						if(currentSelection >= 0 && currentSelection < labels.size()) {
							field.setText(labels.get(currentSelection).getText());
						}
						hideSuggestions();
						break;
					
					// Any key other than the arrows and Enter filters the list again. An empty
					// field hides the list instead.
					default:
						if (field.getText() == null || field.getText().length() <= 0) {
							hideSuggestions();
						} else {
							showSuggestions();
						}
				}
			}
		});
		
		// Leaving the field always closes the list, so it never stays open over other components.
		field.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				hideSuggestions();
			}
		});
		
		add(panel);
	}
	
	/**
	 * -1 means nothing is highlighted. Enter checks the range before using this index.
	 */
	private int currentSelection = -1;
	private void computeSuggestions() {
		// Matching is a case-insensitive substring test, so a match can come from anywhere in a
		// suggestion.
		String cont = field.getText().toLowerCase();
		List<String> oks = new ArrayList<>();
		for(String s : allSuggestions) {
			if(s.toLowerCase().contains(cont))
				oks.add(s);
		}
		
		labels.clear();
		currentSelection = -1;
		
		suggestions.removeAll();
		suggestions.setLayout(new GridLayout(oks.size(), 1));
		// Every suggestion row is a fixed 17 pixels high.
		suggestions.setSize(listWidth, oks.size() * 17);

		// A short list gets only the room it needs plus 5 pixels. For example, 3 matches give 56
		// pixels when listHeight is above 51. Longer lists are capped at listHeight and scroll.
		if(oks.size() * 17 < listHeight)
			suggestionsPane.setSize(listWidth, 5 + oks.size() * 17);
		else
			suggestionsPane.setSize(listWidth, listHeight);

		for(int i = 0 ; i < oks.size() ; i++) {
			final int j = i;
			JLabel lab = new JLabel(oks.get(i));
			lab.setBackground(Color.white);
			lab.setOpaque(true);
			lab.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					field.setText(lab.getText());
					hideSuggestions();
				}
				@Override
				public void mouseEntered(MouseEvent e) {
					lab.setBackground(Color.cyan);
					// Hovering moves the keyboard selection too, so Enter after hovering takes the
					// hovered entry.
					currentSelection = j;
				}
				@Override
				public void mouseExited(MouseEvent e) {
					lab.setBackground(Color.white);
				}
			});
			
			lab.setSize(width, 17);
			
			suggestions.add(lab);
			labels.add(lab);
		}
	}
	
	public void setSize(int width, int textFieldHeight, int listHeight) {
		setSize(width, textFieldHeight, listHeight, width);
	}

	/**
	 * Sets the size of the {@link SuggestionComboBox2}, its fields and the option list.<br>
	 * Note that the height should be that of the text field, and the actual height will be that and the height of the
	 * list of options (that have a fixed height).<br>
	 * The overall width will be the widest of<br>
	 * <ul>
	 * <li>the text field width
	 * <li>the list pane width
	 * </ul>
	 * The list height is a maximum. If it is too great for the amount of suggestions, the list will be
	 * shrunk to the needed size; else, it will be limited to the given height.
	 * 
	 * @param width The width of the text field
	 * @param textFieldHeight The height of the text field
	 * @param listHeight The maximum height of the list pane (if above the needed height, it will be shrunk)
	 * @param listWidth The width of the list pane (if above the text field width, it will be shown in full; to make it
	 *            less than needed is not advisable)
	 */
	public void setSize(int width, int textFieldHeight, int listHeight, int listWidth) {
		this.width = width;
		this.listWidth = listWidth;
		this.textFieldHeight = textFieldHeight;
		this.listHeight = listHeight;
		
		// The outer size depends on whether the list is showing. Hidden, the component is just the
		// text field.
		if(showSuggestions) {
			panel.setSize(Math.max(width, listWidth), textFieldHeight + listHeight);
			setSize(Math.max(width, listWidth), textFieldHeight + listHeight);
		} else {
			panel.setSize(width, textFieldHeight);
			setSize(width, textFieldHeight);
		}
		field.setBounds(0, 0, width, textFieldHeight);
		// The pane keeps its place under the field. Its size changes again each time suggestions
		// are computed.
		suggestionsPane.setBounds(0, textFieldHeight, listWidth, listHeight);
	}
	
	/**
	 * TODO: make JComponent.setBounds work in showing/hiding suggestions. This requires to override that method to
	 * compute the new size too. This will require to know what the new bounds are vs. listWidth and listHeight.
	 */
	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
	}
	
	/**
	 * Computes the suggestions and shows the (formerly) hidden option list.
	 */
	public void showSuggestions() {
		showSuggestions = true;
		computeSuggestions();
		// The component grows only to the list height that computeSuggestions chose, never beyond
		// listHeight.
		panel.setSize(Math.max(width, listWidth), textFieldHeight + Math.min(suggestionsPane.getHeight(), listHeight));
		setSize(Math.max(width, listWidth), textFieldHeight + Math.min(suggestionsPane.getHeight(), listHeight));
	}
	
	/**
	 * Hides the option list.
	 */
	public void hideSuggestions() {
		showSuggestions = false;
		panel.setSize(width, textFieldHeight);
		setSize(width, textFieldHeight);
	}
	
	/**
	 * 
	 * Return the text currently contained in this {@link SuggestionComboBox2}'s field.
	 * 
	 * @return The text currently contained in this {@link SuggestionComboBox2}
	 */
	public String getText() {
		if (field.getText() == null) {
			return null;
		} else {
			return field.getText();
		}
	}
	
	/**
	 * 
	 * Set the text contained in this {@link SuggestionComboBox2}'s field.
	 * 
	 * @param text The text to use
	 */
	public void setText(String text) {
		field.setText(text);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// The list is closed first so that a disabled field shows no suggestions.
		hideSuggestions();
		field.setEditable(enabled);
	}

}
