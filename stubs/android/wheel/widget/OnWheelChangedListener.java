// Stand-in for the wheel widget library's item change listener.
package wheel.widget;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
