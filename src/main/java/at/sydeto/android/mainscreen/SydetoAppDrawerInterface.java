/*
 * Declares the single drawer-opening callback that a hosting activity provides.
 */
package at.sydeto.android.mainscreen;

public interface SydetoAppDrawerInterface {

	public void openDrawer();
}
