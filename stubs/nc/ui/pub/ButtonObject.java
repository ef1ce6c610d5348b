/*
 * Stand-in for the application framework's button descriptor: a button known by its name.
 */
package nc.ui.pub;

public class ButtonObject {

	private String name;

	public ButtonObject(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
