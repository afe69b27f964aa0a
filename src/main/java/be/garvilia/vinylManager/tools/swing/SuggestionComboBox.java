/*
 * Mimics an editable combo box: a text field above a scrollable list of suggestions filtered from
 * a fixed list. Typing filters the list by a case-insensitive substring match. The arrow keys move
 * the selection, and Enter or loss of focus closes the list. Any selection, including one made by
 * hovering, is copied into the field. The list is shown or hidden by resizing the component to
 * include or exclude the list area, using sizes stored by setSize(int, int, int).
 */
package be.garvilia.vinylManager.tools.swing;

import be.garvilia.vinylManager.tools.Sort;

import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Remplacement de JComboBox
 *  Deprecated mais peut être utile
 */
@Deprecated
@SuppressWarnings("javadoc")
public class SuggestionComboBox extends JComponent
{
	/** Serial Version  */
	private static final long serialVersionUID = 7855378466L;

	private JTextField field;
	
	private JList<String> suggestions;
	private JScrollPane suggestionsPane;
	private JPanel panel;

	private int width = 0;
	private int textFieldHeight = 0;
	private int listHeight = 0;

	private boolean showSuggestions = false;

	private List<String> allSuggestions;

	@SuppressWarnings("unused")
	private SuggestionComboBox() {}
	
	public SuggestionComboBox(List<String> allSuggestions)
	{
		// The caller's list is sorted with Sort.sort and kept by reference, so later changes to it
		// affect the suggestions.
		Sort.sort(allSuggestions);
		this.allSuggestions = allSuggestions;		
		placeComponents();
	}

	private void placeComponents()
	{
		// The panel has a null layout, so setSize(int, int, int) positions the children by hand.
		panel = new JPanel(null);

		field = new JTextField();
		suggestions = new MyJList<>();

		panel.add(field);
		suggestionsPane = new JScrollPane(suggestions);
		panel.add(suggestionsPane);

		// Hovering selects the row under the pointer, and the selection listener then writes that
		// row into the field.
		suggestions.addMouseMotionListener(new MouseAdapter()
		{
			public void mouseMoved(MouseEvent me)
			{
				Point p = new Point(me.getX(), me.getY());
				int index = suggestions.locationToIndex(p);
				suggestions.setSelectedIndex(index);
			}
		});

		field.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent e)
			{
				switch (e.getKeyCode())
				{
					case KeyEvent.VK_ENTER:
						hideSuggestions();
						break;
	
					case KeyEvent.VK_UP:
						int sel = suggestions.getSelectedIndex();
						if (sel>0)
							suggestions.setSelectedIndex(sel-1);
						
						// Scrolls in proportion to the row's place in the list. Example: ten rows
						// with Down from row 4 selects row 5 and scrolls to half the scrollbar
						// maximum.
						double position = ((sel-1)*1.)/(suggestions.getModel().getSize()*1.);
						int positionNeeded = (int)(suggestionsPane.getVerticalScrollBar().getMaximum()*position);
						
						suggestionsPane.getVerticalScrollBar().setValue(positionNeeded);
						break;
	
					case KeyEvent.VK_DOWN:
						sel = suggestions.getSelectedIndex();
						if (sel<suggestions.getModel().getSize()-1)
							suggestions.setSelectedIndex(sel+1);
						
						position = ((sel+1)*1.)/(suggestions.getModel().getSize()*1.);
						positionNeeded = (int)(suggestionsPane.getVerticalScrollBar().getMaximum()*position);
						
						suggestionsPane.getVerticalScrollBar().setValue(positionNeeded);
						break;
	
					default:
						// Any other key refilters while there is text; clearing the field closes
						// the list.
						if (field.getText()!=null && field.getText().length()>0)
							showSuggestions();
						else
							hideSuggestions();
						break;
				}
			}
		});

		field.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				hideSuggestions();
			}
		});

		suggestions.addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				// An index of -1, seen when the list data is replaced, leaves the field untouched.
				if (suggestions.getSelectedIndex()!=-1)
				{
					String s = suggestions.getSelectedValue();
					field.setText(s);
				}
			}
		});

		add(panel);
	}
	
	
	private void computeSuggestions()
	{
		String cont = field.getText().toLowerCase();
		List<String> okValues = new ArrayList<>();
		for (String s : allSuggestions)
			if (s.toLowerCase().contains(cont))
				okValues.add(s);

		// Matches keep the order of allSuggestions.
		suggestions.setListData(okValues.toArray(new String[0]));	
	}


	/**
	 * Must be called before showing or hiding; until then the stored sizes are zero and both
	 * states collapse to nothing.
	 */
	public void setSize(int width, int textFieldHeight, int listHeight)
	{
		this.width = width;
		this.textFieldHeight = textFieldHeight;
		this.listHeight = listHeight;

		if (showSuggestions)
		{
			panel.setSize(width, textFieldHeight+listHeight);
			setSize(width, textFieldHeight+listHeight);
		}
		else
		{
			panel.setSize(width, textFieldHeight);
			setSize(width, textFieldHeight);
		}

		field.setBounds(0,0, width, textFieldHeight);
		// The list pane always sits below the field; when hidden it is simply clipped by the
		// shorter panel and component.
		suggestionsPane.setBounds(0,textFieldHeight, width, listHeight);
	}

	@Override
	public void setBounds(int x, int y, int width, int height)
	{
		super.setBounds(x, y, width, height);
	}

	public void showSuggestions()
	{
		showSuggestions = true;
		// The filter is recomputed from the current text each time the list opens.
		computeSuggestions();
		panel.setSize(width, textFieldHeight+listHeight);
		setSize(width, textFieldHeight+listHeight);
	}

	public void hideSuggestions()
	{
		showSuggestions = false;
		panel.setSize(width, textFieldHeight);
		setSize(width, textFieldHeight);
	}
	
	public String getText()
	{
		if (field.getText()==null)
			return null;
		else
			return field.getText();
	}
	
	public void setText(String text)
	{
		field.setText(text);
	}



	@Override
	public void setEnabled(boolean enabled)
	{
		// The list is closed and the field made read-only, rather than disabled.
		hideSuggestions();
		field.setEditable(enabled);
	}
}
