/*
 * Callback telling a listener that a wait was cancelled.
 */
package be.garvilia.vinylManager.interfaces;

public interface WaitListener {

	void onCancel();
}
