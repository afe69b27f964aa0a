package be.garvilia.vinylManager.interfaces;

/**
 * Objet qui peut notifier aux auditeurs les changements
 */
public interface ChangeNotifier {

	/**
	 * Registers a listener to receive later change events.
	 */
	void addChangeListener(ChangeListener listener);
}
