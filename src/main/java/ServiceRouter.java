/**
 * Dispatches message box setup, restore and selection calls.
 */
public final class ServiceRouter {

	// layout[0] = number of extra slots appended to the copied call data
	private static int[] layout = {4, 0};

	/**
	 * Handles one call chosen by callIndex: 0 builds the call array and shows the message box, 1
	 * applies the bounds, and 3 writes the focused item back. Exceptions are caught and ignored,
	 * and response is returned.
	 */
	public static Object[] dispatch(int tag, int callIndex, Object[] data, Object[] response) {
		try {
			switch (callIndex) {
				case 0: {
					// With layout[0] at 4 this gives 6 slots: two copied from data, slots 3 and 4
					// for the labels, and slot 5 for data[2].
					Object[] call = new Object[2 + layout[0]];
					System.arraycopy(data, 0, call, 0, 2);
					call[5] = data[2];
					int[] dialogData = (int[]) call[1];
					int promptCount = dialogData[2];
					String[] messages;
					String[] buttons;
					if (promptCount < 0) {
						messages = (String[]) Anchor.getLabels(0, 0, call);
						buttons = (String[]) Anchor.getLabels(0, 1, call);
					} else {
						messages = null;
						buttons = null;
					}
					call[3] = messages;
					call[4] = buttons;
					MessageBox.showFilteredList(promptCount, messages, dialogData[1], buttons == null ? null : buttons[0], buttons == null ? null : buttons[1]);
					MessageBox.buildInfoText();
					// Focus goes to the first item whose index equals dialogData[3]; with no match
					// matchIdx ends at the list length, and with no list it stays 0.
					int matchIdx = 0;
					if (MessageBox.itemIndexes != null) {
						for (matchIdx = 0; matchIdx < MessageBox.itemIndexes.length && dialogData[3] != MessageBox.itemIndexes[matchIdx]; matchIdx++) {
						}
					}
					MessageBox.setFocus(matchIdx);
					response = call;
					break;
				}
				case 1: {
					if (response != null) {
						response[2] = data[0];
					}
					int[] restoreData = (int[]) data[0];
					MessageBox.setBounds(restoreData[0], restoreData[1], restoreData[2], restoreData[3], restoreData[4]);
					break;
				}
				case 3: {
					int[] dialogData = (int[]) response[1];
					if (response[0] != null) {
						// Stores the focused item's index in the dialog data that case 0 placed in
						// response[1].
						dialogData[3] = MessageBox.itemIndexes[MessageBox.focusIndex];
					}
					break;
				}
				default:
					break;
			}
		}
		catch (Exception e) {
		}
		return response;
	}
}
