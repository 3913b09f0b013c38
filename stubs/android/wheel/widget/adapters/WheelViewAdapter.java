// Stand-in for the wheel widget library's adapter: the items' texts and their size in sp.
package wheel.widget.adapters;

public interface WheelViewAdapter {

	int getItemsCount();

	CharSequence getItemText(int index);

	int getTextSize();
}
