/*
 * Stand-in for the application framework's button event: which button was pressed.
 */
package nc.ui.pub;

public class ButtonEvent {

	private ButtonObject buttonObject;

	public ButtonEvent(ButtonObject buttonObject) {
		this.buttonObject = buttonObject;
	}

	public ButtonObject getButtonObject() {
		return buttonObject;
	}
}
